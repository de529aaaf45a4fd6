package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.response.AlertAreaResponseData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

public class AlertAreaDelRes extends Packet {

    public static final String CMD = "R_D_ALERT_AREA";
    private String msg;

    private AlertAreaResponseData para;

    public AlertAreaDelRes() {
        super(9053, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        Gson gson = new Gson();
        try {
            AlertAreaDelRes alertAreaDelRes = gson.fromJson(
                    args[offset], AlertAreaDelRes.class);
            status = alertAreaDelRes.para.status;
            msg = alertAreaDelRes.para.msg;
        } catch (Exception e) {
        }
    }

    @Override
    public Packet respond(SocketManager manager) {
        // The broadcast goes out whatever the status, including null after a failed parse.
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.alertareadel", SocketManager.context, status,
                msg);
        return super.respond(manager);
    }

}
