/*
 * Wraps, for one user, a reason code, a message and a list of per-device friend responses, each
 * with its own imei, lut and friends.
 */
package com.teldalia.kt.loc.data.response;

import java.util.List;

/**
 * 功能描述：设备数据响应实体类
 */
public class TrackerBluFriendsPushDataResponseData extends JSONResponseData{
    public String userName;
    public String message;
    public List<TrackerBluFriendsDataResponseData> friends;
    public int reason;

    /**
     * Takes its arguments as userName, reason, message, friends. The two String arguments can be
     * swapped without a compile error.
     */
    public TrackerBluFriendsPushDataResponseData(String userName, int reason, String message, List<TrackerBluFriendsDataResponseData> friends) {
        this.userName =userName;
        this.message = message;
        this.friends = friends;
        this.reason = reason;
    }
}
