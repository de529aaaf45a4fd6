/*
 * Decodes the member list of a watch from the third field. On success it stores the members under
 * their imei in LoveSdk.wearerListMap. respond then broadcasts the status, and on success msg has
 * been cleared by then. All parsing and caching happen in decodeArgs, so the map is already
 * updated when listeners hear the broadcast.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to WEARER_GET_ALL_BINDINGS: status, the echoed id, then one wearer entry per family member
 * bound to the watch. The members are cached per imei.
 */
public class WearerBoundGetRes extends Packet {
    public static final String CMD = "R_WEARER_GET_ALL_BINDINGS";
    private String msg;

    public WearerBoundGetRes() {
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
        // A failed status skips parsing, so msg keeps the server's text for listeners.
        if (!"0".equals(status)) {
            return;
        }
        try {
            // The third field is read as a JSON array of Wearer. A parse error falls to the catch
            // below with msg still holding the raw text.
            List<Wearer> members = new Gson().fromJson(msg, new TypeToken<List<Wearer>>() {}.getType());
            // msg is cleared once parsing succeeds, so on success listeners take the members from
            // wearerListMap rather than from the broadcast.
            msg = "";
            if (members != null && members.size() > 0) {
                List<Wearer> list = new ArrayList<Wearer>();
                for (Wearer member : members) {
                    // Only entries with the same imei as the first one are kept. For example, the
                    // imeis A, A, B keep the two A entries under A and drop B.
                    if (member.imei.equals(members.get(0).imei)) {
                        list.add(member);
                    }
                }
                // This replaces any earlier list for that imei. An empty or null array leaves the
                // map untouched.
                LoveSdk.getLoveSdk().wearerListMap.put(members.get(0).imei, list);
            }
        } catch (Exception e) {
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.wearerboundget", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
