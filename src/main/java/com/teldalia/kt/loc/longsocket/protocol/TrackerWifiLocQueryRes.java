/*
 * Decodes the Wi-Fi location query reply from one JSON slice, stores the returned location list in
 * the shared LoveSdk tracker data, and broadcasts status and message as
 * "com.teldalia.kt.wifilocationquery".
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.response.TrackerWifiResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

public class TrackerWifiLocQueryRes extends Packet {
    public final static String CMD = "R_Q_WIFI_LOCATION";
    public TrackerWifiResponseData para;
    public String msg;

    @Override
    protected Packet dup() {
        return this;
    }

    public TrackerWifiLocQueryRes() {
        super(SocketConstant.WIFI_LOCATION_QUERY_ID, CMD);
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        Gson gson = new Gson();
        try {
            // Gson maps the slice onto a fresh instance of this class, so the JSON must carry a
            // para object whose status, msg and wifiLocs are read here; any failure, such as a
            // missing para, is swallowed and leaves status, msg and the stored list unchanged.
            TrackerWifiLocQueryRes res = gson.fromJson(args[offset], TrackerWifiLocQueryRes.class);
            status = res.para.status;
            msg = res.para.msg;
            LoveSdk.getLoveSdk().trackerData.mWifiLocations = res.para.wifiLocs;
        } catch (Exception e) {
        }
    }

    @Override
    public Packet respond(SocketManager sm) {

        SendBroadcasts.sendBoastcasts("com.teldalia.kt.wifilocationquery", sm.context, status, msg);
        return super.respond(sm);
    }
}
