/*
 * Holds one tracker status report and decodes values stored by character position in st. Each st
 * getter checks the length first and returns 0 (null for the time) when st is too short. Otherwise
 * it parses a fixed slice with Integer.valueOf, which throws on non-digit text. getHit reports a
 * hit value only when it differs from the latest data cached in LoveSdk.
 */
package com.teldalia.kt.loc.data.response;

import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.ActivityData;
import com.teldalia.kt.loc.data.LocTypeData;
import com.teldalia.kt.loc.data.WiFiData;

import java.util.List;

/**
 * 功能描述：设备数据响应实体类
 */
public class TrackerDataResponseData extends JSONResponseData {
    public String imei;
    public String st;
    private String time;
    private int power;
    private List<WiFiData> wifis;
    public LocTypeData lct;
    public List<LocTypeData> lcts;
    public int enable_fn_wl = -1;
    public String sms_location;
    private int step;
    public String trkDataID;
    private LocTypeData loc;
    public ActivityData act;
    public String connect_mode;
    public String ring_mode;
    public String auto_type;
    public String auto_time;
    public String hit;
    public int hourTime24 = -1;


    /**
     * 取hit中“-”后的值；仅当缠绕开关开启、已有缓存数据且与缓存值不同时返回该值，否则返回-1
     */
    public int getHit() {
        // The value stays -1 for every case that is not a changed reading.
        int value = -1;
        if (hit != null && hit.length() > 0) {
            // Takes the part after the first '-', so a hit of 2-7 gives 7. Without a '-' the value
            // stays -1.
            String[] ss = hit.split("[-]");
            if (ss.length > 1) {
                value = Integer.valueOf(ss[1]);
            }
        }
        // Passes the value on only when the wrap switch is 1, the LoveSdk cache holds an entry for
        // this imei and that entry's hitValue differs. For example, 7 against a cached 3 returns
        // 7, while 7 against a cached 7 returns -1.
        if (getCillSwh() != 1 || LoveSdk.getLoveSdk().leastTrackerDataMap.get(imei) == null || LoveSdk.getLoveSdk().leastTrackerDataMap.get(imei).hitValue == value) {
            value = -1;
        }
        return value;
    }

    public String getTime() {
        if (st != null && st.length() > 12)
            return st.substring(0, 12);
        return null;
    }

    /**
     * Reads characters 12 to 14 of st, but requires at least 17 characters, so a 16-character st
     * returns 0.
     */
    public int getPower() {
        if (st != null && st.length() > 16)
            return Integer.valueOf(st.substring(12, 15));
        return 0;
    }

    // 定位间隔开关
    public int getLocIntervalSwh() {
        if (st != null && st.length() > 17)
            return Integer.valueOf(st.substring(15, 16));
        return 0;
    }

    //定位间隔值，最小为3
    public int getLocIntervalValue() {
        // Reads characters 16 and 17, so "01" becomes 3 and "05" stays 5. An st shorter than 20
        // characters returns 0.
        if (st != null && st.length() > 19) {
            int value = Integer.valueOf(st.substring(16, 18));
            if (value < 3) {
                return 3;
            }
            return value;
        }
        return 0;
    }

    //被缠绕开关
    public int getCillSwh() {
        // Reads character 18. getHit treats any value other than 1 as off.
        if (st != null && st.length() > 21)
            return Integer.valueOf(st.substring(18, 19));
        return 0;
    }

    //被缠绕级别
    public int getCillLevel() {
        if (st != null && st.length() > 21)
            return Integer.valueOf(st.substring(19, 20));
        return 0;
    }

    //脱离开关
    public int getBeltSwh() {
        // Reads character 21. None of the getters here reads character 20.
        if (st != null && st.length() > 23)
            return Integer.valueOf(st.substring(21, 22));
        return 0;
    }

    //脱离级别
    public int getBeltValue() {
        if (st != null && st.length() > 24)
            return Integer.valueOf(st.substring(22, 23));
        return 0;
    }

    /**
     * Returns 0 when lct is null or its signal is empty.
     */
    public int getSignal(){
        if(lct != null && !TextUtils.isEmpty(lct.signal))
            return Integer.valueOf(lct.signal);
        return 0;
    }
}
