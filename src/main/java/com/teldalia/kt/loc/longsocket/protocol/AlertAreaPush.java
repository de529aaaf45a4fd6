/*
 * Handles a server-pushed alert area: decodeArgs parses it, stores it on the cached wearer matched
 * by the first area's IMEI and saves that area's on/off flag through Utils, then respond
 * broadcasts the status. Any exception during decoding is swallowed.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.AlertArea;
import com.teldalia.kt.loc.data.Areas;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertAreaPush extends Packet {

    public static final String CMD = "P_ALERT";
    private String msg;
    private List<AlertArea> data;

    public AlertAreaPush() {
        super(9025, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int off, int len) {
        super.decodeArgs(args, off, len);
        // One entry after off is skipped before the pushed area text is read.
        off += 1;
        try {
            Gson gson = new Gson();
            // The text is wrapped so Gson can fill data: {"id":5,...} becomes
            // {"data":[{"id":5,...}]}, and comma-separated objects become several list entries.
            String s = "[" + args[off++].trim() + "]";
            String para = "{\"data\":" + s + "}";
            AlertAreaPush
                    push = gson.fromJson(para.trim(), AlertAreaPush.class);
            data = push.data;
            if (push != null && data != null && data.size() > 0) {
                Wearer wearer = LoveSdk.getLoveSdk().getWearerByImei(data.get(0).imei);
                if (wearer != null) {
                    // A wearer with a null or empty area list gets a single Areas built from the
                    // first pushed area's id.
                    if (wearer.areas == null || wearer.areas.size() < 1) {
                        List<Areas> list = new ArrayList<>();
                        list.add(new Areas(data.get(0).id));
                        wearer.areas = list;
                    }
                    LoveSdk.getLoveSdk().trackerData.setAlertAreas(wearer.imei, wearer.id, data);
                    // status becomes "0" only when a matching wearer is found; otherwise it keeps
                    // whatever it held.
                    status = "0";

                    // store the area on/off flag of this wearer
                    List<Map<String, String>> data1 = new ArrayList<Map<String, String>>();
                    Map<String, String> map = new HashMap<String, String>();
                    data1 = Utils.getPositionInfo(SocketManager.context,
                            wearer.id, "key_area_on");
                    map.clear();
                    // The stored value is the IMEI with 1 or 0 appended: IMEI 123 with the area
                    // enabled gives "1231".
                    map.put(wearer.imei, wearer.imei + (data.get(0).enabled ? 1 : 0));

                    // map always holds one entry here, so the list read from storage is discarded
                    // and replaced by that single map before saving.
                    if (map != null && map.size() > 0) {
                        data1.clear();
                        data1.add(map);
                    }
                    Utils.savePositionInfo(
                            SocketManager.context,
                            wearer.id, data1, "key_area_on"
                    );
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public Packet respond(SocketManager manager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.alertareaget", SocketManager.context, status,
                msg);
        return super.respond(manager);
    }

}
