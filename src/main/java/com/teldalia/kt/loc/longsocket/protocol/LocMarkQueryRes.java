/*
 * Decodes the R_Q_LOC_MARK reply. On status "0" it parses the message into LocMarkResponseData and
 * hands the marks to LoveSdk's trackerData, then broadcasts the status under the locmarkquery
 * action.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.response.LocMarkResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

/**
 * Reply to Q_LOC_MARK: status, the echoed id, then {"locationMarks":[...]}. The marks replace the
 * stored ones of their wearer.
 */
public class LocMarkQueryRes extends Packet {
    public static final String CMD = "R_Q_LOC_MARK";
    private String msg;

    public LocMarkQueryRes() {
        super(SocketConstant.SOCKET_QUERY_LOC_MARK_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        status = offset < limit ? args[offset] : null;
        msg = offset + 2 < limit ? args[offset + 2] : "";
        if ("0".equals(status)) {
            try {
                LocMarkResponseData data = new Gson().fromJson(msg, LocMarkResponseData.class);
                // An empty list or a missing trackerData stores nothing, so the marks held before
                // this reply stay as they were.
                if (data != null && data.locationMarks != null && data.locationMarks.size() > 0
                        && LoveSdk.getLoveSdk().trackerData != null) {
                    // All marks are filed under the first mark's wearerId, so a reply is taken to
                    // hold the marks of a single wearer.
                    LoveSdk.getLoveSdk().trackerData.setLocationMarks(data.locationMarks.get(0).wearerId, data.locationMarks);
                }
            } catch (Exception e) {
                // A parse failure is only logged; status stays "0", so respond still broadcasts
                // success with an empty message.
                Log.e("SocketManager", e.toString());
            }
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        // the marks are stored above; only an error text goes out as the message
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.locmarkquery", SocketManager.context, status, "0".equals(status) ? "" : msg);
        return super.respond(socketManager);
    }
}
