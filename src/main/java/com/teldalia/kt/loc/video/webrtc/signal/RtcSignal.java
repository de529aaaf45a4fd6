/*
 * Marker type that the signal classes implement through BaseRtcSignal; it declares no methods.
 */
package com.teldalia.kt.loc.video.webrtc.signal;

public interface RtcSignal {}
