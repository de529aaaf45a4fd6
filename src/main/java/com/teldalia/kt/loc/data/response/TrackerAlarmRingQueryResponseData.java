/*
 * Carries a device's alarm ring list with the user ID and name, imei and lut, along with the
 * inherited status fields.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.AlarmRing;

import java.util.List;

/**
 * 功能描述：闹钟数据实体类
 */

public class TrackerAlarmRingQueryResponseData extends JSONResponseData{
    public String userId;
    public String userName;
    public String imei;
    public String lut;
    public List<AlarmRing> ars;
}
