/*
 * Searches a watch's city list by name, sending the imei and name as JSON after an id from
 * Utils.getDalayTimeId.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the cities matching a name.
 */
public class CityListQueryReq extends Packet {
    public static final String CMD = "Q_TRACKER_CITY_LIST";

    private String imei;
    private String name;

    public CityListQueryReq(String imei, String name) {
        super(CMD);
        this.imei = imei;
        this.name = name;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // JSONObject.put with a null value removes the key, so a null name is simply left out of
        // the body.
        JSONObject obj = new JSONObject();
        try {
            obj.put("imei", imei);
            obj.put("name", name);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
