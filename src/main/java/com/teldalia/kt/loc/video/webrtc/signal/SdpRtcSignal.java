/*
 * Signal that carries a WebRTC SessionDescription for a call, with the calling id and code kept by
 * the base class.
 */
package com.teldalia.kt.loc.video.webrtc.signal;

import com.teldalia.kt.loc.video.webrtc.CallingId;

import org.webrtc.SessionDescription;

public class SdpRtcSignal extends BaseRtcSignal {

    private SessionDescription sdp;

    public SdpRtcSignal(CallingId callingId, String code,SessionDescription sdp) {
        super(callingId, code);
        this.sdp = sdp;
    }


    public SessionDescription getSdp() {
        return sdp;
    }
}
