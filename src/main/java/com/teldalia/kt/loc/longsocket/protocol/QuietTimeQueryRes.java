/*
 * Parses R_Q_MUTE_RANGE, the quiet-time query reply, caches each watch's ranges and broadcasts the
 * raw result. decodeArgs reads the status and the message. On status "0" it parses the message as
 * a list of QuietTimeQueryResponseData and stores each entry's mrs in LoveSdk's quietTimeMap,
 * keyed by imei. respond then sends status and msg as com.teldalia.kt.quiettimequery.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.response.QuietTimeQueryResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class QuietTimeQueryRes extends Packet {
    public static final String CMD = "R_Q_MUTE_RANGE";
    private String msg;

    public QuietTimeQueryRes() {
        super(SocketConstant.SOCKET_QUERY_QUIET_TIME_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        status = offset < limit ? args[offset] : null;
        // msg is the raw JSON array on success, the error text otherwise.
        msg = offset + 2 < limit ? args[offset + 2] : "";
        // Any exception, including malformed JSON, is swallowed, so respond still broadcasts
        // status and msg unchanged.
        try {
            // Only a "0" status is parsed. Any other status leaves quietTimeMap untouched and
            // passes msg on as error text.
            if ("0".equals(status)) {
                // An empty msg makes Gson return null, which the next check skips.
                List<QuietTimeQueryResponseData> tmp = new Gson().fromJson(msg, new TypeToken<List<QuietTimeQueryResponseData>>() {}.getType());
                if (tmp != null) {
                    for (QuietTimeQueryResponseData data : tmp) {
                        // Entries without an imei are dropped because they have no key to store
                        // under.
                        if (data.imei != null) {
                            LoveSdk.getLoveSdk().quietTimeMap.put(data.imei, data.mrs);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Packet respond(SocketManager socket) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.quiettimequery", SocketManager.context, status, msg);
        return super.respond(socket);
    }
}
