/*
 * Decodes the reply listing a watch's safety areas, caches them on the owning wearer, and saves
 * whether the first area is enabled, then broadcasts the status and raw JSON. All storage happens
 * during decoding, so respond only forwards what decodeArgs kept. A status other than "0" skips
 * parsing and is simply broadcast.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.AlertArea;
import com.teldalia.kt.loc.data.Areas;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reply to G_ALERT_AREA: status, the echoed id, then the areas as a JSON array. They are stored
 * like the P_ALERT push.
 */
public class AlertAreaGetRes extends Packet {

    public static final String CMD = "R_G_ALERT_AREA";
    private String msg;

    public AlertAreaGetRes() {
        super(SocketConstant.SOCKET_GET_ALERT_AREA_ID, CMD);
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
        // Only status "0" carries an area list worth parsing; any other status still reaches
        // respond and is broadcast with its message.
        if (!"0".equals(status)) {
            return;
        }
        try {
            List<AlertArea> data = new Gson().fromJson(msg, new TypeToken<List<AlertArea>>() {}.getType());
            if (data != null && data.size() > 0) {
                // The wearer is found from the imei of the first area only, so every area in the
                // reply is stored under that one watch.
                Wearer wearer = LoveSdk.getLoveSdk().getWearerByImei(data.get(0).imei);
                if (wearer != null) {
                    // A wearer with no area ids gets a single entry holding the first area's id,
                    // so wearer.areas is non-empty after this step.
                    if (wearer.areas == null || wearer.areas.size() < 1) {
                        List<Areas> list = new ArrayList<>();
                        list.add(new Areas(data.get(0).id));
                        wearer.areas = list;
                    }
                    LoveSdk.getLoveSdk().trackerData.setAlertAreas(wearer.imei, wearer.id, data);

                    // store the area on/off flag of this wearer
                    List<Map<String, String>> data1 = Utils.getPositionInfo(SocketManager.context,
                            wearer.id, "key_area_on");
                    Map<String, String> map = new HashMap<String, String>();
                    // The value is the imei with the enabled flag appended, e.g. imei "123" with
                    // an enabled first area is saved as "1231".
                    map.put(wearer.imei, wearer.imei + (data.get(0).enabled ? 1 : 0));
                    // Clearing first leaves the saved list holding just this one map, replacing
                    // any earlier flag.
                    data1.clear();
                    data1.add(map);
                    Utils.savePositionInfo(SocketManager.context, wearer.id, data1, "key_area_on");
                }
            }
        } catch (Exception e) {
            // Any failure, such as malformed JSON, is only logged; status and msg are already set,
            // so the reply is still broadcast.
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager manager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.alertareaget", SocketManager.context, status, msg);
        return super.respond(manager);
    }

}
