/*
 * Decodes the R_Q_FN reply. On status "0" it parses the message as a list of per-watch entries and
 * stores each entry's numbers in LoveSdk's familyNumberMap keyed by imei, before status and the
 * raw message are sent on under the familynumberquery action.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.response.FamilyNumberQueryResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Reply to Q_FN: status, the echoed id, then a JSON array with the family numbers of each watch.
 */
public class FamilyNumbersQueryRes extends Packet {
    public static final String CMD = "R_Q_FN";
    private String msg;

    public FamilyNumbersQueryRes() {
        super(SocketConstant.SOCKET_QUERY_FAMILYNUMBER_ID, CMD);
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
                // The TypeToken keeps the element type, so Gson builds
                // FamilyNumberQueryResponseData objects rather than maps.
                List<FamilyNumberQueryResponseData> list = new Gson().fromJson(msg,
                        new TypeToken<List<FamilyNumberQueryResponseData>>() {}.getType());
                if (list != null) {
                    for (FamilyNumberQueryResponseData data : list) {
                        // Entries lacking an imei or numbers are skipped, so they neither add nor
                        // clear a map entry; a repeated imei keeps the last one in the list.
                        if (data.imei != null && data.fns != null) {
                            LoveSdk.getLoveSdk().familyNumberMap.put(data.imei, data.fns);
                        }
                    }
                }
            } catch (Exception e) {
                // A malformed message is only logged; entries already put into the map before the
                // failure stay there.
                Log.e("SocketManager", e.toString());
            }
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.familynumberquery", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
