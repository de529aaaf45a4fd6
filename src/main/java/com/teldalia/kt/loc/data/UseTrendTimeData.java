/*
 * Pairs one category code with its total duration, both plain ints set once by the constructor.
 */
package com.teldalia.kt.loc.data;

/**
 * Total use time of one app category.
 */
public class UseTrendTimeData {
    public int duration;
    public int app_type;

    public UseTrendTimeData(int duration, int app_type) {
        this.duration = duration;
        this.app_type = app_type;
    }
}
