/*
 * Describes one operation on a device or wearer, with its occurrence time, type and content, along
 * with the inherited status fields.
 */
package com.teldalia.kt.loc.data.response;

/**
 * 功能描述：操作响应实体类
 */

public class OperationResponseData extends JSONResponseData {
    public String name;
    public String imei;
    public String occurrenceTime;
    public String operation;
    public String wearerId;
    public String type;
    public String content;
}
