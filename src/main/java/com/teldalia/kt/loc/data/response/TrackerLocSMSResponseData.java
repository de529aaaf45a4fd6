/*
 * Carries the location mode a device was set to, SMS or cloud, together with its imei.
 */
package com.teldalia.kt.loc.data.response;

/**
 * 功能描述：设置设备定位方式（短信、云端）响应实体类
 */
public class TrackerLocSMSResponseData extends JSONResponseData{
    public String sms_location;
    public String imei;

    /**
     * Takes imei first, then sms_location. Both are Strings, so a swap compiles.
     */
    public TrackerLocSMSResponseData(String imei, String sms_location) {
        this.imei = imei;
        this.sms_location = sms_location;
    }
}
