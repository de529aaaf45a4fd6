/*
 * Receives the P_AA push with auto-answer settings for one or more devices. decodeArgs lets Gson
 * fill this class's data list, then merges each entry into LoveSdk's shared tracker data as an
 * "autoAnswer" wearer parameter. respond then broadcasts status "0" on
 * com.teldalia.kt.autoanswerpush.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.AutoAnswerData;
import com.teldalia.kt.loc.data.FamilyNumber;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

import java.util.List;

public class TrackerAutoAnswerPush extends Packet {
    public static final String CMD = "P_AA";
    public List<AutoAnswerData> data;

    public TrackerAutoAnswerPush() {
        super(CMD);
    }

    public TrackerAutoAnswerPush(String type, String start, String end, List<FamilyNumber> mRequestList) {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] dataArray, int field, int len) {
        super.decodeArgs(dataArray, field, len);
        try {
            mResponse = dataArray[field++];
            status = "0";
            Gson mGson = new Gson();
            // The payload is a bare array, so [{"imei":"1",...}] becomes
            // {"data":[{"imei":"1",...}]}, which maps onto the public data field.
            mResponse = "{\"data\":" + mResponse + "}";
            TrackerAutoAnswerPush item = mGson.fromJson(mResponse, TrackerAutoAnswerPush.class);
            if (item != null && item.data != null && item.data.size() > 0) {
                for (AutoAnswerData auto : item.data) {
                    // An existing autoAnswer setting for the imei is updated in place, with
                    // auto_type turned into a string; otherwise a new WearerPara is appended.
                    // Repeated pushes for one device therefore update rather than add.
                    if (LoveSdk.getLoveSdk().trackerData.isWearerSetExist(auto.imei, "autoAnswer")) {
                        LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(auto.imei, "autoAnswer", String.valueOf(auto.auto_type), auto.auto_time);
                    } else {
                        WearerPara factory = new WearerPara(auto.imei, "autoAnswer", String.valueOf(auto.auto_type),
                                auto.auto_time);
                        LoveSdk.getLoveSdk().trackerData.mWearerSets.add(factory);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged under CMD and swallowed, so decoding returns normally.
            Log.e(CMD, "exception");
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.autoanswerpush",
                SocketManager.context, status, "");
        return super.respond(socketManager);
    }
}
