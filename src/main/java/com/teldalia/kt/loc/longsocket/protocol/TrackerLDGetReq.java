package com.teldalia.kt.loc.longsocket.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询最新的定位数据
 */
public class TrackerLDGetReq extends Packet {
    public static final String CMD = "Q_TLD";

    private String imei;

    public TrackerLDGetReq() {
        super(9040, CMD);
    }

    public TrackerLDGetReq(String imei) {
        super(9040, CMD);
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
        return String.format("&%s&%s", 9040, obj);
    }
}
