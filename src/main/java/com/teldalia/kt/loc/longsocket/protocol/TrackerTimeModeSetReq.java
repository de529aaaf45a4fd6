/*
 * Builds the SET_TIME_MODE request for a watch's clock format. Like the other id-less requests,
 * each encoding takes its id from Utils.getDalayTimeId.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the 12/24 hour time mode of a watch.
 */
public class TrackerTimeModeSetReq extends Packet {
    public static final String CMD = "SET_TIME_MODE";

    private String imei;
    private int hourTime24;

    public TrackerTimeModeSetReq(String imei, int hourTime24) {
        super(CMD);
        this.imei = imei;
        this.hourTime24 = hourTime24;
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
            // hourTime24 goes out as a JSON number under the key hourTime24. Its value is not
            // checked here.
            obj.put("hourTime24", hourTime24);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
