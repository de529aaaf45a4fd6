/*
 * Handles a server push that the members of a watch changed. It reads imei, type and msg from a
 * JSON field, and the type is kept in status. On type 1, respond removes the local wearer with
 * that imei. For every type it then calls SocketManager.addWearerQueryPkg and broadcasts status,
 * msg and imei.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;

import org.json.JSONObject;

/**
 * Push of a change to the members of a watch: {"imei","type","msg"}. Type 1: this user was removed
 * from the watch; type 2: the rights or the admin changed. The wearers are queried again.
 */
public class WearerBoundPush extends Packet {
    public static final String CMD = "P_WADC";
    private String msg;
    private String imei;

    public WearerBoundPush() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        // The empty defaults come first, so a missing field, a missing argument or malformed JSON
        // still leaves empty strings rather than nulls. optString also gives "" for an absent key.
        status = "";
        msg = "";
        imei = "";
        try {
            JSONObject obj = new JSONObject(args[offset]);
            imei = obj.optString("imei");
            status = obj.optString("type");
            msg = obj.optString("msg");
        } catch (Exception e) {
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        if ("1".equals(status)) {
            // The local wearer is removed before the query below is queued, so the removed watch
            // is already gone from LoveSdk by then.
            LoveSdk.getLoveSdk().removeWearerByImei(imei);
        }
        // This call happens on every push, whatever the type, including an unparsed one whose
        // status is "".
        SocketManager.addWearerQueryPkg();
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.wearerboundpush", SocketManager.context, status, msg, imei);
        return super.respond(socketManager);
    }
}
