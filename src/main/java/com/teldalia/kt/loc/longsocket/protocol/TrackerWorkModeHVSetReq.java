/*
 * Builds the S_WORK_MODE_HV request that sets a watch's mode, interval, sleep window and interval
 * window. Every field goes into one JSON object, and the id slot comes from Utils.getDalayTimeId
 * at encoding time. The single QuietTime is wrapped in an array under intervalRange.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.QuietTime;
import com.teldalia.kt.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置手表的工作模式（高版本格式）. The keys are the ones the HV replies carry back.
 */
public class TrackerWorkModeHVSetReq extends Packet {
    public static final String CMD = "S_WORK_MODE_HV";

    private String imei;
    private String mode;
    private String interval;
    private String sleepStartTime;
    private String sleepEndTime;
    private boolean sleepEnabled;
    private boolean intervalEnabled;
    private QuietTime intervalRange;

    public TrackerWorkModeHVSetReq(String imei, String mode, String interval, String sleepStartTime,
                                   String sleepEndTime, boolean sleepEnabled, boolean intervalEnabled, QuietTime intervalRange) {
        super(CMD);
        this.imei = imei;
        this.mode = mode;
        this.interval = interval;
        this.sleepStartTime = sleepStartTime;
        this.sleepEndTime = sleepEndTime;
        this.sleepEnabled = sleepEnabled;
        this.intervalEnabled = intervalEnabled;
        this.intervalRange = intervalRange;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        JSONObject obj = new JSONObject();
        JSONArray ranges = new JSONArray();
        try {
            obj.put("imei", imei);
            obj.put("mode", mode);
            // interval is sent as the given string with no unit conversion. The query reply path
            // divides the interval by 60.
            obj.put("interval", interval);
            obj.put("sleepStartTime", sleepStartTime);
            obj.put("sleepEndTime", sleepEndTime);
            // Both switches go out as JSON booleans, not as the "1"/"0" strings stored in the
            // wearer settings.
            obj.put("sleepEnabled", sleepEnabled);
            obj.put("intervalEnabled", intervalEnabled);
            // With a null intervalRange the key is still sent, as an empty array []. Otherwise the
            // array holds exactly one object with no, enabled, range and week.
            if (intervalRange != null) {
                JSONObject range = new JSONObject();
                range.put("no", intervalRange.no);
                range.put("enabled", intervalRange.enabled);
                range.put("range", intervalRange.range);
                range.put("week", intervalRange.week);
                ranges.put(range);
            }
            obj.put("intervalRange", ranges);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
