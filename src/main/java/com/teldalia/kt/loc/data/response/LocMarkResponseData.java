/*
 * Carries the list of location marks fetched for a map, along with the inherited status fields.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.LocationMark;

import java.util.List;

/**
 * 功能描述：拉取地图标注响应实体类
 */

public class LocMarkResponseData extends JSONResponseData {
    public List<LocationMark> locationMarks;
}
