/*
 * Builds the request that sets the Wi-Fi network a watch joins. It is "&", the value of
 * Utils.getDalayTimeId(), "&", then a JSON object with the imei, ssid and password.
 * WifiConnectSetRes decodes the reply.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the Wi-Fi network the watch joins.
 */
public class WifiConnectSetReq extends Packet {
    public static final String CMD = "M_SET_WIFI";

    private String imei;
    private String ssid;
    private String password;

    /**
     * This form leaves all three values null, so encodeArgs then sends an empty JSON object.
     */
    public WifiConnectSetReq() {
        super(CMD);
    }

    public WifiConnectSetReq(String imei, String ssid, String password) {
        super(CMD);
        this.imei = imei;
        this.ssid = ssid;
        this.password = password;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // A null ssid or password is left out of the JSON rather than sent as null.
        JSONObject obj = new JSONObject();
        try {
            obj.put("imei", imei);
            obj.put("ssid", ssid);
            obj.put("password", password);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
