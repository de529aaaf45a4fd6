/*
 * Processes a server reply to video chat signaling while the packet is decoded; respond only
 * delegates to the base class. The reply code goes into msg. For code "W001" with a non-empty
 * offline list, an answer signal is built from the whole response and handed to the matching
 * call's signaling client through receiveOfflineAnswer.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.response.VideoChatResponseData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.video.rtc.AbardeenSignalClient;
import com.teldalia.kt.loc.video.rtc.One2OneRtcCallingMananger;
import com.teldalia.kt.loc.video.utils.SignalingUtil;
import com.teldalia.kt.loc.video.webrtc.RtcCalling;
import com.teldalia.kt.loc.video.webrtc.signal.AnswerRtcSignal;
import com.google.gson.Gson;

import java.util.List;

/**
 * 视频聊天处理服务端的返回消息
 */
public class VideoChatRwebRtcRes extends Packet {

    public String cmd;
    public String code;
    public String id;
    private String msg;

    public VideoChatRwebRtcRes() {
        super("");
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    public Packet respond(SocketManager manager) {
        return super.respond(manager);
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int size) {
        super.decodeArgs(args, offset, size);
        try {
            Gson gson = new Gson();
            VideoChatResponseData videoChatResponseData = gson.fromJson(args[0], VideoChatResponseData.class);
            this.msg = videoChatResponseData.getCode();
            if ("W001".equals(msg)) {
                List<VideoChatResponseData.ParamsBean.OfflinesBean> offlines = videoChatResponseData.getParams().getOfflines();
                // The list check only gates the next steps; the answer signal is built from the
                // whole response, not from this entry.
                if (offlines != null && offlines.size() > 0) {
                    VideoChatResponseData.ParamsBean.OfflinesBean offlinesBean = offlines.get(0);
                    AnswerRtcSignal answerRtcSignal = SignalingUtil.offlineAnswerSignaling(videoChatResponseData);
                    // If no call matches the calling id, the offline answer is dropped.
                    RtcCalling rtcCalling = One2OneRtcCallingMananger.getInstance().getRtcCalling(answerRtcSignal.getCallingId());
                    if (rtcCalling != null) {
                        // The signaling client must be an AbardeenSignalClient; any other type
                        // throws, and the catch below absorbs it.
                        AbardeenSignalClient abardeenSignalClient = (AbardeenSignalClient) rtcCalling.getSignalingClient();
                        abardeenSignalClient.receiveOfflineAnswer(answerRtcSignal);
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
