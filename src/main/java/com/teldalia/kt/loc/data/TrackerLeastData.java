/*
 * Carries the newest report of one watch, built either from the full report fields or from just a
 * location, an imei and a time. The full constructor takes time from loc.createTime, so time stays
 * null when loc is null. The short constructor takes time directly and leaves the numeric fields
 * at 0.
 */
package com.teldalia.kt.loc.data;

import java.util.List;

/**
 * The latest data reported by a watch: location, power, signal and the WiFi seen.
 * time is yyMMddHHmmss; lon, lat and t are the short form of the all-watches location list.
 */
public class TrackerLeastData {
    public String locationId;
    public String trkDataID;
    public String imei;
    public String time;
    public LocTypeData loc;
    public List<WiFiData> wifis;
    public int hitValue;
    public int beltValue;
    public int power;
    public int step;
    public int signal;
    /**
     * No constructor sets lon, lat or t; they stay 0.0 and null unless assigned directly.
     */
    public double lon, lat;
    public String t;

    public TrackerLeastData(String locationId, String trkDataID, int hitValue, int beltValue, int power, int step,
                            String imei, int signal, LocTypeData loc, List<WiFiData> wifis) {
        this.locationId = locationId;
        this.trkDataID = trkDataID;
        this.hitValue = hitValue;
        this.beltValue = beltValue;
        this.power = power;
        this.step = step;
        this.imei = imei;
        this.signal = signal;
        this.loc = loc;
        this.wifis = wifis;
        if (loc != null) {
            this.time = loc.createTime;
        }
    }

    public TrackerLeastData(LocTypeData loc, String imei, String time) {
        this.loc = loc;
        this.imei = imei;
        this.time = time;
    }

    public int getSignal() {
        return signal;
    }
}
