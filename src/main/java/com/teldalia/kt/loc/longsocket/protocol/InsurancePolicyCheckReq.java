/*
 * Builds the insurance policy query for one device, identified by IMEI.
 */
package com.teldalia.kt.loc.longsocket.protocol;

/**
 * 设备保单信息查询   请求包 {"imei":"...", "province":"", "city":""}
 *
 */
public class InsurancePolicyCheckReq extends Packet {
    public static final String CMD = "CHECK_INSURANCE_INFO";
    private String imei;

    public InsurancePolicyCheckReq() {
        super(9035, CMD);
    }

    public InsurancePolicyCheckReq(String imei) {
        super(9035, CMD);
        this.imei = imei;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    /**
     * 9035 is repeated as the first argument and province and city are always empty, so IMEI "A"
     * gives &9035&{"imei":"A","province":"","city":""}.
     */
    @Override
    protected String encodeArgs() {
        return String.format("&%s&{\"imei\":\"%s\",\"province\":\"%s\",\"city\":\"%s\"}", 9035, imei,"","");
    }
}
