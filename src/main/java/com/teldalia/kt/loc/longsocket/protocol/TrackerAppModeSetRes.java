/*
 * Handles the R_M_SET_MODE reply: it takes the status and an optional message from the split
 * fields and broadcasts them on com.teldalia.kt.tappmodeset.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

public class TrackerAppModeSetRes extends Packet {
    public static final String CMD = "R_M_SET_MODE";
    private String msg;

    public TrackerAppModeSetRes() {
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
        // The message sits two slots after the status, past the skipped field. When the array ends
        // before it, msg becomes "", so the broadcast gets an empty string rather than null.
        if (dataArray.length > field) {
            msg = dataArray[field++];
        } else {
            msg = "";
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.tappmodeset",
                SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
