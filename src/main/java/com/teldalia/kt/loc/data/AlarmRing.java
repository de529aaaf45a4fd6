/*
 * Alarm entry with a time string, a week pattern, a ring type and an on/off flag, sortable by
 * time; isEnabled and the int constructor map the flag to and from 1/0, where only 1 counts as on.
 */
package com.teldalia.kt.loc.data;

public class AlarmRing implements Comparable<AlarmRing>{
    public String time = "0001";
    public String week = "1111100";
    public int ringType = 3;
    public boolean enabled = false;

    public AlarmRing() {
    }

    public AlarmRing(String time) {
        this.time = time;
    }

    public AlarmRing(String time, int enabled, String week, int ringType) {
        this.time = time;
        this.enabled = enabled == 1;
        this.week = week;
        this.ringType = ringType;
    }

    public int isEnabled(){
        return enabled ? 1 : 0;
    }

    /**
     * Subtracts this time from the other's, so sorting puts later times first: "0900" (900) comes
     * before "0730" (730); a non-numeric time throws.
     */
    @Override
    public int compareTo(AlarmRing other) {
        return Integer.parseInt(other.time) - Integer.parseInt(time);
    }
}
