/*
 * Parses the reply to a tariff query, received under the fixed TRACKER_TARIFF_QUERY_ID. When the
 * reply succeeds and carries a JSON array, the decoded entries go to LoveSdk.updateTariffDataList.
 * Whatever the outcome, respond sends com.teldalia.kt.trackertariffquery with the status and the
 * raw third field, so receivers get the array text as well.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.response.TrackerTariffDataResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Reply to a tariff query. The query result itself arrives later as P_TARIFFS; a reply that
 * already carries tariff entries stores them.
 */
public class TrackerTariffQueryRes extends Packet {
    public static final String CMD = "R_Q_TARIFFS";
    private String msg;

    public TrackerTariffQueryRes() {
        super(SocketConstant.TRACKER_TARIFF_QUERY_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        // Fields: status, the echoed order id, then a message or the tariff entries.
        status = offset < limit ? args[offset] : null;
        msg = offset + 2 < limit ? args[offset + 2] : "";
        // Only a success status whose text starts with "[" is parsed; any other message is passed
        // on untouched. The trim affects only this test, and Gson reads the untrimmed msg.
        if ("0".equals(status) && msg.trim().startsWith("[")) {
            try {
                List<TrackerTariffDataResponseData> list = new Gson().fromJson(msg,
                        new TypeToken<List<TrackerTariffDataResponseData>>() {}.getType());
                // The whole list is filed under the imei of its first entry. An empty array stores
                // nothing.
                if (list != null && list.size() > 0) {
                    LoveSdk.getLoveSdk().updateTariffDataList(list.get(0).imei, list);
                }
            } catch (Exception e) {
                // A malformed array is only logged, and the broadcast still goes out with status
                // "0".
                Log.e("SocketManager", e.toString());
            }
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.trackertariffquery", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
