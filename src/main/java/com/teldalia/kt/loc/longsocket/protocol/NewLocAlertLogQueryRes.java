/*
 * Decodes the server's location-alert history reply and caches it in LoveSdk by IMEI. respond then
 * clears a pending delayed entry and broadcasts the status.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.LocAlertLogData;
import com.teldalia.kt.loc.data.NewLocalertData;
import com.teldalia.kt.loc.data.NewLocalertTimeData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

import java.util.List;

public class NewLocAlertLogQueryRes extends Packet {
    public static final String CMD = "R_Q_ALERT_PUSH_HIS";

    public List<LocAlertLogData> data;
    public List<NewLocalertTimeData> locationTimes;
    public List<NewLocalertData> locationInfos;

    private String jsonData;
    public String imei;
    private String msg;

    public NewLocAlertLogQueryRes() {
        super(SocketConstant.SOCKET_QUERY_NEWLOCATIONALERTLOG_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int index, int total) {
        super.decodeArgs(args, index, total);
        int i = index;

        // These reads sit outside the try, so a short argument array throws out of decodeArgs
        // instead of being logged.
        status = args[i++];
        String statusCode = args[i++];
        jsonData = args[i++];
        // The array is wrapped as {"data":...} so that Gson can map it onto the public data field.
        jsonData = "{\"data\":" + jsonData + "}";
        Gson gson = new Gson();
        try {
            NewLocAlertLogQueryRes obj = gson.fromJson(jsonData, NewLocAlertLogQueryRes.class);
            data = obj.data;
            if (data != null && data.size() > 0) {

                // After these loops, each entry's tldTime holds its occurrenceTime, the field that
                // the push handler also formats.
                for (int j = 0; j < data.size(); j++) {

                            for (LocAlertLogData bean : data) {
                                bean.tldTime= bean.occurrenceTime;
                            }

                }
                // The whole list is stored under the first entry's IMEI, replacing any list cached
                // for it, and the alert types are then saved for that IMEI.
                LoveSdk.getLoveSdk().locAlertLogMap.put(data.get(0).imei, data);
                LoveSdk.getLoveSdk().saveAlertLogTypes(data.get(0).imei);
            }
        } catch (Exception e) {
            Log.e("SocketManager", e.toString());
        }

    }

    @Override
    public Packet respond(SocketManager core) {
        core.removeDelayQ("10001");

        SendBroadcasts.sendBoastcasts("com.teldalia.kt.newlocalertlogquery", SocketManager.context, status, msg);

        return super.respond(core);
    }


}
