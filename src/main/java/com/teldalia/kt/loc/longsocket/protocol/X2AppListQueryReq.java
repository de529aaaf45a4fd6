/*
 * Asks for the app list of one X2 watch by imei, sent as "&", the value of Utils.getDalayTimeId(),
 * "&", then a JSON object with the imei. X2AppListQueryRes decodes the answer.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries the app list of an X2 watch.
 */
public class X2AppListQueryReq extends Packet {
    public static final String CMD = "QUERY_THIRD_PARTY_LIST";

    private String imei;

    public X2AppListQueryReq(String imei) {
        super(CMD);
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
        // A null imei gives {} as the last field.
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
