/*
 * String helpers for compact timestamps: the difference in milliseconds between two yyMMddHHmmss
 * values, and fixed-position slices that reformat a timestamp without parsing it.
 */
package com.teldalia.kt.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。位置时间为 yyMMddHHmmss 格式，如 "240305143000"。
 */
public class DateUtil {

    private static final String LOC_TIME_FORMAT = "yyMMddHHmmss";

    /**
     * Milliseconds from fromTime to time, both in yyMMddHHmmss; 0 when either cannot be parsed.
     */
    public static long calculateDate(String time, String fromTime) {
        try {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe;
            // Locale.US keeps the digits ASCII.
            SimpleDateFormat format = new SimpleDateFormat(LOC_TIME_FORMAT, Locale.US);
            Date date = format.parse(time);
            Date from = format.parse(fromTime);
            // For example, "240305143000" from "240305140000" gives 1800000, which is 30 minutes.
            // The result is negative when time is earlier than fromTime.
            return date.getTime() - from.getTime();
        } catch (ParseException e) {
            return 0;
        } catch (NullPointerException e) {
            // Reached when either argument is null, so a null argument also gives 0.
            return 0;
        }
    }

    /**
     * "HH:mm" of a yyMMddHHmmss time, e.g. "240305143000" gives "14:30".
     */
    public static String formate24HourbySubstring(String time) {
        if (time == null || time.length() < 10) {
            return "";
        }
        return time.substring(6, 8) + ":" + time.substring(8, 10);
    }

    /**
     * History query time (yyyyMMdd000000) of the day of a yyyyMMdd... time.
     */
    public static String formateLastLocationTime2HistoryTime(String time) {
        if (time == null || time.length() < 8) {
            return "";
        }
        // Keeps the first 8 characters: "20240305143000" becomes "20240305000000". The input must
        // therefore start with a four-digit year, or hour digits end up in the day.
        return time.substring(0, 8) + "000000";
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getTodayDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
