/*
 * Keep-alive request with empty command and arguments, so under 1.0.2 encode writes only the title
 * and a zero length.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

public class PingReq extends Packet {

    public static final String CMD = "";

    public PingReq() {
        super(SocketConstant.SOCKET_PING_ID,CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

}
