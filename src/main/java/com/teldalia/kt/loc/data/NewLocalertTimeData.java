/*
 * Holds one alert time range for a watch as public fields. The two constructors differ only in id:
 * one for a range already stored, which has an id, and one for a new range before it has one.
 * order and lastUpdatedTime are set by neither constructor.
 */
package com.teldalia.kt.loc.data;

/**
 * One time range of the school/home location alert of a watch.
 * type: 1 inschoolam，2 inschoolpm，3 inhome，4 noonbreak; weekType holds one flag per day;
 * enabled switches the range, eachEnabled the alert as a whole.
 */
public class NewLocalertTimeData {
    public String id;
    public int order;
    public String name;
    public String imei;
    public String wearerId;
    public int type;
    public int enabled;
    public int eachEnabled;
    public String weekType;
    public String startTime;
    public String endTime;
    public String lastUpdatedTime;

    public NewLocalertTimeData(String id, String name, String imei, String wearerId, int type, int enabled,
                               int eachEnabled, String weekType, String startTime, String endTime) {
        // Delegates so both constructors fill the same fields; id is the only addition.
        this(name, imei, wearerId, type, enabled, eachEnabled, weekType, startTime, endTime);
        this.id = id;
    }

    /**
     * id stays null for a range that is not yet saved.
     */
    public NewLocalertTimeData(String name, String imei, String wearerId, int type, int enabled,
                               int eachEnabled, String weekType, String startTime, String endTime) {
        this.name = name;
        this.imei = imei;
        this.wearerId = wearerId;
        this.type = type;
        this.enabled = enabled;
        this.eachEnabled = eachEnabled;
        this.weekType = weekType;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
