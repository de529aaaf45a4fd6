/*
 * Holds the state of one call: its CallingId, its current RtcCallingStatus and the peer-connection
 * and signaling clients attached to it. Instances come only from the two factories, and both start
 * in NEW. The initiator factory mints a fresh offer id, while the answering side adopts the id it
 * received from the peer. Status is set from outside, and canBeReplaced reads it to decide whether
 * a new call may take this one's place.
 */
package com.teldalia.kt.loc.video.webrtc;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public class RtcCalling implements Serializable {
    /**
     * Both clients are transient, so they are null after deserialization and must be set again
     * before use.
     */
    private transient PeerConnectionClient peerConnectionClient;
    private transient SignalClient signalingClient;
    private CallingId id;
    private RtcCallingStatus rtcCallingStatus;
    /**
     * Shared by every instance in the process and starting at 0, so the first initiated call gets
     * offer id "1". Values restart whenever the class is loaded anew.
     */
    private static final AtomicInteger OFFERID_GEN = new AtomicInteger(0);

    private RtcCalling(CallingId id) {
        this.id = id;
    }

    /**
     * 主叫端，新建实例
     */
    public static RtcCalling instance4Initiator(String present, String remote) {
        // incrementAndGet is atomic, so concurrent callers get distinct offer ids.
        String offerId = String.valueOf(OFFERID_GEN.incrementAndGet());
        CallingId calling = new CallingId(present, remote, offerId, true);
        RtcCalling rtcCalling = new RtcCalling(calling);
        rtcCalling.setRtcCallingStatus(RtcCallingStatus.NEW);
        return rtcCalling;
    }

    /**
     * 被呼叫端，新建实例
     */
    public static RtcCalling instance4Answer(CallingId calling) {
        RtcCalling rtcCalling = new RtcCalling(calling);
        rtcCalling.setRtcCallingStatus(RtcCallingStatus.NEW);
        return rtcCalling;
    }

    /**
     * 通讯的唯一标识
     */
    public String getOfferId() {
        return this.id.getOfferId();
    }

    /**
     * 得到在线对方的ID
     */
    public String getRemotePeer() {
        return this.id.getRemotePeer();
    }

    public CallingId getCallingId() {
        return this.id;
    }
    /**
     * 在线可重用，新连接
     */
    public boolean canBeReplaced() {
        // True for a fresh call, either kind of hangup, or a failed offer. WAITING_ANSWER,
        // OFFERING, OFFERING_SUCCESS and READY return false, as does a null status.
        return rtcCallingStatus == RtcCallingStatus.NEW || rtcCallingStatus == RtcCallingStatus.HANGUP || rtcCallingStatus == RtcCallingStatus.HANGUP_BY_PEER || rtcCallingStatus == RtcCallingStatus.OFFERING_FAILURE;
    }

    public PeerConnectionClient getPeerConnectionClient() {
        return peerConnectionClient;
    }

    public void setPeerConnectionClient(PeerConnectionClient peerConnectionClient) {
        this.peerConnectionClient = peerConnectionClient;
    }

    public SignalClient getSignalingClient() {
        return signalingClient;
    }

    public void setSignalingClient(SignalClient signalingClient) {
        this.signalingClient = signalingClient;
    }

    public RtcCallingStatus getRtcCallingStatus() {
        return rtcCallingStatus;
    }

    public void setRtcCallingStatus(RtcCallingStatus rtcCallingStatus) {
        this.rtcCallingStatus = rtcCallingStatus;
    }

    public boolean isInitiator() {
        return this.id.isInitiator();
    }

}
