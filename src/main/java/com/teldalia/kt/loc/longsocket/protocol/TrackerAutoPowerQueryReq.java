package com.teldalia.kt.loc.longsocket.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询自动开关机。
 */
public class TrackerAutoPowerQueryReq extends Packet {
    public static final String CMD = "MQ_AUTO_POWER";

    private String imei;

    public TrackerAutoPowerQueryReq() {
        super(9080, CMD);
    }

    public TrackerAutoPowerQueryReq(String imei) {
        super(9080, CMD);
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
        return String.format("&%s&%s", 9080, obj);
    }
}
