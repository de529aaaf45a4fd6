/*
 * Handles the R_M_QUERY_MODE reply. decodeArgs reads the status and an optional message from the
 * split fields, and respond broadcasts both on com.teldalia.kt.tappmodeget before deferring to
 * Packet.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

public class TrackerAppModeGetRes extends Packet {
    public static final String CMD = "R_M_QUERY_MODE";
    private String msg;

    public TrackerAppModeGetRes() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] dataArray, int field, int len) {
        super.decodeArgs(dataArray, field, len);
        status = dataArray[field++];
        // skip the following field
        field++;
        // The message sits two slots after the status; with field 2 and an array of length 4,
        // index 4 is past the end, so msg falls back to "".
        if (dataArray.length > field) {
            msg = dataArray[field++];
        } else {
            msg = "";
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.tappmodeget",
                SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
