/*
 * Holds one watch setting or event; the two constructors differ only in whether they set imei.
 */
package com.teldalia.kt.loc.data;

/**
 * One setting (key/value) of a watch; enabled is -1 when the setting has no switch.
 * Events of a watch use the same shape with event and time.
 */
public class WearerPara {
    public String imei;
    public String key;
    public String value;
    public int enabled;
    public String event;
    public String time;

    /**
     * Leaves imei, event and time null.
     */
    public WearerPara(String key, String value, int enabled) {
        this.key = key;
        this.value = value;
        this.enabled = enabled;
    }

    public WearerPara(String imei, String key, String value, int enabled) {
        this.imei = imei;
        this.key = key;
        this.value = value;
        this.enabled = enabled;
    }
}
