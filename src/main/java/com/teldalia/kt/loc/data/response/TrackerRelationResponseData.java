/*
 * Carries the user's relationship to a device owner along with the device's imei, productId, sVer
 * and mobile.
 */
package com.teldalia.kt.loc.data.response;

/**
 * 功能描述：和设备所有者的关系响应实体类
 */
public class TrackerRelationResponseData extends JSONResponseData{
    public String relationship;
    public String sVer;
    public String productId;
    public String imei;
    public String mobile;
}
