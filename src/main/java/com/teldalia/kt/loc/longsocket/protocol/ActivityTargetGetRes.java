/*
 * Decodes the daily-activity reply into the activity list held on the LoveSdk singleton, then
 * respond broadcasts when the status is "0". Because the list lives on that shared object, each
 * successful decode of this reply replaces what earlier replies stored.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.ActivityData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ActivityTargetGetRes extends Packet {

    public static final String CMD = "R_G_DAILY_ACTIVITY";
    private String msg;

    public ActivityTargetGetRes() {
        super(9028, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int off, int len) {
        super.decodeArgs(args, off, len);
        // The entry after the status is skipped; the payload is read at off + 2.
        status = args[off];
        off += 2;
        if (status.equals("0")) {
            String s = args[off++];
            try {
                // The list is replaced before parsing, so a payload that fails to parse still
                // leaves an empty list rather than earlier entries.
                LoveSdk.getLoveSdk().activityList = new ArrayList<ActivityData>();
                Gson gson = new Gson();
                List<ActivityData> mActivityData = gson.fromJson(s,
                        new TypeToken<List<ActivityData>>() {
                        }.getType());
                if (mActivityData != null) {
                    for (ActivityData activityData : mActivityData) {
                        // Entries without an activityDate are dropped; three parsed entries with
                        // one null date leave two in the list.
                        if (activityData.activityDate != null) {
                            LoveSdk.getLoveSdk().activityList.add(activityData);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            msg = args[off++];
        }
    }

    @Override
    public Packet respond(SocketManager manager) {
        // On the success path decodeArgs never assigns msg, so the broadcast's message is whatever
        // msg already held.
        if ("0".equals(status)) {
            SendBroadcasts.sendBoastcasts("com.teldalia.kt.dailyactivityget", SocketManager.context, status,
                    msg);
        }
        return super.respond(manager);
    }
}
