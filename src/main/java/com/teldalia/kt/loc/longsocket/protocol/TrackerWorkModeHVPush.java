/*
 * Applies a pushed list of watch work-mode settings, in the high-version JSON form, to the local
 * tracker data. Each TrackerWorkMode decoded by Gson becomes four WearerPara entries (interval,
 * mode, sleep period and interval switch), stored per imei. Its interval range is kept in
 * mLocPeriodMaps. status becomes "0" only after the whole list has been applied, and respond
 * broadcasts that status with an empty message.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.TrackerWorkMode;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 主动推送的手表模式设置数据（数据格式为高版本格式）
 */
public class TrackerWorkModeHVPush extends Packet {
    public static final String CMD = "P_WORK_MODE_HV";

    private String jsonString;
    public TrackerWorkModeHVPush() {
        super(CMD);
    }

    @Override
    protected void decodeArgs(String[] args, int index, int maxindex) {
        super.decodeArgs(args, index, maxindex);
        int pointer = index;

        jsonString = args[pointer++];//result json string
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<TrackerWorkMode>>(){}.getType();
            List<TrackerWorkMode> trackerWorkModeLists = gson.fromJson(jsonString, type);//解析推送数据

            if(trackerWorkModeLists != null) {
                for (TrackerWorkMode trackerWorkMode:trackerWorkModeLists) {
                    List<WearerPara> wearerParas = new ArrayList<>();
                    // The interval arrives in seconds and is cut to whole minutes with a floor of
                    // 3, so "600" gives 10, and "90" gives 1, which is raised to 3.
                    int interval=Integer.parseInt(trackerWorkMode.getInterval()) / 60;
                    if(interval<3){
                        interval=3;
                    }
                    WearerPara paraLocInterval = new WearerPara(trackerWorkMode.getImei(),"locInterval", String.valueOf(interval), -1);
                    wearerParas.add(paraLocInterval);//定位间隔

                    // A missing mode falls back to "1".
                    WearerPara paraMode = new WearerPara(trackerWorkMode.getImei(),"locMode", trackerWorkMode.getMode() != null ? trackerWorkMode.getMode() : "1", -1);
                    wearerParas.add(paraMode);//模式

                    // The sleep value joins the start and end strings with no separator. The
                    // numeric field is 1 when sleep is enabled and 0 otherwise.
                    WearerPara paraSleep = new WearerPara(trackerWorkMode.getImei(),"sleepPeriod", trackerWorkMode.sleepStartTime + trackerWorkMode.sleepEndTime, trackerWorkMode.sleepEnabled ? 1 : 0);
                    wearerParas.add(paraSleep);//休眠时间

                    WearerPara paraIntervalEnabled = new WearerPara(trackerWorkMode.getImei(),"locSwh", trackerWorkMode.intervalEnabled ? "1" : "0", -1);
                    wearerParas.add(paraIntervalEnabled);//间隔使能

                    LoveSdk.getLoveSdk().trackerData.setWearerSets(trackerWorkMode.getImei(), wearerParas);
                    LoveSdk.getLoveSdk().trackerData.mLocPeriodMaps.put(trackerWorkMode.getImei(),trackerWorkMode.intervalRange);//在手表下发设置后改本地数据
                }

                // A null list, or any exception such as a non-numeric interval, skips this line,
                // so status keeps its earlier value. Entries processed before the exception stay
                // stored.
                status = "0";
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Packet respond(SocketManager manager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.wearerparapush", SocketManager.context, status, "");
        return super.respond(manager);
    }

    @Override
    protected Packet dup() {
        return this;
    }


}
