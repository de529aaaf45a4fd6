package com.teldalia.kt.loc.data;

/**
 * The data of QuietTime. The range is a string of 8 characters:
 * the first 4 are the start time and the last 4 the end time,<br>
 * such as 00000600, means the start time is 00:00 and the end time is 06:00.
 */
public class QuietTime implements Comparable<QuietTime> {
    /**
     * compareTo orders by no in descending order.
     */
    public int no = 0;
    public boolean enabled = false;

    public String range = "00010600";
    public String week = "1111111";

    public QuietTime() {
    }

    /**
     * range is bg followed by end, so each should be 4 characters, such as "0000" + "0600" giving
     * "00000600".
     */
    public QuietTime(int no, int enable, String bg, String end) {
        this.no = no;
        this.enabled = enable == 1;
        this.range = bg + end;
    }

    /**
     * Instantiates a new quiet time.
     */
    public QuietTime(int no, int enable, String bg, String end, String week) {
        this.no = no;
        this.enabled = enable == 1;
        this.range = bg + end;
        this.week = week;
    }

    /**
     * Throws StringIndexOutOfBoundsException if range is shorter than 4 characters.
     */
    public String getMuteBg() {
        return range.substring(0, 4);
    }

    /**
     * Needs range of at least 8 characters.
     */
    public String getMuteEd() {

        return range.substring(4, 8);
    }

    /**
     * Returns 1 or 0 to match the int flag the constructors accept.
     */
    public int isEnabled() {
        return enabled ? 1 : 0;
    }

    @Override
    public int compareTo(QuietTime other) {
        // Subtraction gives descending order, such as other.no 3 minus no 1 giving 2, placing this
        // after other; very large differences could overflow int.
        return other.no - no;
    }
}
