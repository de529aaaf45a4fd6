/*
 * Holds a watch's location mode and sleep period, read from a JSON object by getInstance; the
 * getters expose the fields of the plain form.
 */
package com.teldalia.kt.loc.data;

import org.json.JSONObject;

import java.util.List;

/**
 * Location mode of a watch: mode, interval (seconds) and the sleep period (HHmm start and end).
 * The HV form adds intervalEnabled and the periods of intervalRange.
 */
public class TrackerWorkMode {
    public String imei;
    public String mode;
    public String interval;
    public String sleepStartTime;
    public String sleepEndTime;
    public boolean sleepEnabled;
    /**
     * getInstance sets neither intervalEnabled nor intervalRange, so after it they stay false and
     * null.
     */
    public boolean intervalEnabled;
    public List<QuietTime> intervalRange;

    /**
     * Reads the plain form {"imei","mode","interval","startTime","endTime","sleepEnable"}.
     */
    public static TrackerWorkMode getInstance(JSONObject obj) {
        TrackerWorkMode workMode = new TrackerWorkMode();
        // optString with a null fallback gives null for an absent key instead of an empty string,
        // so a missing value can be told apart from a blank one.
        workMode.imei = obj.optString("imei", null);
        workMode.mode = obj.optString("mode", null);
        workMode.interval = obj.optString("interval", null);
        workMode.sleepStartTime = obj.optString("startTime", null);
        workMode.sleepEndTime = obj.optString("endTime", null);
        // An absent or non-boolean sleepEnable reads as false.
        workMode.sleepEnabled = obj.optBoolean("sleepEnable");
        return workMode;
    }

    public String getImei() {
        return imei;
    }

    public String getMode() {
        return mode;
    }

    public String getInterval() {
        return interval;
    }

    public String getStartTime() {
        return sleepStartTime;
    }

    public String getEndTime() {
        return sleepEndTime;
    }

    public boolean getSleepEnable() {
        return sleepEnabled;
    }
}
