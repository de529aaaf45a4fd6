/*
 * Receives the P_AUTO_POWER push with auto power on/off settings. decodeArgs wraps the JSON array
 * as {"data":...}, parses it with Gson, and stores the first entry in LoveSdk's autoPowerMap keyed
 * by its imei. respond then broadcasts reason, message and that imei on
 * com.teldalia.kt.autopowerpush.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.response.AutoPowerResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

import java.util.List;

/**
 * Auto power on/off push
 */
public class TrackerAutoPowerPush extends Packet {

    public static final String CMD = "P_AUTO_POWER";
    private int reason;
    private String message;
    private String jsonData;
    private List<AutoPowerResponseData> data;
    /**
     * Starts empty, so the broadcast carries "" when the push has no entries or fails to parse.
     */
    private String imei = "";

    public TrackerAutoPowerPush() {
        super(SocketConstant.SOCKET_PUSH_AUTOPOWER_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] dataArray, int field, int len) {
        super.decodeArgs(dataArray, field, len);
        jsonData = dataArray[field++];
        jsonData = "{\"data\":" + jsonData + "}";
        Gson mGson = new Gson();
        try {
            data = mGson.fromJson(jsonData, TrackerAutoPowerPush.class).data;
            // Only element 0 is used, so in a payload for two devices the second is neither stored
            // nor broadcast.
            if (data != null && data.size() > 0) {
                LoveSdk.getLoveSdk().autoPowerMap.put(data.get(0).imei, data.get(0));
                imei = data.get(0).imei;
            }
        } catch (Exception e) {
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.autopowerpush",
                SocketManager.context, String.valueOf(reason), message, imei);
        return super.respond(socketManager);
    }
}
