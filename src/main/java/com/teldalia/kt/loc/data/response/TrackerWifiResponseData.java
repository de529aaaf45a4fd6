/*
 * Carries the Wi-Fi signals sent for a position lookup, the positions returned and a resolved lat
 * and lon.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.WiFiData;

import java.util.List;

/**
 * 功能描述：对wifi取位置响应实体类
 */
public class TrackerWifiResponseData extends JSONResponseData{

    public List<WiFiData> wifis;//输入的Wi-Fi信号
    public List<WiFiData> wifiLocs;//返回的Wi-Fi信号的位置
    public String imei;
    /**
     * This is a boxed Double and may be null. Unboxing a null into a double throws
     * NullPointerException.
     */
    public Double lat;
    public Double lon;
}
