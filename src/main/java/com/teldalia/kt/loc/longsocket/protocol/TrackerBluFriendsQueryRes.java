/*
 * Decodes the reply to a Bluetooth friend query: a status, an identifier and a JSON array of
 * friends. The array is wrapped as {"data":...} and parsed with Gson into this class's data list.
 * The list is stored in the SDK under the current wearer's imei, and respond broadcasts the status
 * to the app.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.response.TrackerBluFriendsDataResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

import java.util.List;

/**
 * 蓝牙好友数据请求回复
 */
public class TrackerBluFriendsQueryRes extends Packet{
    public static final String CMD = "R_Q_FRI";

    private String jsonData;
    private String jsonID;

    private List<TrackerBluFriendsDataResponseData> data;

    private String errorMsg;

    public TrackerBluFriendsQueryRes() {
        super(SocketConstant.TRACKER_BLUFRIENDS_QUERY_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] argsSplit, int startIndex, int length) {
        super.decodeArgs(argsSplit, startIndex, length);
        int index = startIndex;
        // status is not declared here, so it is the field inherited from Packet, which respond
        // later broadcasts.
        status = argsSplit[index++];

        jsonID = argsSplit[index++];

        jsonData = argsSplit[index++];
        // For example, [] becomes {"data":[]}, which Gson maps to an empty list.
        jsonData = "{\"data\":" + jsonData + "}";
        Gson gson = new Gson();
        try {
            TrackerBluFriendsQueryRes friendsQueryRes = gson.fromJson(jsonData, TrackerBluFriendsQueryRes.class);
            data = friendsQueryRes.data;

            // If parsing or this update throws, the error is only logged. respond still broadcasts
            // the status that was read before the try.
            LoveSdk.getLoveSdk().updateBluFriends(LoveSdk.getLoveSdk().getCurrentWearer().imei, data);
        } catch (Exception e) {
            Log.e("SocketManager", e.toString());
        }

    }

    @Override
    public Packet respond(SocketManager socket) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.trackerblufriendsquery", SocketManager.context, status,
                errorMsg);

        return super.respond(socket);
    }

}
