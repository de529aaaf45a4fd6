package com.teldalia.kt.loc.longsocket.protocol;

public class QuietTimeQueryReq extends Packet {
    public static final String CMD = "Q_MUTE_RANGE";

    /**AgrsData Encode Data**/
    private String imei;


    public QuietTimeQueryReq() {
        super(9008, CMD);
    }

    public QuietTimeQueryReq(String imei) {
        super(9008, CMD);
        this.imei = imei;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        return String.format("&%s&{\"imei\":\"%s\"}", 9008, imei);
    }


}
