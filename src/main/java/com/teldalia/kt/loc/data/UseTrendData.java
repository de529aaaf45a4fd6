/*
 * Holds one day's use totals for one category.
 */
package com.teldalia.kt.loc.data;

/**
 * Use of the watch apps on one day (app_date yyyy-MM-dd): total time and number of uses.
 */
public class UseTrendData {
    public String app_date;
    public int app_type;
    public double total_time;
    public int total_count;

    /**
     * total_time arrives as an int and widens to the double field, so this constructor never sets
     * a fraction.
     */
    public UseTrendData(String app_date, int app_type, int total_time, int total_count) {
        this.app_date = app_date;
        this.app_type = app_type;
        this.total_time = total_time;
        this.total_count = total_count;
    }
}
