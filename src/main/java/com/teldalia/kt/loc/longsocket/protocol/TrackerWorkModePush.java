/*
 * Applies a pushed array of work-mode settings to local tracker data, parsing it with org.json and
 * TrackerWorkMode.getInstance. Each entry yields interval, mode and sleep-period parameters stored
 * per imei. Unlike the high-version push, it sets no interval switch and no interval range.
 * respond broadcasts status with an empty message on the same action as that push.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.TrackerWorkMode;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackerWorkModePush extends Packet {
    public static final String CMD = "P_WORK_MODE";

    private String jsonString;
    public TrackerWorkModePush() {
        super(CMD);
    }

    @Override
    protected void decodeArgs(String[] args, int index, int maxindex) {
        super.decodeArgs(args, index, maxindex);
        int pointer = index;

        jsonString = args[pointer++];//result json string
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObject = jsonArray.getJSONObject(i);
                TrackerWorkMode trackerWorkMode = TrackerWorkMode.getInstance(jObject);
                List<WearerPara> list = new ArrayList<>();

                // Seconds become whole minutes, raised to at least 3, so "240" gives 4, and "120"
                // gives 2, which is raised to 3.
                int interval= Integer.parseInt(trackerWorkMode.getInterval()) / 60;

                int  min=3;
                 if(interval<3){
                     interval=min;
                 }
                WearerPara paraLocInterval = new WearerPara(trackerWorkMode.getImei(),"locInterval", String.valueOf(interval), -1);
                list.add(paraLocInterval);//定位间隔

                WearerPara paraMode = new WearerPara(trackerWorkMode.getImei(),"locMode", trackerWorkMode.getMode() != null ? trackerWorkMode.getMode() : "1", -1);
                list.add(paraMode);//模式

                // Start and end times are joined without a separator, and the flag is 1 when sleep
                // is enabled.
                WearerPara paraSleep = new WearerPara(trackerWorkMode.getImei(),"sleepPeriod", trackerWorkMode.getStartTime() + trackerWorkMode.getEndTime(), trackerWorkMode.getSleepEnable() ? 1 : 0);
                list.add(paraSleep);//休眠时间

                LoveSdk.getLoveSdk().trackerData.setWearerSets(trackerWorkMode.getImei(), list);
            }

            // An empty array still reaches this line and reports "0". A malformed JSON string or a
            // non-numeric interval skips it, while entries stored before the failure remain.
            status = "0";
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
