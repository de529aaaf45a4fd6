/*
 * Builds the S_WORK_MODE request, which has no intervalEnabled or intervalRange: it carries mode,
 * interval, a sleep window as startTime and endTime, and one sleepEnable switch. The id slot is
 * filled from Utils.getDalayTimeId at encoding time.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置手表的工作模式
 */
public class TrackerWorkModeSetReq extends Packet {
    public static final String CMD = "S_WORK_MODE";

    private String imei;
    private String mode;
    private String interval;
    private String startTime;
    private String endTime;
    private boolean sleepEnable;

    /**
     * With this constructor every string field is null and left out of the JSON, so only
     * {"sleepEnable":false} is sent.
     */
    public TrackerWorkModeSetReq() {
        super(CMD);
    }

    public TrackerWorkModeSetReq(String imei, String mode, String interval, String startTime, String endTime, boolean sleepEnable) {
        super(CMD);
        this.imei = imei;
        this.mode = mode;
        this.interval = interval;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sleepEnable = sleepEnable;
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
            obj.put("mode", mode);
            obj.put("interval", interval);
            // These keys are startTime, endTime and sleepEnable, unlike sleepStartTime,
            // sleepEndTime and sleepEnabled in the HV request.
            obj.put("startTime", startTime);
            obj.put("endTime", endTime);
            obj.put("sleepEnable", sleepEnable);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
