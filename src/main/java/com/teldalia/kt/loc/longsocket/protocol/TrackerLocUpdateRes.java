/*
 * Handles the server's reply to a tracker location update and rebroadcasts the result. decodeArgs
 * reads the first remaining argument as JSON shaped like this class and copies status and msg from
 * its para object. respond then broadcasts those two values before handing control to the base
 * class.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.response.JSONResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

public class TrackerLocUpdateRes extends Packet {
    public static final String CMD = "R_U_TRACKER_LOCATION";
    private String msg;
    public JSONResponseData para;


    public TrackerLocUpdateRes() {
        super(SocketConstant.SOCKET_TRACKER_LOC_UPDATE_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        Gson gson = new Gson();
        try {
            // If parsing fails or para is absent, the exception is swallowed and status and msg
            // keep their previous values.
            TrackerLocUpdateRes response = gson.fromJson(args[offset], TrackerLocUpdateRes.class);
            this.status = response.para.status;
            this.msg = response.para.msg;
        } catch (Exception e) {
        }
    }

    @Override
    public Packet respond(SocketManager t) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.trackerlocupdate", t.context, status, msg);
        return super.respond(t);
    }
}
