/*
 * Carries a device's list of wishes together with the image server URL.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.WishesData;

import java.util.List;

/**
 * 功能描述：设备告白响应实体类
 */
public class TrackerWishesResponseData extends JSONResponseData {
    public String imageServerUrl;
    public List<WishesData> list;
}
