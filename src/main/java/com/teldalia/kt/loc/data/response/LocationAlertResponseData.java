/*
 * Carries the list of location alert settings, along with the inherited status fields.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.LocationAlertData;

import java.util.List;

/**
 * 功能描述：提醒设置属性响应类
 */
public class LocationAlertResponseData extends JSONResponseData {
    public List<LocationAlertData> localert;
}
