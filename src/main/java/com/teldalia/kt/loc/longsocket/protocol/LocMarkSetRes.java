/*
 * Decodes the R_C_LOC_MARK reply and picks the broadcast action from the echoed request id, since
 * the same reply command answers more than one request.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * Reply to C_LOC_MARK. The command serves two requests, told apart by the echoed id: 9029 for a
 * location mark, 9055 for a location alert.
 */
public class LocMarkSetRes extends Packet {
    public static final String CMD = "R_C_LOC_MARK";

    private String jsonID;
    private String msg;

    public LocMarkSetRes() {
        super(SocketConstant.SOCKET_CREATE_LOC_MARK_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        // Fields: status, the request id (9029 or 9055), then a message when there is one.
        status = offset < limit ? args[offset] : null;
        // Unlike the other replies, this one keeps the second field; it is an empty string when
        // the reply ends after the status.
        jsonID = offset + 1 < limit ? args[offset + 1] : "";
        msg = offset + 2 < limit ? args[offset + 2] : "";
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        // Only an exact "9055" goes to the localertset action; any other id, including an empty
        // one, falls to locmarkset, so "9029" gives locmarkset.
        if ("9055".equals(jsonID)) {
            SendBroadcasts.sendBoastcasts("com.teldalia.kt.localertset", SocketManager.context, status, msg);
        } else {
            SendBroadcasts.sendBoastcasts("com.teldalia.kt.locmarkset", SocketManager.context, status, msg);
        }
        return super.respond(socketManager);
    }
}
