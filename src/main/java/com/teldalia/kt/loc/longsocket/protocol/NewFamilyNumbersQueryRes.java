/*
 * Decodes the R_Q_FN_EX reply. On status "0" the message goes to saveFamilyNumbers, which
 * NewFamilyNumbersPush shares, filling LoveSdk's newFamilyNumberMap keyed by imei before the
 * broadcast under newfamilynumberquery.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.NewFamilyNumData;
import com.teldalia.kt.loc.data.response.NewFamilyNumResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to Q_FN_EX: status, the echoed id, then {"imei","lut","fns":[...]} (or a list of them).
 */
public class NewFamilyNumbersQueryRes extends Packet {
    public static final String CMD = "R_Q_FN_EX";
    private String msg;

    public NewFamilyNumbersQueryRes() {
        super(SocketConstant.SOCKET_QUERY_NEWFAMILYNUMBER_ID, CMD);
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
            saveFamilyNumbers(msg);
        }
    }

    /**
     * Puts the numbers of each watch in the JSON into newFamilyNumberMap.
     */
    static void saveFamilyNumbers(String json) {
        try {
            Gson gson = new Gson();
            List<NewFamilyNumResponseData> list;
            // The JSON may hold one object or an array of them, and its first non-blank character
            // picks the parse. A single object is wrapped in a one-item list so both cases share
            // the loop.
            if (json.trim().startsWith("[")) {
                list = gson.fromJson(json, new TypeToken<List<NewFamilyNumResponseData>>() {}.getType());
            } else {
                list = new ArrayList<>();
                // Gson returns null for an empty string, so an empty message adds a null item,
                // which the loop below skips.
                list.add(gson.fromJson(json, NewFamilyNumResponseData.class));
            }
            for (NewFamilyNumResponseData data : list) {
                if (data != null && data.imei != null) {
                    // An entry without fns stores an empty list rather than being skipped, so it
                    // clears any numbers held for that imei; a fresh ArrayList is stored either
                    // way.
                    LoveSdk.getLoveSdk().newFamilyNumberMap.put(data.imei,
                            data.fns != null ? new ArrayList<NewFamilyNumData>(data.fns) : new ArrayList<NewFamilyNumData>());
                }
            }
        } catch (Exception e) {
            // Parse errors are only logged; map entries put before the error stay.
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.newfamilynumberquery", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
