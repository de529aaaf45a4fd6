/*
 * Builds the request that sets a tracker's city: the values given to the full constructor are
 * serialized as one JSON object placed after a delay-time id. The no-argument constructor leaves
 * every field null.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CitySettingSetReq extends Packet {//城市设定设置请求
    public static final String CMD = "M_SET_CITY";
    private String imei;
    private String cityId;
    private String city;
    private String cnty;
    private Double lat;
    private Double lon;

    public CitySettingSetReq() {
        super(CMD);
    }

    @Override
    protected String encodeArgs() {
        // Produces "&<id>&<json>"; org.json's put removes a key whose value is null, so unset
        // fields are simply absent from the object.
        JSONObject object = new JSONObject();
        try {
            object.put("imei", imei);
            object.put("cityId", cityId);
            object.put("city", city);
            object.put("cnty", cnty);
            object.put("lat", lat);
            object.put("lon", lon);
        } catch (JSONException e) {
            // A JSONException is only printed, so encoding still returns whichever keys were added
            // before it.
            e.printStackTrace();
        }
        return String.format("&%s&%s", Utils.getDalayTimeId(), object.toString());
    }

    @Override
    protected Packet dup() {
        return this;
    }

    public CitySettingSetReq(String imei, String cityId, String city, String cnty, Double lat, Double lon) {
        super(CMD);
        this.imei = imei;
        this.cityId = cityId;
        this.city = city;
        this.cnty = cnty;
        this.lat = lat;
        this.lon = lon;
    }
}
