/*
 * Handles the P_FN_EX push. It stores the pushed family numbers through
 * NewFamilyNumbersQueryRes.saveFamilyNumbers, then broadcasts the raw JSON under the
 * newfamilynumberpush action.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * 推送新亲情号码: the same JSON as the R_Q_FN_EX reply, as the only field.
 */
public class NewFamilyNumbersPush extends Packet {
    public static final String CMD = "P_FN_EX";
    private String msg;

    public NewFamilyNumbersPush() {
        super(SocketConstant.SOCKET_PUSH_NEWFAMILYNUMBER_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        // The push has no status or id fields, so its JSON is read from args[offset].
        msg = offset < limit ? args[offset] : "";
        status = "0";
        // This runs during decode, before respond, so the map is updated before the broadcast goes
        // out; an empty msg parses to null and stores nothing.
        NewFamilyNumbersQueryRes.saveFamilyNumbers(msg);
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.newfamilynumberpush", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
