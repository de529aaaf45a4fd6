/*
 * Holds the use totals of one app, set once through the constructor; app_type is the code of the
 * category the app belongs to.
 */
package com.teldalia.kt.loc.data;

/**
 * Use of one app within a category over some days: total duration and number of uses.
 */
public class UseTrendAppData {
    public String app_name;
    public int app_type;
    public int app_duration;
    public int app_count;

    public UseTrendAppData(String app_name, int app_type, int app_duration, int app_count) {
        this.app_name = app_name;
        this.app_type = app_type;
        this.app_duration = app_duration;
        this.app_count = app_count;
    }
}
