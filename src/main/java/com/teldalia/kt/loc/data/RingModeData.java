/*
 * Holds one device's ringing and connect_mode values with who last updated them and when.
 */
package com.teldalia.kt.loc.data;

public class RingModeData {
    public long id;
    public String imei;
    public String lastUpdatedBy;
    public String lastUpdatedTime;
    public int ringing;
    public int connect_mode;

}
