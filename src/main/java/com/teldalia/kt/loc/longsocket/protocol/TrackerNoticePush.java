/*
 * Handles a notice pushed from a watch. decodeArgs turns the first field into a TrackerNoticeData
 * with Gson, and respond inserts it into LoveAroundDataBase. The com.teldalia.kt.trackernoticepush
 * broadcast is sent only from the database's change callback, so a push that fails to parse is
 * neither stored nor announced.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.TrackerNoticeData;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

/**
 * A notice from the watch to the members: the notice JSON as the only field. It is stored, then
 * announced.
 */
public class TrackerNoticePush extends Packet {
    public static final String CMD = "P_TRACKER_NOTICE_TO_MEMBER";
    private TrackerNoticeData notice;

    public TrackerNoticePush() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        // notice is reset first so that a parse failure leaves respond with nothing to store.
        // status becomes "0" only after Gson succeeds; otherwise it keeps its earlier value.
        notice = null;
        try {
            // args[offset] is read without checking offset against limit. An index past the array
            // end throws and is caught like a parse failure.
            notice = new Gson().fromJson(args[offset], TrackerNoticeData.class);
            status = "0";
        } catch (Exception e) {
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        if (notice != null) {
            LoveAroundDataBase.getInstance(SocketManager.context).insertNotice(SocketManager.context, notice, new LoveAroundDataBase.InotifyDBhasChange() {
                @Override
                public void onChange(Object... objects) {
                    // The broadcast waits until the insert reports a change, so it follows the
                    // stored notice rather than the raw push.
                    SendBroadcasts.sendBoastcasts("com.teldalia.kt.trackernoticepush", SocketManager.context, status, "");
                }

                @Override
                public void err(int... i) {
                }
            });
        }
        return super.respond(socketManager);
    }
}
