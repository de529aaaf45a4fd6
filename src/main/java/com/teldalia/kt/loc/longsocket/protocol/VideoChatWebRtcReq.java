/*
 * Builds outgoing WebRTC signaling messages for the watch with the given IMEI. Each constructor
 * fills the fields one kind of message needs. encodeArgs picks the message by sn and returns a
 * single JSON object holding cmd, an id from Utils.getDalayTimeId(), and usually a params block
 * that targets the IMEI with type "T". The base command is empty, so this JSON is the whole
 * payload. offerId is static and shared: constructors that take one overwrite it, and SDP and
 * CANDIDATE messages send the last value stored.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;

/**
 * 视频聊天请求
 */
public class VideoChatWebRtcReq extends Packet {

    public static final String CMD = "WEBRTC_RS";

    private String imei;// imei号
    private IceCandidate iceCandidate;
    private String sn;
    private String description;
    private String type;
    private boolean isBusy;
    private boolean isRefuse;
    /**
     * Static, so a new offer, answer or hangup request replaces the offerId that later SDP and
     * candidate requests will carry.
     */
    private static String offerId;
    /**
     * 0 encodes the hangup reason CANCEL, and any other value encodes ANSWER_TIMEOUT.
     */
    private int hangupType = 0;

    /**
     * Leaves sn null, so encodeArgs returns "{}".
     */
    public VideoChatWebRtcReq() {
        super("");
    }

    /**
     * Used for hangups; the int is the hangup reason selector, not the SDP type string.
     */
    public VideoChatWebRtcReq(String imei, String sn, int type, String offerId) {
        super("");
        this.imei = imei;
        this.sn = sn;
        this.hangupType = type;
        VideoChatWebRtcReq.offerId = offerId;
    }

    public VideoChatWebRtcReq(String imei, String sn, String offerId) {
        super("");
        this.imei = imei;
        this.sn = sn;
        VideoChatWebRtcReq.offerId = offerId;
    }

    /**
     * Used for SDP messages; type is the SDP type string, and offerId is left as last set.
     */
    public VideoChatWebRtcReq(String imei, String sn, String description, String type) {
        super("");
        this.imei = imei;
        this.sn = sn;
        this.type = type;
        this.description = description;
    }

    /**
     * Used for answers; the two flags choose the REFUSE or BUSY reason.
     */
    public VideoChatWebRtcReq(String imei, String sn, String offerId, boolean isRefuse, boolean isBusy) {
        super("");
        this.imei = imei;
        this.sn = sn;
        VideoChatWebRtcReq.offerId = offerId;
        this.isRefuse = isRefuse;
        this.isBusy = isBusy;
    }

    /**
     * Used for ICE candidates; offerId is left as last set.
     */
    public VideoChatWebRtcReq(String imei, String sn, IceCandidate iceCandidate) {
        super("");
        this.imei = imei;
        this.sn = sn;
        this.iceCandidate = iceCandidate;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        JSONObject jsonObject = new JSONObject();
        // sn is matched case-sensitively, and any value not listed below yields "{}".
        if ("OFFER".equals(sn)) {
            try {
                jsonObject.put("cmd", CMD);
                String timeId = Utils.getDalayTimeId();
                jsonObject.put("id", timeId);

                JSONObject to = new JSONObject();
                to.put("key", imei);
                to.put("type", "T");

                // Only OFFER addresses the watch through a targets array; the other kinds use a
                // single "to" object.
                JSONArray targets = new JSONArray();
                targets.put(to);

                JSONObject params = new JSONObject();
                params.put("targets", targets);
                params.put("offerId", offerId);
                // An offer carries an empty sp object.
                JSONObject sp_offer = new JSONObject();
                params.put("sp", sp_offer);
                params.put("sn", "OFFER");

                jsonObject.put("params", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("ANSWER".equals(sn)) {
            try {
                jsonObject.put("cmd", CMD);
                String timeId = Utils.getDalayTimeId();
                jsonObject.put("id", timeId);

                JSONObject to = new JSONObject();
                to.put("key", imei);
                to.put("type", "T");

                JSONObject params = new JSONObject();
                JSONObject sp_answer = new JSONObject();
                // If both flags are set, BUSY replaces REFUSE because the second put overwrites
                // the key; with neither flag, sp stays empty.
                if (isRefuse) {
                    sp_answer.put("reason", "REFUSE");
                }
                if (isBusy) {
                    sp_answer.put("reason", "BUSY");
                }

                params.put("sp", sp_answer);
                params.put("offerId", offerId);
                params.put("sn", "ANSWER");
                params.put("to", to);

                jsonObject.put("params", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("SDP".equals(sn)) {
            try {
                jsonObject.put("cmd", CMD);
                String timeId = Utils.getDalayTimeId();
                jsonObject.put("id", timeId);

                JSONObject to = new JSONObject();
                to.put("key", imei);
                to.put("type", "T");

                // Nested as params.sp.sdp with the description and type fields.
                JSONObject sdpObject = new JSONObject();
                sdpObject.put("description", description);
                sdpObject.put("type", type);

                JSONObject sdpTwoObject = new JSONObject();
                sdpTwoObject.put("sdp", sdpObject);

                JSONObject params = new JSONObject();
                params.put("sp", sdpTwoObject);
                params.put("offerId", offerId);
                params.put("sn", "SDP");

                params.put("to", to);

                jsonObject.put("params", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("CANDIDATE".equals(sn)) {
            try {
                jsonObject.put("cmd", CMD);
                String timeId = Utils.getDalayTimeId();
                jsonObject.put("id", timeId);

                JSONObject to = new JSONObject();
                to.put("key", imei);
                to.put("type", "T");

                JSONObject statusObject = new JSONObject();
                // iceCandidate must be set by the candidate constructor; a null one throws
                // NullPointerException, which the JSONException catch does not handle.
                statusObject.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);
                statusObject.put("sdpMid", iceCandidate.sdpMid);
                statusObject.put("sdp", iceCandidate.sdp);

                JSONObject twoObject = new JSONObject();
                twoObject.put("candidate", statusObject);

                JSONObject params = new JSONObject();
                params.put("sp", twoObject);
                params.put("offerId", offerId);
                params.put("sn", "CANDIDATE");
                params.put("to", to);

                jsonObject.put("params", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("G_ICE_SERVERS".equals(sn)) {
            // Holds only id and cmd, with no params and no target, and uses its own command name
            // instead of CMD.
            try {
                String timeId = Utils.getDalayTimeId();
                jsonObject.put("id", timeId);
                jsonObject.put("cmd", "G_ICE_SERVERS");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("HANGUP".equals(sn)) {
            try {
                jsonObject.put("cmd", CMD);
                String timeId = Utils.getDalayTimeId();
                jsonObject.put("id", timeId);

                JSONObject to = new JSONObject();
                to.put("key", imei);
                to.put("type", "T");

                JSONObject params = new JSONObject();
                JSONObject sp_answer = new JSONObject();
                // For example, hangupType 0 sends CANCEL and 1 sends ANSWER_TIMEOUT.
                if(hangupType == 0){
                    sp_answer.put("reason", "CANCEL");
                }else{
                    sp_answer.put("reason","ANSWER_TIMEOUT");
                }

                params.put("sp", sp_answer);
                params.put("offerId", offerId);
                params.put("sn", "HANGUP");
                params.put("to", to);

                jsonObject.put("params", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // If a put throws, the fields already added are still serialized.
        return jsonObject.toString();
    }
}
