/*
 * Holds one reminder, read only through getters; remind_time and week_type stay raw strings and
 * are not parsed in this class.
 */
package com.teldalia.kt.loc.data.response;

/**
 * One good-habit reminder of the watch; enabled is 1 when the reminder is on.
 */
public class HabitResponseData {
    private String id;
    private String habit;
    private String remind_time;
    private String week_type;
    private int enabled;

    public String getId() {
        return id;
    }

    public String getHabit() {
        return habit;
    }

    public String getRemind_time() {
        return remind_time;
    }

    public String getWeek_type() {
        return week_type;
    }

    /**
     * enabled is an int, so callers compare it with 1 rather than test it as a boolean.
     */
    public int getEnabled() {
        return enabled;
    }
}
