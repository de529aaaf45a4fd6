/*
 * Carries the list of alert areas for one wearer, identified by wearID, along with the inherited
 * status fields.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.AlertArea;

import java.util.List;

/**
 * 功能描述：安全区域响应实体类
 */
public class AlertAreaResponseData extends JSONResponseData {
    public List<AlertArea> alertAreas;
    public String wearID;
}
