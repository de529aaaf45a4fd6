/*
 * Handles the reply to a location-mark update request. decodeArgs parses the JSON token with Gson
 * and copies the status and message out of its para object. respond broadcasts them under the
 * update action before handing control to the base class.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.response.JSONResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

public class LocAlertUpdateRes extends Packet {
    public static final String CMD = "R_U_JXTX";
    private JSONResponseData para;
    private String msg;

    public LocAlertUpdateRes() {
        super(SocketConstant.SOCKET_UPDATE_LOCATIONALERT_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        Gson gson = new Gson();
        try {
            // A null para, a missing token or malformed JSON raises an exception that is caught.
            // In that case status and msg keep their earlier values and decoding still returns
            // normally.
            LocAlertUpdateRes res = gson.fromJson(args[offset], LocAlertUpdateRes.class);
            this.status = res.para.status;
            this.msg = res.para.msg;
        } catch (Exception e) {
        }
    }

    @Override
    public Packet respond(SocketManager mgr) {
        // Runs after decodeArgs, so a failed decode still broadcasts, using the unchanged status
        // and msg.
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.localertupdate",SocketManager.context, status, msg);
        return super.respond(mgr);
    }

}
