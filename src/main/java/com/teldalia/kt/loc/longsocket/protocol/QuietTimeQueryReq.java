/*
 * Asks for one device's quiet-time ranges; the arguments carry the message id and a JSON object
 * holding the imei.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

public class QuietTimeQueryReq extends Packet {
    public static final String CMD = "Q_MUTE_RANGE";

    /**AgrsData Encode Data**/
    private String imei;


    public QuietTimeQueryReq() {
        super(SocketConstant.SOCKET_QUERY_QUIET_TIME_ID, CMD);
    }

    public QuietTimeQueryReq(String imei) {
        super(SocketConstant.SOCKET_QUERY_QUIET_TIME_ID, CMD);
        this.imei = imei;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // An imei of 123 gives "&<id>&{"imei":"123"}". The imei is inserted as is, so it must not
        // contain quotes, and the no-argument constructor yields the text null.
        return String.format("&%s&{\"imei\":\"%s\"}", SocketConstant.SOCKET_QUERY_QUIET_TIME_ID, imei);
    }


}
