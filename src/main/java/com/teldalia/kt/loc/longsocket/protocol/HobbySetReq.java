/*
 * Encodes the SET_X2_GOOD_HABIT request for one reminder: an id from Utils.getDalayTimeId(), then
 * a JSON object keyed imei, type, content, enable, time, week and id.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates or updates a good-habit reminder of an X2 watch.
 */
public class HobbySetReq extends Packet {
    public static final String CMD = "SET_X2_GOOD_HABIT";

    private String imei;
    private String type;
    private String content;
    private int enable;
    private String time;
    private String week;
    private String habitId;

    public HobbySetReq() {
        super(CMD);
    }

    public HobbySetReq(String imei, String type, String content, int enable, String time, String week, String habitId) {
        super(CMD);
        this.imei = imei;
        this.type = type;
        this.content = content;
        this.enable = enable;
        this.time = time;
        this.week = week;
        this.habitId = habitId;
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
            obj.put("type", type);
            obj.put("content", content);
            // enable is a primitive int, so it is always written as a JSON number, even when the
            // other fields are null and omitted.
            obj.put("enable", enable);
            obj.put("time", time);
            obj.put("week", week);
            // habitId goes out under the key "id". A null habitId leaves the key out, because
            // org.json drops null values.
            obj.put("id", habitId);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
