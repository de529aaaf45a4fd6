/*
 * Describes one device event by its name, time and value, together with the device imei.
 */
package com.teldalia.kt.loc.data.response;

/**
 * 功能描述：设备事件列表响应实体类
 */
public class TrackerEventResponseData extends JSONResponseData{
    public String imei;
    public String event;
    public String time;
    public String value;
}
