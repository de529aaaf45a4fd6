/*
 * Decodes the X2 app list reply. On status 0 it caches the tpaList through saveAppList, which
 * X2AppListPush also uses, and then broadcasts status and msg. The list is filed twice: as a whole
 * under an imei in x2AppListMap, and per app under its package name in x2AppMap.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.X2AppData;
import com.teldalia.kt.loc.data.response.X2AppListResponse;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

/**
 * Reply to QUERY_THIRD_PARTY_LIST: status, the echoed id, then
 * {"setting":{...},"xddList":[...],"tpaList":[...]}. The apps (tpaList) are cached per imei.
 */
public class X2AppListQueryRes extends Packet {
    public static final String CMD = "R_QUERY_THIRD_PARTY_LIST";
    private String msg;

    public X2AppListQueryRes() {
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
        // Unlike the wearer replies, msg keeps the raw JSON even after a successful save.
        msg = offset + 2 < limit ? args[offset + 2] : "";
        if ("0".equals(status)) {
            saveAppList(msg);
        }
    }

    /**
     * Caches the app list under the imei its apps carry; an empty list goes to the current wearer.
     */
    static void saveAppList(String json) {
        // A parse error, or a null JSON string, ends in the catch below with nothing cached.
        try {
            X2AppListResponse response = new Gson().fromJson(json, X2AppListResponse.class);
            if (response != null && response.tpaList != null) {
                String imei = null;
                if (response.tpaList.size() > 0) {
                    // The first app's imei names the list, on the premise that every entry belongs
                    // to the same watch.
                    imei = response.tpaList.get(0).imei;
                } else {
                    // An empty list has no imei of its own, so it is filed under the current
                    // wearer, which clears that watch's cached apps. With no current wearer,
                    // nothing is stored.
                    Wearer wearer = LoveSdk.getLoveSdk().getCurrentWearer();
                    imei = wearer != null ? wearer.imei : null;
                }
                if (imei != null) {
                    // This replaces any earlier list for that imei.
                    LoveSdk.getLoveSdk().x2AppListMap.put(imei, response.tpaList);
                    for (X2AppData app : response.tpaList) {
                        // x2AppMap is keyed only by package name, so the same package on two
                        // watches keeps whichever entry was saved last.
                        LoveSdk.getLoveSdk().x2AppMap.put(app.packageName, app);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.x2applistget", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
