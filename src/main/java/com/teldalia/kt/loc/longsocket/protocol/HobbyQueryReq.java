/*
 * Encodes the QUERY_X2_GOOD_HABIT request as "&id&{imei}". The id is drawn from
 * Utils.getDalayTimeId() on each encode rather than from SocketConstant.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries the good-habit reminders of an X2 watch.
 */
public class HobbyQueryReq extends Packet {
    public static final String CMD = "QUERY_X2_GOOD_HABIT";

    private String imei;

    /**
     * With no imei given, org.json drops the null key and the body is {}.
     */
    public HobbyQueryReq() {
        super(CMD);
    }

    public HobbyQueryReq(String imei) {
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
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
