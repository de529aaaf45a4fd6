/*
 * Reset command for a single tracker, sent as the message id and the imei after the command.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

public class RestSetReq extends Packet{

    public static final String CMD = "RESET_TRACKER";

    private String imei;

    @Override
    protected Packet dup() {
        return this;
    }

    public RestSetReq(){ super(SocketConstant.SOCKET_RESET_TRACKER, CMD);}

    public RestSetReq(String imei){ super(SocketConstant.SOCKET_RESET_TRACKER, CMD); this.imei = imei;}

    @Override
    protected String encodeArgs() {
        // Formats as "&<id>&<imei>"; with the no-argument constructor the imei part is the text
        // null.
        return String.format("&%s&%s", SocketConstant.SOCKET_RESET_TRACKER, imei);
    }
}
