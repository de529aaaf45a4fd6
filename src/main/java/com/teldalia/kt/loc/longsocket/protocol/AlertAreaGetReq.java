package com.teldalia.kt.loc.longsocket.protocol;

public class AlertAreaGetReq extends Packet {

    public static final String CMD = "G_ALERT_AREA";

    private long wearID;
    private String areaID;

    public AlertAreaGetReq() {
        super(9025, CMD);
    }

    public AlertAreaGetReq(String areaID) {
        super(9025, CMD);
        this.areaID = areaID;
    }

    @Override

    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // areaID must be a numeric string; otherwise Long.valueOf throws NumberFormatException.
        return String.format("&%s&%s", 9025, Long.valueOf(areaID));
    }

}
