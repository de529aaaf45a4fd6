/*
 * Asks the server to turn real-time locating on or off for one tracker, sending swich as the
 * locate value.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

public class TrackerRealTimePosReq extends Packet {
    public static final String CMD = "SET_LOCATE_ACTION";
    private int swich;
    private String imei;

    public TrackerRealTimePosReq() {
        super(SocketConstant.TRACKER_REAL_TIME_POS, CMD);
    }

    public TrackerRealTimePosReq(String imei, int swich) {
        super(SocketConstant.TRACKER_REAL_TIME_POS, CMD);
        this.swich = swich;
        this.imei = imei;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // The leading field is the inherited id field rather than a Utils.getDalayTimeId value,
        // and %d writes swich as a bare JSON number.
        return String.format("&%s&{\"locate\":%d,\"imei\":\"%s\"}", id, swich,imei);
    }
}
