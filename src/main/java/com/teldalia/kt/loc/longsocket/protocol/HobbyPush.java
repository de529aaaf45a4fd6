/*
 * Handles the P_X2_APP_GOOD_HABIT push and forwards its JSON to SendBroadcasts under the
 * x2hobbypush action.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * Push of the good-habit reminders changed on an X2 watch: the JSON array as the only field,
 * passed on as the message.
 */
public class HobbyPush extends Packet {
    public static final String CMD = "P_X2_APP_GOOD_HABIT";
    private String msg;

    public HobbyPush() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        // A push has no status field, so the payload sits at args[offset] rather than offset + 2
        // as in the replies.
        msg = offset < limit ? args[offset] : "";
        // Always "0": the push carries no status, so receivers get the same value a successful
        // reply has.
        status = "0";
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.x2hobbypush", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
