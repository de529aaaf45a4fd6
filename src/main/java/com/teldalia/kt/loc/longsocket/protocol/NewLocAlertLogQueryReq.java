/*
 * Builds the request for a device's stored location-alert history.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

public class NewLocAlertLogQueryReq extends Packet {
    public static final String CMD = "Q_ALERT_PUSH_HIS";

    private String imei;

    public NewLocAlertLogQueryReq() {
        super(SocketConstant.SOCKET_QUERY_NEWLOCATIONALERTLOG_ID, CMD);
    }

    public NewLocAlertLogQueryReq(String imei) {
        super(SocketConstant.SOCKET_QUERY_NEWLOCATIONALERTLOG_ID, CMD);
        this.imei = imei;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // The JSON always sends type 0, and the IMEI is placed inside quotes as given, so a null
        // IMEI becomes the text null.
        return String.format("&%s&%s", SocketConstant.SOCKET_QUERY_NEWLOCATIONALERTLOG_ID, "{\"imei\":\"" + imei + "\", \"type\":" + "0" + "}");
    }

}
