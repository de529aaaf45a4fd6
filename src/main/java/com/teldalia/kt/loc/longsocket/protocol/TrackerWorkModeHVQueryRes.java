/*
 * Decodes the answer to a work-mode query into per-watch settings. For each TrackerWorkMode it
 * builds four WearerPara entries (locInterval, locMode, sleepPeriod and locSwh), replaces that
 * watch's set in LoveSdk's trackerData, and records its intervalRange in mLocPeriodMaps. respond
 * then sends com.teldalia.kt.wearerparaquery with the code and, on success, an empty message.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.TrackerWorkMode;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机终端查看手表上的工作模式（高版本格式）: code, the echoed time id, then [TrackerWorkMode] on
 * success or a message. Stored like the P_WORK_MODE_HV push.
 */
public class TrackerWorkModeHVQueryRes extends Packet {
    public static final String CMD = "R_Q_WORK_MODE_HV";
    private String code;
    private String msg;

    public TrackerWorkModeHVQueryRes() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int index, int maxindex) {
        super.decodeArgs(args, index, maxindex);
        code = index < maxindex ? args[index] : null;
        // Only a success code triggers parsing. Any other code leaves the reply text in msg, and
        // it is broadcast as is.
        msg = index + 2 < maxindex ? args[index + 2] : "";
        try {
            if ("0".equals(code)) {
                List<TrackerWorkMode> trackerWorkModeLists = new Gson().fromJson(msg, new TypeToken<List<TrackerWorkMode>>() {}.getType());
                // msg is cleared right after parsing so the broadcast does not carry the whole
                // array. If Gson throws, this line is skipped and msg keeps the raw text.
                msg = "";
                if (trackerWorkModeLists != null) {
                    for (TrackerWorkMode trackerWorkMode : trackerWorkModeLists) {
                        List<WearerPara> wearerParas = new ArrayList<>();
                        // Seconds are stored as whole minutes with a floor of 3, like the push.
                        int interval = Integer.parseInt(trackerWorkMode.getInterval()) / 60;
                        // Integer division floors the value: 120 seconds gives 2, which is raised
                        // to 3, and 600 gives 10. A non-numeric interval throws, ending the loop
                        // and leaving the remaining watches unstored.
                        if (interval < 3) {
                            interval = 3;
                        }
                        wearerParas.add(new WearerPara(trackerWorkMode.getImei(), "locInterval", String.valueOf(interval), -1));//定位间隔
                        // A watch that sends no mode is recorded with mode "1".
                        wearerParas.add(new WearerPara(trackerWorkMode.getImei(), "locMode", trackerWorkMode.getMode() != null ? trackerWorkMode.getMode() : "1", -1));//模式
                        // sleepPeriod joins the start and end times with no separator, so "22:00"
                        // and "07:00" give "22:0007:00". The sleep switch goes in the last
                        // argument as 1 or 0.
                        wearerParas.add(new WearerPara(trackerWorkMode.getImei(), "sleepPeriod", trackerWorkMode.sleepStartTime + trackerWorkMode.sleepEndTime, trackerWorkMode.sleepEnabled ? 1 : 0));//休眠时间
                        wearerParas.add(new WearerPara(trackerWorkMode.getImei(), "locSwh", trackerWorkMode.intervalEnabled ? "1" : "0", -1));//间隔使能
                        // setWearerSets receives the whole list for this imei. A new list is built
                        // for each watch, so no list is shared between watches.
                        LoveSdk.getLoveSdk().trackerData.setWearerSets(trackerWorkMode.getImei(), wearerParas);
                        LoveSdk.getLoveSdk().trackerData.mLocPeriodMaps.put(trackerWorkMode.getImei(), trackerWorkMode.intervalRange);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Packet respond(SocketManager manager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.wearerparaquery", SocketManager.context, code, msg);
        return super.respond(manager);
    }
}
