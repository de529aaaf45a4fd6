/*
 * Common base for the call signals. It holds the calling id and code given at construction and
 * exposes both through getters, with no setters.
 */
package com.teldalia.kt.loc.video.webrtc.signal;

import com.teldalia.kt.loc.video.webrtc.CallingId;

public class BaseRtcSignal implements RtcSignal {

    private CallingId callingId;

    private String code;

    public BaseRtcSignal(CallingId callingId, String code) {
        this.callingId = callingId;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public CallingId getCallingId() {
        return callingId;
    }
}
