/*
 * Asks the server for a binding code for one watch, sending its imei as a one-key JSON object
 * after the fixed command id.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【协议】【G_BINDING_VALIDATION_CODE】申请亲情号关联码
 */
public class BindCodeGetReq extends Packet {
    public static final String CMD = "G_BINDING_VALIDATION_CODE";

    private String imei;

    public BindCodeGetReq() {
        super(SocketConstant.SOCKET_GET_BIND_VC_ID, CMD);
    }

    public BindCodeGetReq(String imei) {
        super(SocketConstant.SOCKET_GET_BIND_VC_ID, CMD);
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
        // The body always starts with SOCKET_GET_BIND_VC_ID rather than a per-request order id,
        // e.g. "&<that id>&{"imei":"..."}".
        return String.format("&%s&%s", SocketConstant.SOCKET_GET_BIND_VC_ID, obj);
    }
}
