/*
 * Handles the P_ALARM_RING push, which carries the alarm array with no status field. decodeArgs
 * caches it through TrackerAlarmRingQueryRes.saveAlarmRings, and respond broadcasts it as
 * com.teldalia.kt.alarmringpush.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * 闹钟推送: the same JSON array as the R_Q_ALARM_RING reply, as the only field.
 */
public class TrackerAlarmRingPush extends Packet {
    public static final String CMD = "P_ALARM_RING";
    private String msg;

    public TrackerAlarmRingPush() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        msg = offset < limit ? args[offset] : "";
        // A push has no status of its own, so "0" is set for listeners. The alarms are saved
        // unconditionally, whereas the query reply saves them only on "0".
        status = "0";
        TrackerAlarmRingQueryRes.saveAlarmRings(msg);
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.alarmringpush", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
