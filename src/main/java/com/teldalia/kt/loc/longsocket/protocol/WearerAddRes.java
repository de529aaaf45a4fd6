/*
 * Decodes the reply to adding a wearer and, on success, updates LoveSdk's shared state. It makes
 * sure trackerData and its wearer list exist, swaps in the new Wearer for its imei, and files the
 * model, the function-map entry and the sVer and fVer versions under that imei. respond then sends
 * com.teldalia.kt.weareradd with the status and a message that is empty on success.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.AlertArea;
import com.teldalia.kt.loc.data.LocationMark;
import com.teldalia.kt.loc.data.TrackerData;
import com.teldalia.kt.loc.data.TrackerLeastData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.data.response.WearerAddResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 平台:添加佩戴者之应答: status, the echoed id, then {"wearer":{...}}. The new wearer is appended
 * as the last of the list, where the add screens look for it; the model and versions it carries
 * are stored like the login reply does.
 */
public class WearerAddRes extends Packet {
    public static final String CMD = "R_C_WEARER";
    private String msg;

    public WearerAddRes() {
        super(SocketConstant.SOCKET_ADD_WEARER_ID, CMD);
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
        // A non-zero or missing status skips all storing, and the reply text is broadcast as the
        // message.
        if (!"0".equals(status)) {
            return;
        }
        try {
            WearerAddResponseData data = new Gson().fromJson(msg, WearerAddResponseData.class);
            Wearer wearer = data.wearer;
            LoveSdk sdk = LoveSdk.getLoveSdk();
            // trackerData or its wearer list may still be null. Both are created empty, so the add
            // does not depend on an earlier load.
            if (sdk.trackerData == null) {
                sdk.trackerData = new TrackerData(new CopyOnWriteArrayList<Wearer>(), new ArrayList<WearerPara>(),
                        new ArrayList<LocationMark>(), new ArrayList<AlertArea>(), new ArrayList<TrackerLeastData>());
            }
            if (sdk.trackerData.mWearers == null) {
                sdk.trackerData.mWearers = new CopyOnWriteArrayList<Wearer>();
            }
            // Removing any wearer with the same imei first keeps one entry per imei, so re-adding
            // a watch moves it to the end instead of duplicating it.
            sdk.removeWearerByImei(wearer.imei);
            sdk.trackerData.mWearers.add(wearer);

            // The reply is parsed a second time because productId, sVer and fVer are read from the
            // raw wearer object, not from the Gson-decoded Wearer.
            JSONObject obj = new JSONObject(msg).getJSONObject("wearer");
            String productId = obj.optString("productId");
            // An empty productId leaves the earlier model and function entries in place. mFunMap
            // is looked up with the lowercased id, so "AB1" finds the entry for "ab1".
            if (productId.length() > 0) {
                sdk.pendingStringMap.put(wearer.imei, Utils.mFunMap.get(productId.toLowerCase()));
                sdk.deviceModelMap.put(wearer.imei, productId);
            }
            // Both versions are always stored, as empty strings when absent.
            sdk.settingStringMap.put(wearer.imei, obj.optString("sVer"));
            sdk.extraStringMap.put(wearer.imei, obj.optString("fVer"));
            // msg is cleared only after every step succeeds. If parsing fails part-way, the raw
            // reply stays in msg, status still reads "0", and any wearer already appended stays in
            // the list.
            msg = "";
        } catch (Exception e) {
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.weareradd", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
