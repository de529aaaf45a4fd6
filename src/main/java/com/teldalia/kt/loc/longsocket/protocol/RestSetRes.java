/*
 * Handles R_RESET_TRACKER, the reply to a reset, under the SOCKET_RESET_TRACKER id. decodeArgs
 * keeps the status and message, and respond broadcasts them as com.teldalia.kt.reset.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * Reply to a factory reset of the watch.
 */
public class RestSetRes extends Packet {
    public static final String CMD = "R_RESET_TRACKER";
    private String msg;

    public RestSetRes() {
        super(SocketConstant.SOCKET_RESET_TRACKER, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        // Fields: status, the echoed order id, then a message when there is one.
        status = offset < limit ? args[offset] : null;
        // With offset 0 and limit 1 only the status is present, so status is args[0] and msg is
        // "".
        msg = offset + 2 < limit ? args[offset + 2] : "";
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.reset", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
