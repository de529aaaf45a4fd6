/*
 * Decodes the reply to a latest-data query. On status "0" it parses the array of per-wearer
 * records. Each record is cached as a TrackerLeastData in leastTrackerDataMap and as wearer
 * settings in trackerData. If notifyEnabled is set, it also starts the BLE scan service once.
 * respond broadcasts the outcome.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.LocTypeData;
import com.teldalia.kt.loc.data.TrackerLeastData;
import com.teldalia.kt.loc.data.response.TrackerDataResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.service.ServiceUtils;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

import java.util.List;

/**
 * 定位应答指令
 */
public class TrackerLDGetRes extends Packet {

    public static final String CMD = "R_Q_TLD";
    public List<TrackerDataResponseData> data;
    public String imei;
    public LocTypeData loc;
    public int power, step;
    /**
     * These fields are overwritten per record, so after decoding they describe only the last
     * record in the list.
     */
    public String time;

    private String msg;

    public TrackerLDGetRes() {
        super(SocketConstant.SOCKET_GET_TRACKER_LEATEST_DATA_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    /**
     * The single-string form is overridden to do nothing; all work happens in the array form
     * below.
     */
    @Override
    protected void decodeArgs(String param) {
    }

    @Override
    protected void decodeArgs(String[] args, int offset, final int limit) {

        super.decodeArgs(args, offset, limit);
        status = args[offset++];
        if (status.equals("0")) {
            Gson gson = new Gson();
            try {
                // 跳过一个字段后取数据
                final String msgStr = "{\"data\":" + args[++offset] + "}";
                // TrackerLDPush serves as the Gson template because it declares a data list of the
                // same element type.
                TrackerLDPush trackerLDGetRes = gson.fromJson(msgStr, TrackerLDPush.class);
                data = trackerLDGetRes.data;
                if (data != null && data.size() > 0) {
                    for (TrackerDataResponseData response : data) {
                        time = response.getTime();
                        imei = response.imei;
                        power = response.getPower();
                        // A record with no act or no lct throws here or on the next line. The
                        // catch below then ends the loop, while records already processed stay
                        // cached.
                        step = response.act.getSteps4Today();
                        loc = response.lct;
                        // An empty string and -1 take the places where TrackerLDPush passes its
                        // trkDataID and hit value.
                        LoveSdk.getLoveSdk().leastTrackerDataMap.put(imei, new TrackerLeastData(loc.locationId, "", -1,response.getBeltValue(),
                                power, step, imei, response.getSignal(), loc,response.lct.wifi));
                        LoveSdk.getLoveSdk().trackerData.setWearerSets(imei, response);
                    }
                    // The flag is cleared once the scan starts, so later replies do not start it
                    // again until the flag is set elsewhere.
                    if (LoveSdk.getLoveSdk().notifyEnabled) {
                        ServiceUtils.startScanBleService(LoveSdk.getLoveSdk().context, "", true);
                        LoveSdk.getLoveSdk().notifyEnabled = false;
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    @Override
    public Packet respond(SocketManager socket) {

        // msg is never assigned in this class, so the message argument is always null.
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.trackerldget", SocketManager.context, status, msg);

        return super.respond(socket);
    }
}
