/*
 * Decodes the reply to a high-version work-mode change and copies the reported settings into local
 * tracker data. The arguments are code and a time id, followed by a JSON object and an optional
 * message when code is "0", or by a message alone otherwise. respond broadcasts code and msg.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.TrackerWorkMode;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 终端修改或手机终端查看手表上的工作模式(高版本)
 */
public class TrackerWorkModeHVSetRes extends Packet {
    public static final String CMD = "R_S_WORK_MODE_HV";
    private String code;
    private String message;
    private String msg;
    private String timeId;

    public TrackerWorkModeHVSetRes() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int index, int maxindex) {
        super.decodeArgs(args,index,maxindex);
        int pointer = index;

        code = args[pointer++];
        timeId = args[pointer++];
        try {
            if ("0".equals(code)) {
                message = args[pointer++];//result json
                // The trailing message is optional on success; without it msg becomes "" rather
                // than null.
                if (args.length > pointer) {
                    msg = args[pointer++];//msg string
                } else {
                    msg = "";
                }

                TrackerWorkMode item = new Gson().fromJson(message, TrackerWorkMode.class);

                List<WearerPara> list = new ArrayList<>();
                // Unlike the push handlers, mode, interval and sleep period are each added only
                // when present. When all three are empty, the list holds just the interval switch.
                if (!TextUtils.isEmpty(item.getMode())) {
                    WearerPara locPara = new WearerPara(item.getImei(), "locMode", item.getMode(), -1);
                    list.add(locPara);
                }
                if (!TextUtils.isEmpty(item.getInterval())) {
                    // Seconds are cut to minutes with no floor here, so "90" gives 1, where the
                    // push handlers would raise it to 3.
                    int interval=Integer.parseInt(item.getInterval()) / 60;
                    WearerPara locPara = new WearerPara(item.getImei(), "locInterval", String.valueOf(interval), -1);
                    list.add(locPara);
                }
                // Only sleepStartTime is checked; sleepEndTime is appended as it is.
                if (!TextUtils.isEmpty(item.sleepStartTime)) {
                    WearerPara locPara = new WearerPara(item.getImei(), "sleepPeriod", item.sleepStartTime + item.sleepEndTime, item.sleepEnabled ? 1 : 0);
                    list.add(locPara);
                }
                WearerPara paraIntervalEnabled = new WearerPara(item.getImei(),"locSwh", item.intervalEnabled ? "1" : "0", -1);
                list.add(paraIntervalEnabled);//间隔使能
                // The interval range and the parameter list are both keyed by the imei taken from
                // the reply object.
                LoveSdk.getLoveSdk().trackerData.mLocPeriodMaps.put(item.getImei(),item.intervalRange);//保存间隔时间段
                LoveSdk.getLoveSdk().trackerData.setWearerSets(item.getImei(), list);
            } else {
                msg = args[pointer++];
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Packet respond(SocketManager manager) {
        if ("0".equals(code)) {
        }
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.wearerworkmodeset", SocketManager.context, code, msg);
        return super.respond(manager);
    }
}
