/*
 * Handles the reply to a location-mark creation request. decodeArgs uses Gson to parse the JSON
 * token into a throwaway instance and copies its para status and message. respond broadcasts them
 * under the set action and then defers to the base class.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.response.JSONResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

public class LocAlertSetRes extends Packet {
    public static final String CMD = "R_C_JXTX";
    private JSONResponseData para;
    private String msg;

    public LocAlertSetRes() {
        super(SocketConstant.SOCKET_SET_LOCATIONALERT_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        Gson gson = new Gson();
        try {
            // Gson populates only para here. Malformed JSON, a missing token or a null para throws
            // and is caught, which leaves status and msg unchanged.
            LocAlertSetRes res = gson.fromJson(args[offset], LocAlertSetRes.class);
            this.status = res.para.status;
            this.msg = res.para.msg;
        } catch (Exception e) {
        }
    }

    @Override
    public Packet respond(SocketManager mgr) {
        // Fires whether or not decoding succeeded, so listeners should treat a missing status as
        // failure.
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.localertset",SocketManager.context, status, msg);
        return super.respond(mgr);
    }

}
