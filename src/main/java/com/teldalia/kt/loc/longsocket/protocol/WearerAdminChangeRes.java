/*
 * Decodes the reply to an admin handover into status and msg, then passes both on as the
 * com.teldalia.kt.weareradminchange broadcast. decodeArgs must fill the fields before respond
 * sends them.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * Reply to handing the admin role to another member.
 */
public class WearerAdminChangeRes extends Packet {
    public static final String CMD = "R_WEARER_CHANGE_ADMIN";
    private String msg;

    public WearerAdminChangeRes() {
        super(CMD);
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
        // With fewer than three fields msg becomes empty, not null. For example, the fields 0 and
        // an id give status 0 and msg "".
        msg = offset + 2 < limit ? args[offset + 2] : "";
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        // When the reply had no fields at all, status is null here and listeners receive it as
        // null.
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.weareradminchange", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
