/*
 * Builds the Q_ALARM_RING request for one watch's alarms. The imei is the only field, and the
 * frame is "&<order id>&{"imei":...}" with the id taken from Utils.getDalayTimeId().
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闹钟查询请求
 */
public class TrackerAlarmRingQueryReq extends Packet {
    public static final String CMD = "Q_ALARM_RING";

    private String imei;

    /**
     * This is the only constructor, so every instance is created with an imei.
     */
    public TrackerAlarmRingQueryReq(String imei) {
        super(CMD);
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
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
