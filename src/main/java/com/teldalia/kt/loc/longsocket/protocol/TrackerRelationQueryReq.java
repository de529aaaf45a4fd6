package com.teldalia.kt.loc.longsocket.protocol;

/**
 * Asks the server for the tracker's relation info by imei.
 */
public class TrackerRelationQueryReq extends Packet {
    public static final String CMD = "G_TRACKER_INFO";
    private String imei;

    @Override
    protected Packet dup() {
        return this;
    }

    public TrackerRelationQueryReq() {
        super(9066, CMD);
    }

    public TrackerRelationQueryReq(String imei) {
        super(9066, CMD);
        this.imei = imei;
    }

    @Override
    protected String encodeArgs() {
        // The fixed code 9066 sits where other requests put a generated id.
        return String.format("&%s&%s", 9066, imei);
    }
}
