/*
 * Applies a pushed white-list switch to the cached wearer settings in LoveSdk's trackerData, then
 * announces it with the com.teldalia.kt.whitelistpush broadcast. decodeArgs does the storing, so
 * the cache is already updated when respond broadcasts. The broadcast itself carries only the
 * status and an empty message.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.data.response.TrackerDataResponseData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 白名单推送: [{"imei","enable_fn_wl"}], stored per imei as the wearer setting whiteList.
 */
public class TrackerWhiteListPush extends Packet {
    public static final String CMD = "P_E_WL";

    public TrackerWhiteListPush() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        try {
            // The raw first field is kept in mResponse before parsing. It is read without a limit
            // check, and a missing field ends in the catch below.
            mResponse = args[offset];
            // status is set to "0" before parsing, so respond reports success even when the JSON
            // cannot be read.
            status = "0";
            List<TrackerDataResponseData> data = new Gson().fromJson(mResponse,
                    new TypeToken<List<TrackerDataResponseData>>() {}.getType());
            if (data != null) {
                for (TrackerDataResponseData item : data) {
                    // An existing whiteList entry for the imei is updated in place; otherwise a
                    // new one is added, which keeps one whiteList entry per imei. The value is
                    // enable_fn_wl as text (1 becomes "1"), and -1 is passed as the last
                    // WearerPara argument.
                    if (LoveSdk.getLoveSdk().trackerData.isWearerSetExist(item.imei, "whiteList")) {
                        LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(item.imei,
                                "whiteList", String.valueOf(item.enable_fn_wl), -1);
                    } else {
                        LoveSdk.getLoveSdk().trackerData.mWearerSets.add(new WearerPara(item.imei,
                                "whiteList", String.valueOf(item.enable_fn_wl), -1));
                    }
                }
            }
        } catch (Exception e) {
            // Only a fixed text is logged and the exception detail is dropped. Entries processed
            // before the failure stay stored.
            Log.e(CMD, "exception");
        }
    }

    @Override
    public Packet respond(SocketManager socket) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.whitelistpush", SocketManager.context, status, "");
        return super.respond(socket);
    }
}
