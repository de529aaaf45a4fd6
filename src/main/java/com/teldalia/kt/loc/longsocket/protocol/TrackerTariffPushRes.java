/*
 * Stores a pushed tariff or data-usage result for a wearer and tells the user about it. decodeArgs
 * wraps the payload under a data key so that Gson fills this class's data field. It saves a copy
 * through LoveSdk under the wearer id found by imei, then writes "0&0" to a per-wearer shared
 * preference. respond posts a notification when the charge query screen is not on top, and
 * broadcasts otherwise.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.response.TrackerTariffDataResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.NotifiMessage;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;

public class TrackerTariffPushRes extends Packet {
    public static final String CMD = "P_TARIFFS";
    private String jsonData;
    private TrackerTariffDataResponseData data;

    public TrackerTariffPushRes() {
        super(SocketConstant.TRACKER_TARIFF_PUSH_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int count, int len) {
        super.decodeArgs(args, count, len);
        // This read happens outside the try, so a push with no argument throws out of decodeArgs
        // instead of being logged.
        jsonData = args[count++];
        jsonData = "{\"data\":" + jsonData + "}";
        Gson gson = new Gson();
        try {
            TrackerTariffPushRes response = gson.fromJson(jsonData, TrackerTariffPushRes.class);
            data = response.data;
            // A new response object is built from the five parsed fields. If anything here throws,
            // the preference write below is skipped and only the log line results.
            LoveSdk.getLoveSdk().saveTariffData(LoveSdk.getLoveSdk().getWearerByImei(data.imei).getWearerId(),new TrackerTariffDataResponseData(data.imei,data.selType,data.result,data.currentTime,data.cwtSerialCode));

            // The key is KEY_TARIFF_S followed by the record id for this imei. For example, a
            // record id of 5 gives KEY_TARIFF_S5.
            Utils.setSharedPreferencesAll(
                    SocketManager.context, "0&0", "KEY_TARIFF_S" + LoveSdk.getLoveSdk().getWearerRecordId(data.imei), 0);
        } catch (Exception e) {
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager t) {

        //查询页面不在前台时发通知，否则发广播
        if(!ActivityTaskUtil.isTopActivity(t.context, "com.teldalia.kt.loc.activity.QueryChargeActivity")) {
            // The charge text is the default and is kept when data is null after a failed decode.
            String notifyStr = t.context.getString(R.string.setting_queryf_charge_notify);
            if (data != null) {
                // selType is parsed as an integer. "0" picks the charge text and any other number
                // picks the flow text. A null or non-numeric value throws NumberFormatException
                // out of respond.
                if(Integer.valueOf(data.selType)==0) {
                    notifyStr = t.context.getString(R.string.setting_queryf_charge_notify);
                } else {
                    notifyStr = t.context.getString(R.string.setting_queryf_flow_notify);
                }

            }
            // After a failed decode there is no imei; the query page then opens on the current wearer.
            NotifiMessage.notifyTariffResult(t.context,data != null ? data.imei : null,notifyStr);
        } else {
            // In this case only the status is broadcast, and no notification text is built.
            SendBroadcasts.sendBoastcasts("com.teldalia.kt.trackertariffpush", t.context, status, "");
        }

        return super.respond(t);
    }
}
