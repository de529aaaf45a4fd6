/*
 * Handles the server's time-mode push. The payload is a JSON array of objects carrying imei and
 * hourTime24, which Gson parses into instances of this class. Each entry is written into the
 * shared wearer settings held by LoveSdk under the key "timeMode". respond then announces the
 * outcome with a "com.teldalia.kt.timemodepush" broadcast that carries status and an empty
 * message.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.FamilyNumber;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class TrackerTimeModePush extends Packet {
    public final static String CMD = "P_TM";
    public String imei;
    public int hourTime24;

    @Override
    protected Packet dup() {
        return this;
    }

    public TrackerTimeModePush() {
        super(CMD);
    }

    public TrackerTimeModePush(String lastCmd, String lastMSg, String imei, List<FamilyNumber> numberList) {
        super(CMD);
    }

    @Override
    protected void decodeArgs(String[] slices, int idx, int end) {
        super.decodeArgs(slices, idx, end);
        try {
            mResponse = slices[idx++];
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // TrackerTimeModePush objects rather than maps.
            Type type = new TypeToken<List<TrackerTimeModePush>>() {
            }.getType();
            List<TrackerTimeModePush> list = gson.fromJson(mResponse, type);
            for (TrackerTimeModePush push : list) {
                if (push == null || TextUtils.isEmpty(push.imei)) {
                    continue;
                }
                // If isWearerSetExist reports an entry, it is updated through setWearerParaStatus;
                // otherwise a new WearerPara is appended, holding the hour value as text and -1.
                if (LoveSdk.getLoveSdk().trackerData.isWearerSetExist(push.imei, "timeMode")) {
                    LoveSdk.getLoveSdk().trackerData.
                            setWearerParaStatus(push.imei, "timeMode", String.valueOf(push.hourTime24), -1);
                } else {
                    LoveSdk.getLoveSdk().trackerData.mWearerSets.add(new WearerPara(push.imei, "timeMode", String.valueOf(push.hourTime24), -1));
                }
            }
            // status becomes "0" only when parsing and every update finish; any exception,
            // including the null list Gson returns for empty input, skips this line and is only
            // logged.
            status = "0";
        } catch (Exception e) {
            Log.e(CMD, "exception");
        }
    }

    @Override
    public Packet respond(SocketManager sm) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.timemodepush", sm.context, status, "");
        return super.respond(sm);
    }
}
