/*
 * Runs the signaling for one video call over the long socket and ties it to a
 * PeerConnectionClient. sendOffer sets OFFERING and starts a 60-second answer timer; answers,
 * refusals, hangups and offline replies cancel it. startCall builds the peer connection from
 * IceServerManager's servers, then applies any remote SDP and candidates that arrived earlier and
 * were buffered. Local SDP and candidates from the peer connection are forwarded through the
 * PeerConnectionEvents callbacks. Locking on this covers only reading or swapping the calling's
 * client and the buffers.
 */
package com.teldalia.kt.loc.video.rtc;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.teldalia.kt.loc.data.response.VideoChatAnswerData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.video.RtcConstants;
import com.teldalia.kt.loc.video.webrtc.PeerConnectionClient;
import com.teldalia.kt.loc.video.webrtc.RtcCalling;
import com.teldalia.kt.loc.video.webrtc.RtcCallingStatus;
import com.teldalia.kt.loc.video.webrtc.SignalClient;
import com.teldalia.kt.loc.video.webrtc.signal.AnswerRtcSignal;
import com.teldalia.kt.loc.video.webrtc.signal.CandidateRtcSignal;
import com.teldalia.kt.loc.video.webrtc.signal.HangupRtcSignal;
import com.teldalia.kt.loc.video.webrtc.signal.SdpRtcSignal;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频通话信令：通过长连接发送 WEBRTC_RS / G_ICE_SERVERS，并处理手表经服务器转来的应答、SDP、
 * CANDIDATE 和挂断。The watch is always the remote peer (type "T", key = imei).
 */
public class AbardeenSignalClient extends SignalClient implements PeerConnectionClient.PeerConnectionEvents {

    /**
     * 呼叫后等待对方接听的时长
     */
    private static final long ANSWER_TIMEOUT = 60 * 1000;

    /**
     * Bound to the main looper, so the answer timeout always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 媒体尚未开始时收到的远端 SDP 和 candidate
     */
    private SessionDescription pendingRemoteSdp;
    /**
     * Guarded by this, together with the calling's client; startCall drains it once.
     */
    private final List<IceCandidate> pendingRemoteCandidates = new ArrayList<>();

    private final Runnable answerTimeout = new Runnable() {
        @Override
        public void run() {
            // The status check stops a late timeout from overriding a call that has already moved
            // on.
            if (rtcCalling.getRtcCallingStatus() == RtcCallingStatus.OFFERING) {
                statusChangingTimeOut(RtcCallingStatus.OFFERING, RtcCallingStatus.OFFERING_SUCCESS, RtcConstants.REASON_ANSWER_TIMEOUT);
            }
        }
    };

    public AbardeenSignalClient(RtcCalling rtcCalling) {
        super(rtcCalling);
    }

    /**
     * @param imei 目标手表，null 时为本次通话的对方
     */
    public void sendGetIceServersCommand(String imei) {
        // The offer id always comes from the current calling, even when another imei is given.
        SocketManager.addVideoChatOfferOrAnswerPkg(imei != null ? imei : rtcCalling.getRemotePeer(), RtcConstants.GET_ICE, rtcCalling.getOfferId());
    }

    public void sendOffer() {
        changeStatus(RtcCallingStatus.OFFERING, null);
        SocketManager.addVideoChatOfferOrAnswerPkg(rtcCalling.getRemotePeer(), RtcConstants.SIGNAL_OFFER, rtcCalling.getOfferId());
        // Removing first means a repeated sendOffer restarts the 60-second window instead of
        // stacking timers.
        handler.removeCallbacks(answerTimeout);
        handler.postDelayed(answerTimeout, ANSWER_TIMEOUT);
    }

    public void refuseOffer(RtcCalling calling) {
        handler.removeCallbacks(answerTimeout);
        // A refusal sends ANSWER with the first flag true, while acceptance in startCall sends
        // both flags false.
        SocketManager.addVideoChatOfferOrAnswerPkg(calling.getRemotePeer(), RtcConstants.SIGNAL_ANSWER, calling.getOfferId(), true, false);
        calling.setRtcCallingStatus(RtcCallingStatus.HANGUP);
        closeMedia();
    }

    /**
     * @param kind 0 取消（CANCEL），1 超时未接（ANSWER_TIMEOUT）
     */
    public void hangup(int kind, String offerId) {
        handler.removeCallbacks(answerTimeout);
        SocketManager.addVideoChatOfferOrAnswerPkg(rtcCalling.getRemotePeer(), RtcConstants.SIGNAL_HANGUP, kind, offerId);
        rtcCalling.setRtcCallingStatus(RtcCallingStatus.HANGUP);
        closeMedia();
    }

    /**
     * 开始通话媒体：主叫方创建 offer，被叫方回复接听（不带 reason 的 ANSWER）。
     */
    public void startCall() {
        PeerConnectionClient client = new PeerConnectionClient(IceServerManager.getInstance().getIceServers(), rtcCalling.isInitiator(), this);
        SessionDescription remoteSdp;
        List<IceCandidate> remoteCandidates;
        // The client is installed and the buffers drained under one lock. A signal arriving at the
        // same time is therefore either in the buffer drained here or finds the new client.
        synchronized (this) {
            rtcCalling.setPeerConnectionClient(client);
            remoteSdp = pendingRemoteSdp;
            pendingRemoteSdp = null;
            remoteCandidates = new ArrayList<>(pendingRemoteCandidates);
            pendingRemoteCandidates.clear();
        }
        // The initiator creates the offer; the callee instead reports that it accepted and waits
        // for the remote SDP.
        if (rtcCalling.isInitiator()) {
            client.createOffer();
        } else {
            SocketManager.addVideoChatOfferOrAnswerPkg(rtcCalling.getRemotePeer(), RtcConstants.SIGNAL_ANSWER, rtcCalling.getOfferId(), false, false);
        }
        // Buffered data is applied after the offer or the acceptance, with the SDP before the
        // candidates.
        if (remoteSdp != null) {
            client.setRemoteDescription(remoteSdp);
        }
        for (IceCandidate candidate : remoteCandidates) {
            client.addRemoteIceCandidate(candidate);
        }
    }

    /**
     * 对方的应答：sp.reason 为 REFUSE / BUSY 时呼叫失败，否则已接听。
     */
    public void receiveAnswer(AnswerRtcSignal answerRtcSignal, VideoChatAnswerData answerData) {
        handler.removeCallbacks(answerTimeout);
        String reason = null;
        if (answerData.getParams() != null && answerData.getParams().getSp() != null) {
            reason = answerData.getParams().getSp().getReason();
        }
        // Missing params or sp leave the reason empty, which means accepted (READY); a reason such
        // as "BUSY" gives OFFERING_FAILURE with "BUSY".
        if (TextUtils.isEmpty(reason)) {
            changeStatus(RtcCallingStatus.READY, null);
        } else {
            changeStatus(RtcCallingStatus.OFFERING_FAILURE, reason);
        }
    }

    public void receiveOfflineAnswer(AnswerRtcSignal answerRtcSignal) {
        handler.removeCallbacks(answerTimeout);
        changeStatus(RtcCallingStatus.OFFERING_FAILURE, RtcConstants.REASON_OFFLINE);
    }

    public void receiveRemoteHandup(HangupRtcSignal hangupRtcSignal) {
        handler.removeCallbacks(answerTimeout);
        // Media is released before the status becomes HANGUP_BY_PEER.
        closeMedia();
        changeStatus(RtcCallingStatus.HANGUP_BY_PEER, hangupRtcSignal.getReason());
    }

    public void receiveRemoteIceCandidate(CandidateRtcSignal candidateRtcSignal) {
        PeerConnectionClient client;
        synchronized (this) {
            client = rtcCalling.getPeerConnectionClient();
            if (client == null) {
                // Before startCall, candidates are queued; later ones go straight to the client
                // outside the lock.
                pendingRemoteCandidates.add(candidateRtcSignal.getCandidate());
                return;
            }
        }
        client.addRemoteIceCandidate(candidateRtcSignal.getCandidate());
    }

    public void setRemoteSdp(SdpRtcSignal sdpRtcSignal) {
        PeerConnectionClient client;
        synchronized (this) {
            client = rtcCalling.getPeerConnectionClient();
            if (client == null) {
                // Only one SDP is kept, so a second SDP before startCall replaces the first.
                pendingRemoteSdp = sdpRtcSignal.getSdp();
                return;
            }
        }
        client.setRemoteDescription(sdpRtcSignal.getSdp());
    }

    @Override
    public void onLocalDescription(SessionDescription sdp) {
        // The type is sent in canonical form, for example "offer" or "answer".
        SocketManager.addVideoChatSdpPkg(rtcCalling.getRemotePeer(), RtcConstants.SIGNAL_SDP, sdp.description, sdp.type.canonicalForm());
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        SocketManager.addVideoChatCandidate(rtcCalling.getRemotePeer(), RtcConstants.SIGNAL_CANDIDATE, candidate);
    }

    /**
     * The client is swapped out under the lock, so later receive calls buffer instead of using a
     * closed client; close itself runs outside the lock.
     */
    private void closeMedia() {
        PeerConnectionClient client;
        synchronized (this) {
            client = rtcCalling.getPeerConnectionClient();
            rtcCalling.setPeerConnectionClient(null);
        }
        if (client != null) {
            client.close();
        }
    }
}
