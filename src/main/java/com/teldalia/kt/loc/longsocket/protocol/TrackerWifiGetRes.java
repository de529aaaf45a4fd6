/*
 * Decodes the Wi-Fi data reply into status and msg and broadcasts both as
 * "com.teldalia.kt.trackerwifiget"; this decoding does not fill the data and para fields.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.WiFiData;
import com.teldalia.kt.loc.data.response.TrackerWifiResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;

import java.util.List;

public class TrackerWifiGetRes extends Packet {
    public final static String CMD = "R_G_TRACKER_WIFI";
    public List<WiFiData> data;
    public TrackerWifiResponseData para;
    public String msg;

    @Override
    protected Packet dup() {
        return this;
    }

    public TrackerWifiGetRes() {
        super(SocketConstant.SOCKET_GET_TRACKER_WIFI_ID, CMD);
    }

    @Override
    protected void decodeArgs(String[] slices, int idx, int end) {
        super.decodeArgs(slices, idx, end);
        try {
            status = slices[idx++];
            // the slice right after the status is skipped
            if (status.equals("0")) {
                msg = "{\"data\":" + slices[++idx] + "}";
            } else {
                msg = slices[++idx];
            }
        } catch (Exception e) {
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager sm) {

        SendBroadcasts.sendBoastcasts("com.teldalia.kt.trackerwifiget", sm.context, status, msg);
        return super.respond(sm);
    }
}
