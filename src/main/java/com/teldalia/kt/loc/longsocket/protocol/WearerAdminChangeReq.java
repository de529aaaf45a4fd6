/*
 * Builds the request that hands a watch's admin role to the wearer given by wearerId. It is
 * encoded as "&", then the value of Utils.getDalayTimeId(), then "&", then a JSON object with the
 * imei and wearerId. Its reply is decoded by WearerAdminChangeRes.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the admin role of a watch to another member.
 */
public class WearerAdminChangeReq extends Packet {
    public static final String CMD = "WEARER_CHANGE_ADMIN";

    private String imei;
    private String wearerId;

    public WearerAdminChangeReq(String imei, String wearerId) {
        super(CMD);
        this.imei = imei;
        this.wearerId = wearerId;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // Both values go into one JSON object. org.json drops a key whose value is null, so a null
        // field is left out of the text rather than sent as null.
        JSONObject obj = new JSONObject();
        try {
            obj.put("imei", imei);
            obj.put("wearerId", wearerId);
        } catch (JSONException e) {
        }
        // The JSON object supplies the last field as its compact text, for example
        // {"imei":"123","wearerId":"7"}.
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
