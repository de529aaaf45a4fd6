/*
 * Builds the request that asks the server for the quiet-time ranges of one terminal, named by its
 * imei, under code 9008.
 */
package com.teldalia.kt.loc.longsocket.protocol;

public class TrackerForbidTimeQueryReq extends com.teldalia.kt.loc.longsocket.protocol.Packet {
    public static final String CMD = "Q_FORBID_RANGE";
    private String imei;

    public TrackerForbidTimeQueryReq() {
        super(9008, "Q_FORBID_RANGE");
    }

    /**
     * 构造函数
     * @param imei 查询安静时间的终端imei
     */
    public TrackerForbidTimeQueryReq(String imei) {
        super(9008, "Q_FORBID_RANGE");
        this.imei = imei;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // Yields an ampersand, the code 9008, another ampersand, then a JSON object with the imei
        // alone; a null imei is printed as the text null inside the quotes.
        return String.format("&%s&{\"imei\":\"%s\"}", "9008", imei);
    }
}
