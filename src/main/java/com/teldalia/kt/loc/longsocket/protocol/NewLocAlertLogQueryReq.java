package com.teldalia.kt.loc.longsocket.protocol;

public class NewLocAlertLogQueryReq extends Packet {
    public static final String CMD = "Q_ALERT_PUSH_HIS";

    private String imei;

    public NewLocAlertLogQueryReq() {
        super(9082, CMD);
    }

    public NewLocAlertLogQueryReq(String imei) {
        super(9082, CMD);
        this.imei = imei;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // Always asks for type 0; the IMEI is inserted unescaped, so a null IMEI is sent as the
        // text null in quotes.
        return String.format("&%s&%s", 9082, "{\"imei\":\"" + imei + "\", \"type\":" + "0" + "}");
    }

}
