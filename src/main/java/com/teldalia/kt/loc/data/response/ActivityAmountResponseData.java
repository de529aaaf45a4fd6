/*
 * Carries a list of activity step records along with the inherited status, error and msg fields.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.ActivityData;

import java.util.List;

/**
 * 功能描述：活动计步响应实体类
 */
public class ActivityAmountResponseData extends JSONResponseData {
    public List<ActivityData> activitys;
}
