/*
 * Handles the reply to a location-mark query. decodeArgs parses the JSON token into a temporary
 * instance with Gson, copies its status and message, and passes the returned alert list to the SDK
 * singleton's updateLocationAlerts. respond then broadcasts the outcome.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.LocationAlertData;
import com.teldalia.kt.loc.data.response.LocationAlertResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

import java.util.List;

public class LocAlertQueryRes extends Packet {
    public static final String CMD = "R_Q_JXTX";
    private LocationAlertResponseData para;
    public List<LocationAlertData> data;
    private String msg;

    public LocAlertQueryRes() {
        super(SocketConstant.SOCKET_GET_LOCATIONALERT_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        Gson gson = new Gson();
        try {
            // Gson fills the private para field by reflection. A malformed token, a missing token
            // or a null para throws and is caught, which leaves status and msg unset and skips the
            // alert update.
            LocAlertQueryRes res = gson.fromJson(args[offset], LocAlertQueryRes.class);
            this.status = res.para.status;
            this.msg = res.para.msg;
            LoveSdk.getLoveSdk().updateLocationAlerts(res.para.localert);
        } catch (Exception e) {
        }
    }

    @Override
    public Packet respond(SocketManager mgr) {
        // Broadcasts even when decoding failed, in which case status and msg carry whatever they
        // held before.
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.localertget",SocketManager.context, status, msg);
        return super.respond(mgr);
    }

}
