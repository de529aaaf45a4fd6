/*
 * Decodes the Wi-Fi location upload reply into status and msg and broadcasts both as
 * "com.teldalia.kt.wifilocationset".
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.response.TrackerWifiResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;

public class TrackerWifiLocRes extends Packet {
    public final static String CMD = "R_U_WIFI_LOCATION";
    public TrackerWifiResponseData para;
    public String msg;

    @Override
    protected Packet dup() {
        return this;
    }

    public TrackerWifiLocRes() {
        super(SocketConstant.WIFI_LOCATION_SET_ID, CMD);
    }

    @Override
    protected void decodeArgs(String[] slices, int idx, int end) {
        super.decodeArgs(slices, idx, end);
        try {
            status = slices[idx++];
            // the slice right after the status is skipped
            idx++;
            // Both branches read the same slice, so msg is the slice two past the status whatever
            // the status is; for status "0" at index 3, msg comes from index 5.
            if (status.equals("0")) {
                msg = slices[idx++];
            } else {
                msg = slices[idx++];
            }
        } catch (Exception e) {
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager sm) {

        SendBroadcasts.sendBoastcasts("com.teldalia.kt.wifilocationset", sm.context, status, msg);
        return super.respond(sm);
    }
}
