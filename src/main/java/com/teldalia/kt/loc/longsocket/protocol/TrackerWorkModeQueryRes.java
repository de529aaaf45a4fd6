/*
 * Decodes the reply to a work-mode query. The arguments are code and a time id, followed by either
 * a JSON array of settings when code is "0" or an error message otherwise. Each array entry is
 * converted as in the low-version push into interval, mode and sleep-period parameters stored per
 * imei. respond broadcasts code and msg on the query action.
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

/**
 * 终端修改或手机终端查看手表上的工作模式(高版本)
 */
public class TrackerWorkModeQueryRes extends Packet{
    public static final String CMD = "R_Q_WORK_MODE";
    private String code;
    private String message;
    private String msg;
    private String timeId;

    public TrackerWorkModeQueryRes() {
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

        try {
            // code and timeId are read inside the try, so a too-short args array is caught here.
            // In that case code stays null and the broadcast carries a null code.
            code = args[pointer++];
            timeId = args[pointer++];
            if ("0".equals(code)) {
                message = args[pointer++];//result json
                // msg is set to "" before parsing, so the success broadcast carries an empty
                // message rather than null even if parsing fails later.
                msg = "";
                JSONArray jsonArray = new JSONArray(message);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    TrackerWorkMode trackerWorkMode = TrackerWorkMode.getInstance(jObject);
                    List<WearerPara> list = new ArrayList<>();

                    // Same conversion as the push: seconds to minutes with a floor of 3, so "45"
                    // gives 0, which is raised to 3.
                    int interval= Integer.parseInt(trackerWorkMode.getInterval()) / 60;
                    int  min=3;
                    if(interval<3){
                        interval=min;
                    }
                    WearerPara paraLocInterval = new WearerPara(trackerWorkMode.getImei(),"locInterval", String.valueOf(interval), -1);
                    list.add(paraLocInterval);//定位间隔

                    WearerPara paraMode = new WearerPara(trackerWorkMode.getImei(),"locMode", trackerWorkMode.getMode() != null ? trackerWorkMode.getMode() : "1", -1);
                    list.add(paraMode);//模式

                    WearerPara paraSleep = new WearerPara(trackerWorkMode.getImei(),"sleepPeriod", trackerWorkMode.getStartTime() + trackerWorkMode.getEndTime(), trackerWorkMode.getSleepEnable() ? 1 : 0);
                    list.add(paraSleep);//休眠时间

                    LoveSdk.getLoveSdk().trackerData.setWearerSets(trackerWorkMode.getImei(), list);
                }
            } else {
                // On failure the message follows the time id directly.
                msg = args[pointer++];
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
