/*
 * Decodes the reply that lists the latest location of every wearer. On status "0" it parses the
 * array and drops entries with a zero coordinate. It hands the rebuilt list to
 * LoveSdk.setAllTrackerLocs. On failure it keeps the server's message, and respond broadcasts the
 * status and that message.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.LocTypeData;
import com.teldalia.kt.loc.data.TrackerLeastData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TrackerGetAllRes extends Packet {
    public static final String CMD = "R_Q_TLL";
    public List<TrackerLeastData> data;
    private String msg;

    public TrackerGetAllRes() {
        super(SocketConstant.SOCKET_GET_ALL_WEARER_LOC_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        status = args[offset++];
        if (status.equals("0")) {
            // 跳过一个字段后取数据
            String sourceMsgStr = args[++offset].trim();
            // Wrapping the bare array as {"data":[...]} lets Gson fill this class's data field,
            // which is then read from a throwaway instance.
            String msgStr = String.format("{\"data\":%s}", sourceMsgStr);
            Gson gson = new Gson();
            data = gson.fromJson(msgStr, TrackerGetAllRes.class).data;
            if ((data != null) && (data.size() > 0)) {
                List<TrackerLeastData> tallTemp = new ArrayList<>();
                for (TrackerLeastData tmpL : data) {
                    // An entry with a latitude or longitude of exactly 0.0 is treated as having no
                    // fix and left out.
                    if ((tmpL.lon == 0.0) || (tmpL.lat == 0.0)) {
                        continue;
                    }
                    // A missing type t defaults to 1; a non-numeric t throws
                    // NumberFormatException, which nothing in this method catches.
                    LocTypeData loc = new LocTypeData(Integer.parseInt(tmpL.t != null ? tmpL.t : "1"), tmpL.lon, tmpL.lat);
                    tallTemp.add(new TrackerLeastData(loc, tmpL.imei, tmpL.time));
                }
                // A null or empty data list leaves the stored locations untouched. A list whose
                // entries are all filtered out replaces them with an empty list.
                LoveSdk.getLoveSdk().setAllTrackerLocs(tallTemp);
            }
        } else {
            // Unlike the success path, no field is skipped: the message is the field right after
            // the status.
            this.msg = args[(offset++)];
        }
    }

    @Override
    public Packet respond(SocketManager socket) {
        // On success msg was never assigned, so the broadcast carries a null message.
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.alltrackerldget", SocketManager.context, this.status, this.msg);
        return super.respond(socket);
    }
}
