/*
 * Builds the S_CONNECT_MODE request. The imei and the integer connect_mode go into one JSON
 * object, which is framed with an order id from Utils.getDalayTimeId().
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the connect mode of a watch.
 */
public class TrackerConnectModeSetReq extends Packet {
    public static final String CMD = "S_CONNECT_MODE";

    private String imei;
    /**
     * Sent as a JSON number. No set of allowed values is checked here.
     */
    private int connectMode;

    public TrackerConnectModeSetReq(String imei, int connectMode) {
        super(CMD);
        this.imei = imei;
        this.connectMode = connectMode;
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
            obj.put("connect_mode", connectMode);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
