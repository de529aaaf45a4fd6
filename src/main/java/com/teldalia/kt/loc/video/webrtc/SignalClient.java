/*
 * Holds the RtcCalling shared with subclasses and reports status events to at most one listener;
 * changeStatus records the new status on the call before telling the listener, while
 * statusChangingTimeOut only reports and leaves the status as it was.
 */
package com.teldalia.kt.loc.video.webrtc;

/**
 * Signalling side of one call. It keeps the status of its RtcCalling and reports every change to
 * the listener the call screen sets (null when no screen listens).
 */
public abstract class SignalClient {

    protected final RtcCalling rtcCalling;

    private volatile RtcCallingConnectionListener rtcCallingConnectionListener;

    protected SignalClient(RtcCalling rtcCalling) {
        this.rtcCalling = rtcCalling;
    }

    public void setRtcCallingConnectionListener(RtcCallingConnectionListener rtcCallingConnectionListener) {
        this.rtcCallingConnectionListener = rtcCallingConnectionListener;
    }

    public RtcCallingConnectionListener getRtcCallingConnectionListener() {
        return rtcCallingConnectionListener;
    }

    protected void changeStatus(RtcCallingStatus status, String description) {
        rtcCalling.setRtcCallingStatus(status);
        // The volatile field is read once into a local, so a listener cleared by another thread
        // between the check and the call cannot lead to a call on null.
        RtcCallingConnectionListener listener = rtcCallingConnectionListener;
        if (listener != null) {
            listener.onStatusChanged(status, description);
        }
    }

    protected void statusChangingTimeOut(RtcCallingStatus oldStatus, RtcCallingStatus status, String description) {
        RtcCallingConnectionListener listener = rtcCallingConnectionListener;
        if (listener != null) {
            listener.onStatusChangingTimeOut(oldStatus, status, description);
        }
    }
}
