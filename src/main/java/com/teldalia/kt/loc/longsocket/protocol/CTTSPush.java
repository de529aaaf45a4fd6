/*
 * Handles a pushed contact list: it stores the list through the same parser as the query reply and
 * broadcasts it to the app.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * Push of a changed contact list: the same JSON as the R_MG_ALL_CTTS reply, as the only field.
 */
public class CTTSPush extends Packet {
    public static final String CMD = "P_CTTS";
    private String msg;

    public CTTSPush() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        msg = offset < limit ? args[offset] : "";
        // A push carries no status field, so status is fixed to "0", the value on which
        // CTTSQueryRes also saves; an empty push reaches saveContacts as "".
        status = "0";
        CTTSQueryRes.saveContacts(msg);
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.newfamilynumberpush", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
