/*
 * Decodes the server's reply to an auto power query. It reads a status and an identifier, then
 * wraps the JSON array that follows so Gson can map it onto this class's data list. The first
 * entry is cached in the SDK's auto power map, keyed by its imei. When the packet is handled,
 * respond broadcasts the status to the app before deferring to the base class.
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

public class TrackerAutoPowerQueryRes extends Packet{
    public static final String CMD = "R_MQ_AUTO_POWER";

    public String jsonID;

    private String jsonData;

    private List<AutoPowerResponseData> data;

    private String errorMsg;

    public TrackerAutoPowerQueryRes() {
        super(SocketConstant.SOCKET_QUERY_AUTOPOWER_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] argsSplit, int startIndex, int length) {
        super.decodeArgs(argsSplit, startIndex, length);
        int index = startIndex;
        // Fields are positional: status first, then the identifier, then the raw JSON array.
        status = argsSplit[index++];

        jsonID = argsSplit[index++];
        jsonData = argsSplit[index++];
        // The reply carries a bare array, so [{...}] becomes {"data":[{...}]} to match the data
        // field.
        jsonData = "{\"data\":" + jsonData + "}";
        Gson gson = new Gson();
        try {
            TrackerAutoPowerQueryRes autoPowerQueryRes = gson.fromJson(jsonData,
                    TrackerAutoPowerQueryRes.class);
            data = autoPowerQueryRes.data;
            // Only the first entry is cached, and an empty or missing list leaves the map
            // untouched.
            if(data != null && data.size() > 0){
                LoveSdk.getLoveSdk().autoPowerMap.put(data.get(0).imei, data.get(0));
            }
        } catch (Exception e) {
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager socket) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.autopowerquery", SocketManager.context, status,
                errorMsg);
        return super.respond(socket);
    }

}
