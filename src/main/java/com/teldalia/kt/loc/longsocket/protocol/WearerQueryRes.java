/*
 * Decodes the wearer query reply into the shared LoveSdk state. The first successful reply builds
 * LoveSdk.trackerData, and later replies update that same instance. After that, currentWearer is
 * pointed at the matching new wearer. respond then, only on success with trackerData present,
 * rebuilds the latest-tracker map, starts the avatar, alert-area, mark, alert, work-mode and X2
 * syncs and queries, and broadcasts. Because decodeArgs does all the state changes, respond relies
 * on it having run first.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.AlertArea;
import com.teldalia.kt.loc.data.LocationMark;
import com.teldalia.kt.loc.data.TrackerData;
import com.teldalia.kt.loc.data.TrackerLeastData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.data.response.LoginResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 平台:根据当前用户名查询佩戴者信息之应答: status, the echoed id, then
 * {"wearers":[...],"sets":[...],"alertAreas":[...],"locationMarks":[...],"latestTrackerDatas":[...]}.
 * It builds LoveSdk.trackerData, or refreshes it in place, and then syncs what hangs off the
 * wearers.
 */
public class WearerQueryRes extends Packet {
    public static final String CMD = "R_Q_WEARER";
    private String msg;

    public WearerQueryRes() {
        super(SocketConstant.SOCKET_QUERY_WEARER_ID, CMD);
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
        // A failed status skips the state update, and msg keeps the server's text.
        if (!"0".equals(status)) {
            return;
        }
        try {
            // The body is read with LoginResponseData's shape. An empty body makes Gson return
            // null, and the null access that follows falls to the catch, leaving trackerData as it
            // was.
            LoginResponseData data = new Gson().fromJson(msg, LoginResponseData.class);
            msg = "";
            // Missing lists become empty ones, so none of the calls below receive a null list from
            // this reply.
            CopyOnWriteArrayList<Wearer> wearers = new CopyOnWriteArrayList<Wearer>();
            if (data.wearers != null) {
                wearers.addAll(data.wearers);
            }
            List<WearerPara> sets = data.sets != null ? data.sets : new ArrayList<WearerPara>();
            List<LocationMark> marks = data.locationMarks != null ? data.locationMarks : new ArrayList<LocationMark>();
            List<AlertArea> areas = data.alertAreas != null ? data.alertAreas : new ArrayList<AlertArea>();
            List<TrackerLeastData> datas = data.latestTrackerDatas != null ? data.latestTrackerDatas : new ArrayList<TrackerLeastData>();

            LoveSdk sdk = LoveSdk.getLoveSdk();
            // Only the first successful reply constructs TrackerData, and every later reply takes
            // the else branch.
            if (sdk.trackerData == null) {
                sdk.trackerData = new TrackerData(wearers, sets, marks, areas, datas);
            } else {
                // The wearer list is replaced in place, so screens holding it see the new one.
                sdk.trackerData.setWearers(wearers);
                // The sets are grouped by imei. For example, sets for A, B, A give A with the
                // first and third set, and B with the second. An imei that has no sets in this
                // reply is not passed to setWearerSets.
                Map<String, List<WearerPara>> setsByImei = new HashMap<String, List<WearerPara>>();
                for (WearerPara para : sets) {
                    if (!setsByImei.containsKey(para.imei)) {
                        setsByImei.put(para.imei, new ArrayList<WearerPara>());
                    }
                    setsByImei.get(para.imei).add(para);
                }
                for (Map.Entry<String, List<WearerPara>> entry : setsByImei.entrySet()) {
                    sdk.trackerData.setWearerSets(entry.getKey(), entry.getValue());
                }
                // Wearers and sets are passed as null because both were handled just above. Marks,
                // areas and the latest data are passed whole.
                sdk.trackerData.setData(null, null, marks, areas, datas);
            }
            // The current wearer follows the refreshed list.
            if (sdk.currentWearer != null) {
                // The match is made by imei because the new list holds new objects. If the watch
                // is no longer listed, currentWearer stays null. If several wearers share the
                // imei, the last one found is kept.
                String currentImei = sdk.currentWearer.imei;
                sdk.currentWearer = null;
                for (Wearer wearer : wearers) {
                    if (wearer.imei.equals(currentImei)) {
                        sdk.currentWearer = wearer;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        // This runs only when decoding succeeded and left trackerData set. A failed parse on a
        // first reply leaves it null and skips every call below.
        if ("0".equals(status) && LoveSdk.getLoveSdk().trackerData != null) {
            LoveSdk sdk = LoveSdk.getLoveSdk();
            // These calls run on every successful reply, not only the first, and in this order.
            sdk.buildLeastTrackerMap();
            sdk.syncAvatars();
            sdk.syncAlertAreas();
            sdk.queryLocMarks();
            sdk.queryLocAlerts();
            sdk.queryWorkModes();
            sdk.queryX2Settings();
            // pendingConnectActivity is checked only after the syncs and queries above have been
            // started.
            if (sdk.pendingConnectActivity) {
                sdk.scheduleConnectActivity();
            }
        }
        // After a successful parse msg is empty, so listeners take the data from LoveSdk.
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.wearerquery", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
