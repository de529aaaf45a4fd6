/*
 * Builds the request for one alert area, sent as the id SOCKET_GET_ALERT_AREA_ID followed by the
 * area ID.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

public class AlertAreaGetReq extends Packet {

    public static final String CMD = "G_ALERT_AREA";

    private long wearID;
    private String areaID;

    public AlertAreaGetReq() {
        super(SocketConstant.SOCKET_GET_ALERT_AREA_ID, CMD);
    }

    public AlertAreaGetReq(String areaID) {
        super(SocketConstant.SOCKET_GET_ALERT_AREA_ID, CMD);
        this.areaID = areaID;
    }

    @Override

    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // Long.valueOf requires decimal text: a null or non-numeric areaID throws
        // NumberFormatException here, and "0042" is sent as 42.
        return String.format("&%s&%s", SocketConstant.SOCKET_GET_ALERT_AREA_ID, Long.valueOf(areaID));
    }

}
