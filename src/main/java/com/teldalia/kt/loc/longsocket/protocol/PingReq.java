package com.teldalia.kt.loc.longsocket.protocol;

public class PingReq extends Packet {

    public static final String CMD = "";

    public PingReq() {
        super(9002,CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

}
