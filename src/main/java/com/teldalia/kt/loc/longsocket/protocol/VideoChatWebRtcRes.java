/*
 * Receives incoming WebRTC signaling and acts on it while decoding, before respond runs.
 * decodeArgs first reads params.sn, then parses args[0] again into the data class for that kind.
 * CANDIDATE and HANGUP are built using the current call's initiator flag and then routed by
 * calling id. ANSWER and SDP are routed straight to the call matching their calling id. OFFER
 * creates an answering call, then either replies busy or brings up ConnectActivity. status and
 * msg, set during decoding, tell broadcast receivers which kind arrived.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.response.VideoChatAnswerData;
import com.teldalia.kt.loc.data.response.VideoChatCandidateData;
import com.teldalia.kt.loc.data.response.VideoChatOfferData;
import com.teldalia.kt.loc.data.response.VideoChatSdpData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.video.rtc.AbardeenSignalClient;
import com.teldalia.kt.loc.video.rtc.One2OneRtcCallingMananger;
import com.teldalia.kt.loc.video.utils.SignalingUtil;
import com.teldalia.kt.loc.video.webrtc.CallingId;
import com.teldalia.kt.loc.video.webrtc.RtcCalling;
import com.teldalia.kt.loc.video.webrtc.signal.AnswerRtcSignal;
import com.teldalia.kt.loc.video.webrtc.signal.CandidateRtcSignal;
import com.teldalia.kt.loc.video.webrtc.signal.HangupRtcSignal;
import com.teldalia.kt.loc.video.webrtc.signal.OfferRtcSignal;
import com.teldalia.kt.loc.video.webrtc.signal.SdpRtcSignal;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;

import java.util.List;

/**
 * 视频聊天统一请求回调
 */
public class VideoChatWebRtcRes extends Packet {

    /**
     * Defaults to "" so respond can always broadcast it; it becomes "SDP_OFFER" for offers and the
     * raw JSON for hangups.
     */
    private String msg = "";
    private VideoChatOfferData offerData;
    private VideoChatSdpData sdpData;
    private VideoChatCandidateData candidateData;

    public VideoChatWebRtcRes() {
        super("");
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    public Packet respond(SocketManager manager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.videochatwebrtc", SocketManager.context, status, msg);
        return super.respond(manager);
    }

    //activity是否在栈顶
    private boolean isTopActivy(Class mClass, Context context) {
        String cmpNameTemp = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(2);
        if (null != runningTaskInfos && runningTaskInfos.size() > 1) {
            cmpNameTemp = (runningTaskInfos.get(0).topActivity).getClassName();//类名
        }
        if (null == cmpNameTemp) {
            return false;
        }
        return mClass.getCanonicalName().equals(cmpNameTemp);
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int size) {
        super.decodeArgs(args, offset, size);
        try {
            Gson gson = new Gson();
            // This first parse is used only to read sn; a missing params object throws before
            // status is reset.
            offerData = gson.fromJson(args[0], VideoChatOfferData.class);
            String sn = offerData.getParams().getSn();
            // Reset so that OFFER and ANSWER broadcast an empty status, while CANDIDATE, SDP and
            // HANGUP set their own.
            status = "";
            if ("CANDIDATE".equals(sn)) {
                status = "CANDIDATE";
                candidateData = gson.fromJson(args[0], VideoChatCandidateData.class);
                One2OneRtcCallingMananger manager = One2OneRtcCallingMananger.getInstance();
                RtcCalling rtcCalling = manager.getCurrent();
                if (rtcCalling != null) {
                    // The current call supplies only the initiator flag; the target call is then
                    // looked up by the signal's calling id, and the candidate is dropped if none
                    // matches.
                    CandidateRtcSignal candidateRtcSignal = SignalingUtil.candidateSignaling(candidateData, rtcCalling.isInitiator());
                    CallingId callingId = candidateRtcSignal.getCallingId();
                    RtcCalling rtcCalling1 = manager.getRtcCalling(callingId);
                    if (rtcCalling1 != null) {
                        AbardeenSignalClient abardeenSignalClient = (AbardeenSignalClient) rtcCalling1.getSignalingClient();
                        abardeenSignalClient.receiveRemoteIceCandidate(candidateRtcSignal);
                    }
                }
            } else {
                // Any kind other than CANDIDATE is read through the SDP data class to get sn
                // again.
                sdpData = gson.fromJson(args[0], VideoChatSdpData.class);
                String _sn = sdpData.getParams().getSn();
                if ("OFFER".equals(_sn)) {
                    msg = "SDP_OFFER";
                    OfferRtcSignal offerRtcSignal = SignalingUtil.parseOfferSignal(sdpData);
                    RtcCalling rtcCalling = One2OneRtcCallingMananger.getInstance().createRtcCalling4Answer(offerRtcSignal.getCallingId());
                    // When no answering call can be created, the reply uses the offerId from
                    // getFalseInitiatorCallingId and the same false, true flags as the
                    // phone-in-use reply.
                    if (rtcCalling == null) {
                        CallingId callingId = SignalingUtil.getFalseInitiatorCallingId(sdpData);
                        // Addressed to the current wearer's IMEI, not taken from the incoming
                        // message.
                        SocketManager.addVideoChatOfferOrAnswerPkg(LoveSdk.getLoveSdk().getCurrentWearer().imei, "ANSWER", callingId.getOfferId(), false, true);
                    } else {
                        if (Utils.phoneIsInUse()) {//否则返回忙
                            SocketManager.addVideoChatOfferOrAnswerPkg(LoveSdk.getLoveSdk().getCurrentWearer().imei, "ANSWER", rtcCalling.getOfferId(), false, true);
                        } else {
                            String clazz = "com.teldalia.kt.loc.activity.ConnectActivity";
                            // True means ConnectActivity is already on top, in which case nothing
                            // is launched.
                            boolean isBackground = ActivityTaskUtil.isTopActivity(SocketManager.context, clazz);
                            if (!isBackground) {
                                // With no wearers loaded, the launch is only recorded in
                                // pendingConnectActivity instead of being started.
                                if (null == LoveSdk.getLoveSdk().getWearers() || LoveSdk.getLoveSdk().getWearers().size() <= 0) {
                                    LoveSdk.getLoveSdk().pendingConnectActivity = true;
                                } else {
                                    LoveSdk.getLoveSdk().pendingConnectActivity = false;
                                    Intent intent = new Intent();
                                    intent.setClassName(SocketManager.context, clazz);
                                    // Needed because SocketManager.context is used to start the
                                    // activity outside an existing task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    SocketManager.context.startActivity(intent);
                                }
                            }
                        }
                    }
                } else if ("ANSWER".equals(_sn)) {
                    VideoChatAnswerData answerData = gson.fromJson(args[0], VideoChatAnswerData.class);
                    AnswerRtcSignal answerRtcSignal = SignalingUtil.answerSignaling(answerData);
                    RtcCalling rtcCalling = One2OneRtcCallingMananger.getInstance().getRtcCalling(answerRtcSignal.getCallingId());
                    if (rtcCalling != null) {
                        AbardeenSignalClient abardeenSignalClient = (AbardeenSignalClient) rtcCalling.getSignalingClient();
                        // The answering call gets both the built signal and the parsed answer
                        // data.
                        abardeenSignalClient.receiveAnswer(answerRtcSignal, answerData);
                    }
                } else if ("SDP".equals(_sn)) {
                    status = "SDP";
                    // args[0] is parsed again rather than reusing sdpData; both come from the same
                    // text.
                    SdpRtcSignal sdpRtcSignal = SignalingUtil.sdpSignaling(gson.fromJson(args[0], VideoChatSdpData.class));
                    RtcCalling rtcCalling = One2OneRtcCallingMananger.getInstance().getRtcCalling(sdpRtcSignal.getCallingId());
                    if (rtcCalling != null) {
                        AbardeenSignalClient abardeenSignalClient = (AbardeenSignalClient) rtcCalling.getSignalingClient();
                        abardeenSignalClient.setRemoteSdp(sdpRtcSignal);
                    }
                } else if ("HANGUP".equals(_sn)) {
                    status = "HANGUP";
                    msg = args[0];
                    VideoChatAnswerData answerData = gson.fromJson(args[0], VideoChatAnswerData.class);
                    One2OneRtcCallingMananger manager = One2OneRtcCallingMananger.getInstance();
                    RtcCalling rtcCalling = manager.getCurrent();
                    if (rtcCalling != null) {
                        HangupRtcSignal hangupRtcSignal = SignalingUtil.hangupSignaling(answerData, rtcCalling.isInitiator());
                        RtcCalling rtcCalling1 = manager.getRtcCalling(hangupRtcSignal.getCallingId());
                        if (rtcCalling1 != null) {
                            AbardeenSignalClient abardeenSignalClient = (AbardeenSignalClient) rtcCalling1.getSignalingClient();
                            abardeenSignalClient.receiveRemoteHandup(hangupRtcSignal);
                        }
                    }
                    // Cleared even when no call matched, so an offer whose launch was deferred is
                    // no longer pending after a hangup.
                    LoveSdk.getLoveSdk().pendingConnectActivity = false;
                }
            }
        } catch (Exception e) {
            // Errors are printed and dropped, and status and msg keep whatever was set before the
            // failure.
            e.printStackTrace();
        }
    }
}
