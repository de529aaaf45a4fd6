package com.teldalia.kt.loc.longsocket.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries the family numbers of a watch.
 */
public class FamilyNumbersQueryReq extends Packet {
    public static final String CMD = "Q_FN";

    private String imei;

    public FamilyNumbersQueryReq() {
        super(9005, CMD);
    }

    public FamilyNumbersQueryReq(String imei) {
        super(9005, CMD);
        this.imei = imei;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("imei", imei);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", 9005, obj);
    }
}
