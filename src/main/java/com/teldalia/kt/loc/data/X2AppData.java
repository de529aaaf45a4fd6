/*
 * Holds either one watch app or one use record in a single type, and toJson turns it into JSON
 * with Gson. The long constructor first runs the seven-argument one and then adds the usage
 * fields, so both share the basic assignments.
 */
package com.teldalia.kt.loc.data;

import com.google.gson.Gson;

/**
 * An app of an X2 watch with its settings, or one use of it (appName, duration in seconds,
 * durationCount, durationDate, startTime, endTime, place).
 */
public class X2AppData {
    public String id;
    public String imei;
    public String name;
    public String appName;
    public String packageName;
    public String url;
    public int system;
    public int appType;
    public String typeName;
    public String description;
    public int useTime;
    public int startWarn;
    public int enabledTimeLock;
    public int frozenEnabled;
    public int duration;
    public int durationCount;
    public String durationDate;
    public String durationDetail;
    public String createTime;
    public String startTime;
    public String endTime;
    public double longitude;
    public double latitude;

    /**
     * Used when fields are set one by one, as Gson can do when it reads JSON.
     */
    public X2AppData() {
    }

    public X2AppData(String imei, String name, String packageName, String url, int useTime, int duration,
                     String startTime) {
        this.imei = imei;
        this.name = name;
        this.packageName = packageName;
        this.url = url;
        this.useTime = useTime;
        this.duration = duration;
        this.startTime = startTime;
    }

    /**
     * Neither constructor sets id, appName, system, typeName, description, startWarn,
     * enabledTimeLock or frozenEnabled; those keep their defaults.
     */
    public X2AppData(String imei, String name, String packageName, String url, int useTime, int appType,
                     int duration, int durationCount, String durationDate, String durationDetail, String createTime,
                     String startTime, String endTime, double longitude, double latitude) {
        this(imei, name, packageName, url, useTime, duration, startTime);
        this.appType = appType;
        this.durationCount = durationCount;
        this.durationDate = durationDate;
        this.durationDetail = durationDetail;
        this.createTime = createTime;
        this.endTime = endTime;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * A new Gson per call serializes every field under its Java name; by default Gson skips null
     * fields, so unset Strings are left out while unset ints appear as 0.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
