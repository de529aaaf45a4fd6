/*
 * Carries the step target confirmed for one wearer, along with the inherited status fields.
 */
package com.teldalia.kt.loc.data.response;

/**
 * 功能描述：活动目标设置响应实体类
 */
public class ActivityTargetResponseData extends JSONResponseData {
    public String wearerId;
    public int stepsTarget;
}
