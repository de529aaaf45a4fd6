/*
 * Callbacks for a call's status changes, for new incoming calls, and for status transitions that
 * time out, each carrying a description.
 */
package com.teldalia.kt.loc.video.webrtc;

public interface RtcCallingConnectionListener {
    void onStatusChanged(RtcCallingStatus rtcCallingStatus, String description);

    void newCallingIncoming(RtcCalling calling);

    void onStatusChangingTimeOut(RtcCallingStatus oldStatus, RtcCallingStatus rtcCallingStatus, String description);

}
