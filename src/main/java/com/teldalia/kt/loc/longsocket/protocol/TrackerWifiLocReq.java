/*
 * Builds the upload of a tracker's Wi-Fi location: the coordinates, a fixed mapType of 4 and the
 * mac and ssid of each scanned network are formatted into one JSON object after the literal 9029.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.WiFiData;
import com.teldalia.kt.loc.longsocket.SocketConstant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackerWifiLocReq extends Packet {
    public final static String CMD = "U_WIFI_LOCATION";
    private String imei;
    private Double lat, lon;
    private List<WiFiData> wifis;
    private int mapType = 4;

    public TrackerWifiLocReq() {
        super(SocketConstant.WIFI_LOCATION_SET_ID, CMD);
    }

    public TrackerWifiLocReq(String imei, Double lat, Double lon, List<WiFiData> wifis) {
        super(SocketConstant.WIFI_LOCATION_SET_ID, CMD);
        this.imei = imei;
        this.lat = lat;
        this.lon = lon;
        this.wifis = wifis;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // wifis must be non-null because only JSONException is caught; an empty list gives
        // "wifis":[].
        JSONArray ja = new JSONArray();
        try {
            for (int i = 0; i < wifis.size(); i++) {
                JSONObject o = new JSONObject();
                o.put("mac", wifis.get(i).mac);
                o.put("ssid", wifis.get(i).ssid);
                ja.put(o);
            }
        } catch (JSONException e) {
        }
        // lat and lon print through Double.toString, or as null when absent, and the array prints
        // through JSONArray.toString.
        return String.format("&%s&{\"imei\":%s,\"latitude\":%s,\"longitude\":%s,\"mapType\":%s,\"wifis\":%s}", 9029, imei, lat, lon, mapType, ja);

    }
}
