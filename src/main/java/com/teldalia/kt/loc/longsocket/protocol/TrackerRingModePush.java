/*
 * Applies a server push of tracker ring modes to the cached wearer settings, then broadcasts.
 * decodeArgs wraps the payload array under a data key so that Gson fills this class's list. Each
 * entry's ringing value is then stored as the "ringMode" setting of its imei in LoveSdk's
 * trackerData. respond sends the status with an empty message.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.FamilyNumber;
import com.teldalia.kt.loc.data.RingModeData;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

import java.util.List;

public class TrackerRingModePush extends Packet {
    public static final String CMD = "P_RI";
    public List<RingModeData> data;

    public TrackerRingModePush() {
        super(CMD);
    }

    public TrackerRingModePush(String batteryType, String id, String msg, List<FamilyNumber> mFamilyNums) {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int count, int len) {
        super.decodeArgs(args, count, len);
        try {
            mResponse = args[count++];
            // status is set before parsing, so the broadcast reports "0" even when the JSON below
            // fails to parse.
            status = "0";
            Gson gson = new Gson();
            mResponse = "{\"data\":" + mResponse + "}";
            TrackerRingModePush temp = gson.fromJson(mResponse, TrackerRingModePush.class);
            if (temp != null && temp.data != null && temp.data.size() > 0) {
                for (RingModeData dt : temp.data) {
                    // An existing ringMode setting for the imei is updated in place. Otherwise a
                    // new WearerPara is appended. Both paths store ringing as its string form with
                    // -1.
                    if (LoveSdk.getLoveSdk().trackerData.isWearerSetExist(dt.imei, "ringMode")) {
                        LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(dt.imei, "ringMode",  String.valueOf(dt.ringing), -1);
                    } else {
                        LoveSdk.getLoveSdk().trackerData.mWearerSets.add(new WearerPara(dt.imei, "ringMode",  String.valueOf(dt.ringing), -1));
                    }
                }
            }
        } catch (Exception e) {
            // Entries processed before an exception stay applied, and the rest are skipped.
            Log.e(CMD, "exception");
        }
    }

    @Override
    public Packet respond(SocketManager t) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.ringmodepush", t.context, status, "");
        return super.respond(t);
    }
}
