/*
 * Decodes a server push of the SMS-location setting for one or more wearers. It stores each
 * wearer's value in trackerData under the key smslocSwh and broadcasts that the push arrived.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.response.TrackerLocSMSResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

import java.util.List;

/**
 * 定位推送
 */
public class TrackerLocSMSPush extends Packet {

    public static final String CMD = "P_SMS_LOC";

    public List<TrackerLocSMSResponseData> data;

    public TrackerLocSMSPush() {
        super(SocketConstant.TRACKER_LOCTIONSMS_PUSH_ID, CMD);
    }

    /**
     * All four arguments are ignored; the instance is the same as one from the no-argument
     * constructor.
     */
    public TrackerLocSMSPush(String trkDataID, String time, int power, String imei) {
        super(SocketConstant.TRACKER_LOCTIONSMS_PUSH_ID, CMD);
    }

    @Override
    protected Packet dup() {

        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {

        super.decodeArgs(args, offset, limit);
        try {
            Gson gson = new Gson();
            // The field is a bare JSON array, so it is wrapped as {"data":[...]} for Gson to fill
            // this class's data list.
            final String msgStr = "{\"data\":" + args[offset++] + "}";
            final TrackerLocSMSPush trackerLocSMSPush = gson.fromJson(msgStr, TrackerLocSMSPush.class);
            this.data = trackerLocSMSPush.data;
            if (trackerLocSMSPush != null && this.data != null && this.data.size() > 0) {
                for (TrackerLocSMSResponseData response : this.data) {
                    // The sms_location value is stored in its string form, so whatever type it has
                    // reaches trackerData as text.
                    LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(response.imei, "smslocSwh", String.valueOf(response.sms_location),-1);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Packet respond(SocketManager socket) {
        // Decoding here never assigns status, so the broadcast carries whatever value the base
        // class left, with an empty message.
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.locsmspush", SocketManager.context, status, "");

        return super.respond(socket);
    }
}
