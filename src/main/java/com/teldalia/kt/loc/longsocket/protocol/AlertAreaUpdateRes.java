/*
 * Decodes the server's reply to updating a safety area into a status and an optional message, and
 * rebroadcasts both to the app without touching any cached area data.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * Reply to a safety area update.
 */
public class AlertAreaUpdateRes extends Packet {
    public static final String CMD = "R_U_ALERT_AREA";
    private String msg;

    public AlertAreaUpdateRes() {
        super(SocketConstant.SOCKET_UPDATE_ALERT_AREA_ID, CMD);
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
        // When only the status and id are present, msg becomes "" rather than null; with no fields
        // at all, status is null and is broadcast that way.
        msg = offset + 2 < limit ? args[offset + 2] : "";
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.alertareaupdate", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
