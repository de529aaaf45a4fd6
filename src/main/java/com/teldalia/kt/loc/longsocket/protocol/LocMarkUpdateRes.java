/*
 * Decodes the server's reply to a location mark or location alert update and turns it into an app
 * broadcast. decodeArgs fills status, the echoed ID and an optional message, and respond picks the
 * broadcast action from that ID.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.response.JSONResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;

public class LocMarkUpdateRes extends Packet {
    public static final String CMD = "R_U_LOC_MARK";

    private String jsonID;
    private String msg;
    private JSONResponseData para;

    public LocMarkUpdateRes() {
        super(SocketConstant.SOCKET_UPDATE_LOC_MARK_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int index, int total) {
        super.decodeArgs(args, index, total);
        int i = index;
        // Too few arguments throw inside this try and are only logged, which leaves the later
        // fields unset.
        try {
            status = args[i++];
            jsonID = args[i++];
            // A status of "0" carries no message argument, so msg becomes empty; any other status
            // reads one more argument.
            if (status.equals("0")) {
                msg = "";
            } else {
                msg = args[i++];
            }
        } catch (Exception e) {
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager core) {
        // An ID that matches neither constant sends no broadcast but still falls through to the
        // base respond.
        if (Integer.parseInt(jsonID) == SocketConstant.SOCKET_UPDATE_LOC_MARK_ID) {
            SendBroadcasts.sendBoastcasts("com.teldalia.kt.locmarkupdate", SocketManager.context, status, msg);
        } else if (Integer.parseInt(jsonID) == SocketConstant.SOCKET_UPDATE_LOCATIONALERT_ID) {
            SendBroadcasts.sendBoastcasts("com.teldalia.kt.localertupdate", SocketManager.context, status, msg);
        }
        return super.respond(core);
    }

}
