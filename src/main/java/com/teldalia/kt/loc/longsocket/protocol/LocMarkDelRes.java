/*
 * Decodes the R_D_LOC_MARK reply to deleting location marks and sends status and message on under
 * the locmarkdel action.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * Reply to deleting location marks.
 */
public class LocMarkDelRes extends Packet {
    public static final String CMD = "R_D_LOC_MARK";
    private String msg;

    public LocMarkDelRes() {
        super(SocketConstant.SOCKET_DEL_LOC_MARK_ID, CMD);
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
        // msg is an empty string rather than null when the reply stops before its third field.
        msg = offset + 2 < limit ? args[offset + 2] : "";
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        // No stored marks are removed here; any cached copy stays as it was, and only the
        // broadcast reports the result.
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.locmarkdel", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
