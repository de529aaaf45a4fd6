/*
 * Holds the notice settings of one alert, set once through the only constructor; nothing here
 * checks the deviation or the time values.
 */
package com.teldalia.kt.loc.data;

/**
 * Notice settings of a location alert; noticeTrigger holds the week days, inTime and outTime the
 * arrive and leave times, deviation the radius in meters.
 */
public class notice {
    public boolean enabled;
    public String noticeTrigger;
    public String inTime;
    public String outTime;
    public int deviation;

    public notice(boolean enabled, String noticeTrigger, String inTime, String outTime, int deviation) {
        this.enabled = enabled;
        this.noticeTrigger = noticeTrigger;
        this.inTime = inTime;
        this.outTime = outTime;
        this.deviation = deviation;
    }
}
