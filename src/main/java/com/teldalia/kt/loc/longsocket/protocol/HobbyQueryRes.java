/*
 * Decodes the R_QUERY_X2_GOOD_HABIT reply and passes the status and the reminder JSON, unparsed,
 * to SendBroadcasts under the x2hobbyquery action.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * Reply to QUERY_X2_GOOD_HABIT: status, the echoed id, then the reminders as a JSON array, passed
 * on as the message.
 */
public class HobbyQueryRes extends Packet {
    public static final String CMD = "R_QUERY_X2_GOOD_HABIT";
    private String msg;

    public HobbyQueryRes() {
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
        // Nothing is parsed or stored here. For example, args {"0","9","[]"} from offset 0 sends
        // status "0" and msg "[]".
        msg = offset + 2 < limit ? args[offset + 2] : "";
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.x2hobbyquery", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
