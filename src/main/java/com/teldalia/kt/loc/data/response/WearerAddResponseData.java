/*
 * Wraps the wearer record returned after a watch profile is added.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.Wearer;

/**
 * 功能描述：添加手表资料响应实体类
 */
public class WearerAddResponseData extends JSONResponseData {
    public Wearer wearer;
}
