/*
 * Builds the request that removes the member memberId from a watch. It is "&", the value of
 * Utils.getDalayTimeId(), "&", then a JSON object with the imei, wearerId and memberId.
 * WearerUnbindRes decodes the reply.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes a member from a watch.
 */
public class WearerUnbindReq extends Packet {
    public static final String CMD = "WEARER_ADMIN_DELETE";

    private String imei;
    private String wearerId;
    private String memberId;

    public WearerUnbindReq(String imei, String wearerId, String memberId) {
        super(CMD);
        this.imei = imei;
        this.wearerId = wearerId;
        this.memberId = memberId;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // Any of the three values that is null is left out of the JSON text, because org.json
        // drops null values.
        JSONObject obj = new JSONObject();
        try {
            obj.put("imei", imei);
            obj.put("wearerId", wearerId);
            obj.put("memberId", memberId);
        } catch (JSONException e) {
        }
        // The JSON goes out as a single field after the value of getDalayTimeId().
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
