/*
 * Signal carrying one ICE candidate for a call, alongside the calling id and code kept by the base
 * class.
 */
package com.teldalia.kt.loc.video.webrtc.signal;

import com.teldalia.kt.loc.video.webrtc.CallingId;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.IceCandidate;

public class CandidateRtcSignal extends BaseRtcSignal {

    private IceCandidate candidate;

    public CandidateRtcSignal(CallingId callingId,String code,IceCandidate candidate){
        super(callingId,code);
        this.candidate = candidate;
    }

    public IceCandidate getCandidate() {
        return candidate;
    }

    /**
     * Each call wraps the single candidate in a new one-element list, for callers that expect a
     * list of candidates.
     */
    public List<IceCandidate> getCandidates(){
        List<IceCandidate> list = new ArrayList<IceCandidate>();
        list.add(candidate);
        return list;
    }
}
