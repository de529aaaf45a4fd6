/*
 * Answer signal for a call, created either with a code or with an offline flag.
 */
package com.teldalia.kt.loc.video.webrtc.signal;

import com.teldalia.kt.loc.video.webrtc.CallingId;

public class AnswerRtcSignal extends BaseRtcSignal{

    private boolean offline ;

    public AnswerRtcSignal(CallingId callingId, String code) {
        super(callingId, code);
    }

    public AnswerRtcSignal(CallingId callingId,boolean offline){
        // The offline form passes a null code to the base class.
        super(callingId,null);
        this.offline = offline ;

    }
}
