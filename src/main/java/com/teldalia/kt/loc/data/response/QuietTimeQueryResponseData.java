/*
 * Carries a device's quiet time list with the user ID and name, imei and lut, along with the
 * inherited status fields.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.QuietTime;

import java.util.List;

/**
 * 功能描述：获取手表免打扰时间列表返回实体类
 */
public class QuietTimeQueryResponseData extends JSONResponseData {
    public String userId;
    public String userName;
    public String imei;
    public String lut;
    public List<QuietTime> mrs;
}
