/*
 * Builds the argument-free request for the latest location of every wearer.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

public class TrackerGetAllReq extends Packet {

    public static final String CMD = "Q_TLL";

    public TrackerGetAllReq() {
        super(SocketConstant.SOCKET_GET_ALL_WEARER_LOC_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // Only the ampersand and code 9041 are sent; no imei is needed.
        return String.format("&%s", "9041");
    }
}
