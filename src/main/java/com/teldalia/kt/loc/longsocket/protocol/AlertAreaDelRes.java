/*
 * Decodes the reply to an alert area deletion, removes that area from every cached wearer, and
 * broadcasts the result. Status and message are read twice: from the plain reply, then from a Gson
 * attempt that overwrites them when args[offset] parses as an object with para.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.Areas;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.response.AlertAreaResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.Iterator;

public class AlertAreaDelRes extends Packet {

    public static final String CMD = "R_D_ALERT_AREA";
    private String msg;

    private AlertAreaResponseData para;

    public AlertAreaDelRes() {
        super(SocketConstant.SOCKET_DEL_ALERT_AREA_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        // Plain reply: status, the echoed id, then {"id":"<deleted area id>"}; the deleted area
        // leaves the wearers' cached areas, as AlertAreaSetRes adds a new one.
        status = offset < limit ? args[offset] : null;
        // Both reads are checked against limit, so a short reply yields a null status or empty msg
        // instead of an exception.
        msg = offset + 2 < limit ? args[offset + 2] : "";
        // Removal is skipped for any non-zero or missing status and when no tracker data or wearer
        // list is cached.
        if ("0".equals(status) && LoveSdk.getLoveSdk().trackerData != null && LoveSdk.getLoveSdk().trackerData.mWearers != null) {
            try {
                String areaId = new JSONObject(msg).optString("id");
                for (Wearer wearer : LoveSdk.getLoveSdk().trackerData.mWearers) {
                    if (wearer.areas != null) {
                        // The explicit Iterator lets matching areas be removed during the walk
                        // without a ConcurrentModificationException; an ID present under several
                        // wearers is removed from each of them.
                        for (Iterator<Areas> it = wearer.areas.iterator(); it.hasNext(); ) {
                            if (areaId.equals(it.next().id)) {
                                it.remove();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("SocketManager", e.toString());
            }
        }
        Gson gson = new Gson();
        try {
            // When args[offset] is plain text such as "0" this parse fails, and a missing para
            // throws too; both are swallowed and the plain-reply values stand.
            AlertAreaDelRes alertAreaDelRes = gson.fromJson(
                    args[offset], AlertAreaDelRes.class);
            status = alertAreaDelRes.para.status;
            msg = alertAreaDelRes.para.msg;
        } catch (Exception e) {
        }
    }

    @Override
    public Packet respond(SocketManager manager) {
        // The broadcast fires whatever the status, including failures and a null status.
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.alertareadel", SocketManager.context, status,
                msg);
        return super.respond(manager);
    }

}
