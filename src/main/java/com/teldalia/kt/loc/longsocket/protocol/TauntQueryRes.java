/*
 * Handles R_Q_USER_MOMENTS. decodeArgs takes the status and the third field, and respond
 * broadcasts them unparsed as com.teldalia.kt.x2tauntquery, leaving listeners to read the body.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * Reply to Q_USER_MOMENTS: status, the echoed id, then {"data":[...]}, passed on as the message.
 */
public class TauntQueryRes extends Packet {
    public static final String CMD = "R_Q_USER_MOMENTS";
    private String msg;

    public TauntQueryRes() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        status = offset < limit ? args[offset] : null;
        // msg is "" when fewer than three fields follow offset.
        msg = offset + 2 < limit ? args[offset + 2] : "";
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.x2tauntquery", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
