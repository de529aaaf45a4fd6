/*
 * Offer signal for a call that carries a WebRTC SessionDescription together with the calling id
 * and code held by the base class.
 */
package com.teldalia.kt.loc.video.webrtc.signal;

import com.teldalia.kt.loc.video.webrtc.CallingId;

import org.webrtc.SessionDescription;

public class OfferRtcSignal extends BaseRtcSignal{

    private SessionDescription sdp;

    public OfferRtcSignal(CallingId callingId, String code, SessionDescription sdp) {
        super(callingId, code);
        this.sdp = sdp;
    }

    public SessionDescription getSdp() {
        return sdp;
    }
}
