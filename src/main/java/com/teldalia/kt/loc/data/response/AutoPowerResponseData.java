/*
 * Holds a device's scheduled power-on and power-off settings, with setters named differently from
 * the fields they write.
 */
package com.teldalia.kt.loc.data.response;

public class AutoPowerResponseData extends JSONResponseData {
    public String imei;
    public String week;
    public String bootTime;
    public String shutdownTime;
    public int enable;

    /**
     * setStartTime, setWeekTime and setStopTime store into bootTime, week and shutdownTime, so
     * searching by field name will not find these writes.
     */
    public void setStartTime(String startTime) {
        bootTime = startTime;
    }

    public void setWeekTime(String weekTime) {
        week = weekTime;
    }

    public void setStopTime(String stopTime) {
        shutdownTime = stopTime;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
