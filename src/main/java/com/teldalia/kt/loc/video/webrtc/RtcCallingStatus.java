/*
 * Lifecycle states of one call, from creation through offering to hangup by either side.
 */
package com.teldalia.kt.loc.video.webrtc;

public enum RtcCallingStatus {
    NEW,
    WAITING_ANSWER,
    OFFERING,
    OFFERING_FAILURE,
    OFFERING_SUCCESS,
    READY,
    HANGUP,
    HANGUP_BY_PEER
}
