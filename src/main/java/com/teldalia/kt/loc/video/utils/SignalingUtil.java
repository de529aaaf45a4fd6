/*
 * Turns decoded video-chat signaling responses into WebRTC signal objects, each tagged with a
 * CallingId built from the logged-in user, the sender's key and the message's offer id. Every
 * builder method goes through one of the getCallingId overloads. These differ only in where the
 * remote key comes from: the first offline entry for plain responses, the from field for the other
 * types. The initiator flag is fixed per message kind (false for offers, true for answers), passed
 * in by the caller for candidates and hangups, and derived from the SDP type for session
 * descriptions.
 */
package com.teldalia.kt.loc.video.utils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.response.VideoChatAnswerData;
import com.teldalia.kt.loc.data.response.VideoChatCandidateData;
import com.teldalia.kt.loc.data.response.VideoChatResponseData;
import com.teldalia.kt.loc.data.response.VideoChatSdpData;
import com.teldalia.kt.loc.video.webrtc.CallingId;
import com.teldalia.kt.loc.video.webrtc.signal.AnswerRtcSignal;
import com.teldalia.kt.loc.video.webrtc.signal.CandidateRtcSignal;
import com.teldalia.kt.loc.video.webrtc.signal.HangupRtcSignal;
import com.teldalia.kt.loc.video.webrtc.signal.OfferRtcSignal;
import com.teldalia.kt.loc.video.webrtc.signal.SdpRtcSignal;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public final class SignalingUtil {
    public static OfferRtcSignal parseOfferSignal(VideoChatSdpData videoChatSdpData) {
        CallingId id = SignalingUtil.getFalseInitiatorCallingId(videoChatSdpData);
        // Receiving an offer means the remote side started the call, hence the false initiator
        // flag.
        return new OfferRtcSignal(id, videoChatSdpData.getCode(), null);
    }

    public static AnswerRtcSignal answerSignaling(VideoChatAnswerData videoChatAnswerData) {
        return new AnswerRtcSignal(SignalingUtil.getTrueInitiatorCallingId(videoChatAnswerData), videoChatAnswerData.getCode());
    }

    public static AnswerRtcSignal offlineAnswerSignaling(VideoChatResponseData videoChatResponseData) {
        // Unlike answerSignaling, the remote key comes from the first offline entry of the
        // response, and a fixed true is passed instead of a response code.
        return new AnswerRtcSignal(SignalingUtil.getTrueInitiatorCallingId(videoChatResponseData), true);
    }

    public static SdpRtcSignal sdpSignaling(VideoChatSdpData videoChatSdpData) {
        VideoChatSdpData.ParamsBean.SpBean spBean = videoChatSdpData.getParams().getSp();
        videoChatSdpData.getParams().getFrom();

        // setSdp yields null when sp or its sdp is absent, so this method needs both present,
        // because the next line reads the type from the result.
        SessionDescription sessionDescription = setSdp(spBean);

        // An incoming ANSWER means this side sent the offer, so initiator is true, while an offer
        // or provisional answer gives false. Example: type "answer" maps to Type.ANSWER, giving a
        // CallingId with initiator true.
        return new SdpRtcSignal(getCallingId(videoChatSdpData, sessionDescription.type == SessionDescription.Type.ANSWER), videoChatSdpData.getCode(), sessionDescription);
    }

    public static CandidateRtcSignal candidateSignaling(VideoChatCandidateData videoChatCandidateData, boolean isInitiator) {
        VideoChatCandidateData.ParamsBean.SpBean.CandidateBean candidateBean = videoChatCandidateData.getParams().getSp().getCandidate();
        // Argument order matters: WebRTC's IceCandidate takes sdpMid, then the m-line index, then
        // the candidate line.
        IceCandidate iceCandidate = new IceCandidate(candidateBean.getSdpMid(),candidateBean.getSdpMLineIndex(),candidateBean.getSdp());

        return new CandidateRtcSignal(getCallingId(videoChatCandidateData, isInitiator), videoChatCandidateData.getCode(), iceCandidate);
    }

    public static HangupRtcSignal hangupSignaling(VideoChatAnswerData videoChatAnswerData, boolean isInitiator) {
        VideoChatAnswerData.ParamsBean.SpBean spBean = videoChatAnswerData.getParams().getSp();

        return new HangupRtcSignal(getCallingId(videoChatAnswerData, isInitiator), videoChatAnswerData.getCode(), spBean.getReason());
    }


    public static CallingId getFalseInitiatorCallingId(VideoChatSdpData videoChatSdpData) {
        return getCallingId(videoChatSdpData, false);
    }

    public static CallingId getTrueInitiatorCallingId(VideoChatResponseData videoChatResponseData) {
        return getCallingId(videoChatResponseData, true);
    }

    public static CallingId getTrueInitiatorCallingId(VideoChatAnswerData videoChatAnswerData) {
        return getCallingId(videoChatAnswerData, true);
    }

    /**
     * The remote key is the first offline entry, so the response needs at least one such entry.
     */
    public static CallingId getCallingId(VideoChatResponseData videoChatResponseData, boolean isInitiator) {
        // The local peer is read from the SDK's current login name on every call, so ids reflect
        // whoever is logged in at that moment.
        String presentUserId = LoveSdk.getLoveSdk().getLoginName();
        return new CallingId(presentUserId, videoChatResponseData.getParams().getOfflines().get(0).getKey(), videoChatResponseData.getParams().getOfferId(), isInitiator);
    }

    public static CallingId getCallingId(VideoChatSdpData videoChatSdpData, boolean isInitiator) {
        String presentUserId = LoveSdk.getLoveSdk().getLoginName();
        return new CallingId(presentUserId, videoChatSdpData.getParams().getFrom().getKey(), videoChatSdpData.getParams().getOfferId(), isInitiator);
    }

    public static CallingId getCallingId(VideoChatAnswerData videoChatAnswerData, boolean isInitiator) {
        String presentUserId = LoveSdk.getLoveSdk().getLoginName();
        return new CallingId(presentUserId, videoChatAnswerData.getParams().getFrom().getKey(), videoChatAnswerData.getParams().getOfferId(), isInitiator);
    }

    public static CallingId getCallingId(VideoChatCandidateData videoChatCandidateData, boolean isInitiator) {
        String presentUserId = LoveSdk.getLoveSdk().getLoginName();
        return new CallingId(presentUserId, videoChatCandidateData.getParams().getFrom().getKey(), videoChatCandidateData.getParams().getOfferId(), isInitiator);
    }

    private static SessionDescription setSdp(VideoChatSdpData.ParamsBean.SpBean spBean) {
        SessionDescription sessionDescription = null;
        if (spBean != null) {
            VideoChatSdpData.ParamsBean.SpBean.SdpBean sdpBean = spBean.getSdp();
            if (sdpBean != null) {
                String description = sdpBean.getDescription();
                String type = sdpBean.getType();
                // fromCanonicalForm expects the lowercase wire form, such as "offer" or "answer",
                // and maps it to the matching enum constant.
                sessionDescription = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), description);
            }
        }
        return sessionDescription;
    }
}
