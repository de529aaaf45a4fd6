/*
 * Wraps a list of tracker location records together with a count.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.TrackerLocData;

import java.util.List;

/**
 * 功能描述：设备位置数据响应实体类
 */
public class TrackerLocDataResponseData extends JSONResponseData{
    public int count;
    public List<TrackerLocData> list;

    /**
     * Sets only list, so count stays 0 until it is assigned.
     */
    public TrackerLocDataResponseData(List<TrackerLocData> list) {
        this.list = list;
    }
}
