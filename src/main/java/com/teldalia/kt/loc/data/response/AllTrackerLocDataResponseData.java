/*
 * Wraps a list of latest tracker location records. Its only constructor requires that list, so
 * Java supplies no implicit no-argument constructor.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.TrackerLeastData;

import java.util.List;

/**
 * 功能描述：定位数据响应实体类
 */
public class AllTrackerLocDataResponseData extends JSONResponseData {
    public List<TrackerLeastData> locs;

    public AllTrackerLocDataResponseData(List<TrackerLeastData> locs) {
        this.locs = locs;
    }
}
