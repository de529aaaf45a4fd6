/*
 * Keep-alive reply that has no fields to read and answers with the base NULL_PACKET.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;

public class PingRes extends Packet {

    public static final String CMD = "";

    public PingRes() {
        super(SocketConstant.SOCKET_PING_ID,CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
    }


    /**
     * Delegates unchanged, returning SocketManager.NULL_PACKET just as the base does.
     */
    @Override
    public Packet respond(SocketManager socketManager) {
        return super.respond(socketManager);
    }
}
