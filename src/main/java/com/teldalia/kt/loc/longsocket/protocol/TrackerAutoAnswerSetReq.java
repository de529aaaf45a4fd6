/*
 * Builds the S_AUTO_ANSWER request. The imei, auto_type and auto_time go into one JSON object,
 * which is framed with an order id from Utils.getDalayTimeId().
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets auto answer: its type and the ring time before answering.
 */
public class TrackerAutoAnswerSetReq extends Packet {
    public static final String CMD = "S_AUTO_ANSWER";

    private String imei;
    /**
     * autoType and autoTime are ints, so they are sent as JSON numbers, for example
     * {"imei":...,"auto_type":1,"auto_time":10}. No range is checked here.
     */
    private int autoType;
    private int autoTime;

    public TrackerAutoAnswerSetReq(String imei, int autoType, int autoTime) {
        super(CMD);
        this.imei = imei;
        this.autoType = autoType;
        this.autoTime = autoTime;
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
            obj.put("auto_type", autoType);
            obj.put("auto_time", autoTime);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
