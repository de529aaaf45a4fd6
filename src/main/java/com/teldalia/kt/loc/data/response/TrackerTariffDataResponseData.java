/*
 * Records the result of choosing a data plan type for a device, with its time and serial code.
 */
package com.teldalia.kt.loc.data.response;

/**
 * 功能描述：设置流量类型响应实体类
 */
public class TrackerTariffDataResponseData extends JSONResponseData{
    public String imei;
    public String currentTime;
    public String selType;
    public String cwtSerialCode;
    public String result;

    /**
     * Takes five String arguments in the order imei, selType, result, currentTime, cwtSerialCode,
     * which differs from the field order. Any swap of these arguments compiles without error.
     */
    public TrackerTariffDataResponseData(String imei, String selType, String result, String currentTime,String cwtSerialCode) {
        this.imei = imei;
        this.selType = selType;
        this.result = result;
        this.currentTime = currentTime;
        this.cwtSerialCode = cwtSerialCode;
    }
}
