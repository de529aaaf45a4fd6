/*
 * Builds the request for a tracker's Wi-Fi data, sending the request id followed by a JSON object
 * with the device imei and an mt field.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

public class TrackerWifiGetReq extends Packet {
    public final static String CMD = "G_TRACKER_WIFI";
    private String imei;
    /**
     * The value already holds its own quotes, so it lands in the JSON as the string "4", giving
     * for example {"imei":"X","mt":"4"}.
     */
    private String mt = "\"4\"";

    public TrackerWifiGetReq() {
        super(SocketConstant.SOCKET_GET_TRACKER_WIFI_ID, CMD);
    }

    public TrackerWifiGetReq(String imei) {
        super(SocketConstant.SOCKET_GET_TRACKER_WIFI_ID, CMD);
        this.imei = imei;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        return String.format("&%s&{\"imei\":\"%s\",\"mt\":%s}", SocketConstant.SOCKET_GET_TRACKER_WIFI_ID, imei, mt);
    }
}
