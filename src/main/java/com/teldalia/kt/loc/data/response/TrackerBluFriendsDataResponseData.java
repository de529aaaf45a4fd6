/*
 * Carries one device's friend list with its imei and lut.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.TrackerBluFriendsData;

import java.util.List;

/**
 * 功能描述：设备数据响应实体类
 */
public class TrackerBluFriendsDataResponseData extends JSONResponseData{
    public String imei;
    public List<TrackerBluFriendsData> friends;
    public String lut;

    /**
     * Takes its arguments as imei, lut, friends, which differs from the field order. Since imei
     * and lut are both Strings, passing them swapped still compiles.
     */
    public TrackerBluFriendsDataResponseData(String imei, String lut, List<TrackerBluFriendsData> friends) {
        this.imei = imei;
        this.friends = friends;
        this.lut = lut;
    }
}
