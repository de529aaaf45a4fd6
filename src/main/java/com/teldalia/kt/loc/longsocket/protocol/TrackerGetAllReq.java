package com.teldalia.kt.loc.longsocket.protocol;

public class TrackerGetAllReq extends Packet {

    public static final String CMD = "Q_TLL";

    public TrackerGetAllReq() {
        super(9041, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // Sends only the code 9041 with no arguments.
        return String.format("&%s", "9041");
    }
}
