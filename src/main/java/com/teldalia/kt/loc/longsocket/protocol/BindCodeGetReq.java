package com.teldalia.kt.loc.longsocket.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【协议】【G_BINDING_VALIDATION_CODE】申请亲情号关联码
 */
public class BindCodeGetReq extends Packet {
    public static final String CMD = "G_BINDING_VALIDATION_CODE";

    private String imei;

    public BindCodeGetReq() {
        super(9016, CMD);
    }

    public BindCodeGetReq(String imei) {
        super(9016, CMD);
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
        return String.format("&%s&%s", 9016, obj);
    }
}
