package com.teldalia.kt.loc.longsocket.protocol;

public class TrackerWifiGetReq extends Packet {
    public final static String CMD = "G_TRACKER_WIFI";
    private String imei;
    /**
     * The value is kept already quoted, so it goes into the JSON as the string "4".
     */
    private String mt = "\"4\"";

    public TrackerWifiGetReq() {
        super(9037, CMD);
    }

    public TrackerWifiGetReq(String imei) {
        super(9037, CMD);
        this.imei = imei;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        return String.format("&%s&{\"imei\":\"%s\",\"mt\":%s}", 9037, imei, mt);
    }
}
