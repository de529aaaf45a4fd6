/*
 * Builds the Wi-Fi location query. Unlike the ampersand-separated requests, it encodes as a single
 * JSON object holding the packet's own id, cmd and memberID, the server version from LoveSdk under
 * versionData, and the imei under para.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.longsocket.SocketConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackerWifiLocQueryReq extends Packet {
    public final static String CMD = "Q_WIFI_LOCATION";
    private String imei;

    public TrackerWifiLocQueryReq() {
        super(SocketConstant.WIFI_LOCATION_QUERY_ID, CMD);

    }

    public TrackerWifiLocQueryReq(String imei) {
        super(SocketConstant.WIFI_LOCATION_QUERY_ID, CMD);
        this.imei = imei;

    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", id);
            jo.put("cmd", cmd);
            jo.put("memberID", memberID);
            JSONObject joData = new JSONObject();
            joData.put("versionServer", LoveSdk.getLoveSdk().getServerVersion());
            jo.put("versionData", joData);
            JSONObject joPara = new JSONObject();
            joPara.put("imei", imei);
            jo.put("para", joPara);
        } catch (JSONException e) {
        }
        return jo.toString();
    }
}
