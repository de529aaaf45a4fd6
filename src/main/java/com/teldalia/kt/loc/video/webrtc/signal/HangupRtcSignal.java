/*
 * Hang-up signal for a call that adds a free-text reason to the calling id and code kept by the
 * base class.
 */
package com.teldalia.kt.loc.video.webrtc.signal;

import com.teldalia.kt.loc.video.webrtc.CallingId;

public class HangupRtcSignal extends BaseRtcSignal{

    private String reason ;

    public HangupRtcSignal(CallingId callingId, String code, String reason) {
        super(callingId, code);
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
