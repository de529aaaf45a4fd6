/*
 * Parses R_Q_ALARM_RING, the alarm query reply, caches each watch's alarms and broadcasts the raw
 * reply. decodeArgs reads the status and message, and on status "0" hands the message to
 * saveAlarmRings, which fills LoveSdk's alarmRingMap keyed by imei. TrackerAlarmRingPush reuses
 * the same method for pushed updates. respond then sends status and msg as
 * com.teldalia.kt.alarmringquery.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.response.TrackerAlarmRingQueryResponseData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 闹钟查询回复: status, the echoed id, then [{"imei","lut","ars":[...]}].
 */
public class TrackerAlarmRingQueryRes extends Packet {
    public static final String CMD = "R_Q_ALARM_RING";
    private String msg;

    public TrackerAlarmRingQueryRes() {
        super(CMD);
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
        // A failed reply carries error text rather than JSON, so only status "0" is parsed.
        if ("0".equals(status)) {
            saveAlarmRings(msg);
        }
    }

    /**
     * Puts the alarms of each watch in the JSON array into alarmRingMap.
     */
    static void saveAlarmRings(String json) {
        // The method is static and package-private so the push packet can call it without an
        // instance. An empty json makes Gson return null, which the null check handles.
        try {
            List<TrackerAlarmRingQueryResponseData> list = new Gson().fromJson(json,
                    new TypeToken<List<TrackerAlarmRingQueryResponseData>>() {}.getType());
            if (list != null) {
                for (TrackerAlarmRingQueryResponseData data : list) {
                    // Entries missing either imei or ars are skipped, so a cached list is never
                    // replaced by null.
                    if (data.imei != null && data.ars != null) {
                        LoveSdk.getLoveSdk().alarmRingMap.put(data.imei, data.ars);
                    }
                }
            }
        } catch (Exception e) {
            // Parse failures are only logged under the SocketManager tag, and the raw message is
            // still broadcast by respond.
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.alarmringquery", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
