/*
 * Holds the use-control settings of a watch, which can be copied with clone and serialized by
 * getJSONData.
 */
package com.teldalia.kt.loc.data;

import com.google.gson.Gson;

/**
 * The use-control settings of an X2 watch; each enabled_* switch is 1 when on.
 */
public class X2SettingData implements Cloneable {
    public String imei;
    public int enabled_down_app;
    public int enabled_duration_app;
    public int enabled_duration_phone;
    public int enabled_on_off;
    public int enabled_walk;
    public int enabled_dis_warn;
    public int enabled_sit_posture;
    public int template_type;
    public int phone_call_time;
    public int phone_once_time;
    public int phone_rest_time;
    public String phone_on_time;
    public String phone_off_time;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field; ints copy by value and Strings are immutable, so edits
        // to the copy never reach the original. Because the class implements Cloneable, the
        // declared exception is not thrown.
        return super.clone();
    }

    public String getJSONData() {
        return new Gson().toJson(this);
    }
}
