/*
 * Carries a device's settings list with its imei, lut and user name.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.WearerPara;

import java.util.List;

/**
 * 功能描述：手表设置参数列表响应实体类
 */
public class WearerParaQueryResponseData extends JSONResponseData {
    public String imei;
    public String lut;
    public String userName;
    public List<WearerPara> sets;
}
