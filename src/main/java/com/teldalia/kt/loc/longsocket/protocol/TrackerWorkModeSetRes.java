/*
 * Handles the server's reply to a set-work-mode command for a tracker. decodeArgs reads a result
 * code and time id, then either a JSON payload with an optional text (code "0") or a text alone.
 * On success, respond parses the JSON into TrackerWorkMode, turns each present setting into a
 * WearerPara and stores the list for that IMEI through setWearerSets. It then broadcasts the code
 * and text. dup returns the same instance, so the fields set while decoding are the ones respond
 * reads.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.TrackerWorkMode;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Item: 监听设设置手表工作模式
 */
public class TrackerWorkModeSetRes extends Packet {

    public final static String CMD = "R_S_WORK_MODE";

    private String code;
    private String msg;
    private String timeId;
    private String message;

    public TrackerWorkModeSetRes() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int size) {
        super.decodeArgs(args, offset, size);

        // Layout from offset on success is code, timeId, message, then optional msg; otherwise it
        // is code, timeId, msg. For example, with offset 0, ["0","17","{...}"] leaves msg as "".
        int argOffset = offset;
        this.code = args[argOffset++];
        this.timeId = args[argOffset++];
        if("0".equals(code)) {
            this.message = args[argOffset++];
            // The optional text is detected against the whole array length, not offset plus size.
            if(args.length > argOffset) {
                this.msg = args[argOffset++];
            }else {
                this.msg = "";
            }
        }else{
            this.msg = args[argOffset++];
        }
    }

    @Override
    public Packet respond(SocketManager manager) {
        if("0".equals(code)) {
            //成功
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(message);
            } catch (Exception e) {
                e.printStackTrace();
                return super.respond(manager);
            }
            TrackerWorkMode trackerWorkMode = TrackerWorkMode.getInstance(jsonObject);
            List<WearerPara> list = new ArrayList<>();
            if(!TextUtils.isEmpty(trackerWorkMode.getMode())) {
                list.add(new WearerPara(trackerWorkMode.getImei(),"locMode",trackerWorkMode.getMode(),-1));
            }
            if(!TextUtils.isEmpty(trackerWorkMode.getInterval())) {
                // The interval must be an integer string and is divided by 60 with truncation, so
                // "300" is stored as "5" and "90" as "1".
                list.add(new WearerPara(trackerWorkMode.getImei(),"locInterval",String.valueOf(Integer.parseInt(trackerWorkMode.getInterval())/60),-1));
            }
            if(!TextUtils.isEmpty(trackerWorkMode.getStartTime())) {
                // The start and end times are joined with no separator, and the last argument is 1
                // or 0 from the sleep flag, where the other entries pass -1.
                list.add(new WearerPara(trackerWorkMode.getImei(),"sleepPeriod",trackerWorkMode.getStartTime() + trackerWorkMode.getEndTime() , trackerWorkMode.getSleepEnable() ? 1 : 0));
            }
            // The list is stored even when empty, which happens if mode, interval and start time
            // are all empty.
            LoveSdk.getLoveSdk().trackerData.setWearerSets(trackerWorkMode.getImei(),list);
        }
        // Runs for both success and failure codes, so receivers must check code themselves.
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.wearerworkmodeset", SocketManager.context, code, msg);
        return super.respond(manager);
    }
}
