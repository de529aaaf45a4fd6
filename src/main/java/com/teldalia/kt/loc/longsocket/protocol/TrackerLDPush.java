/*
 * Decodes the server's push of latest wearer data. Each record can refresh the wearer's settings.
 * It also replaces the wearer's entry in leastTrackerDataMap, carrying the cached location forward
 * when the push brings none. In SDK builds it reports the wearer's position as JSON. The class
 * also doubles as the Gson template that TrackerLDGetRes uses to read its data array.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import android.text.TextUtils;

import com.teldalia.kt.LoveAroundSDK;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.LocTypeData;
import com.teldalia.kt.loc.data.TrackerLeastData;
import com.teldalia.kt.loc.data.WiFiData;
import com.teldalia.kt.loc.data.response.TrackerDataResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 定位推送
 */
public class TrackerLDPush extends Packet {

    public static final String CMD = "TLD";

    public List<TrackerDataResponseData> data;
    public String time, imei;
    public String trkDataID;

    public int power, step;
    public LocTypeData loc;

    public List<WiFiData> wifis;

    public TrackerLDPush() {
        super(SocketConstant.SOCKET_PUSH_TRACKER_LEATEST_DATA_ID, CMD);
    }

    /**
     * All four arguments are ignored; the instance is the same as one from the no-argument
     * constructor.
     */
    public TrackerLDPush(String trkDataID, String time, int power, String imei) {
        super(SocketConstant.SOCKET_PUSH_TRACKER_LEATEST_DATA_ID, CMD);
    }

    @Override
    protected Packet dup() {

        return this;
    }

    @Override
    protected void decodeArgs(String param) {
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {

        super.decodeArgs(args, offset, limit);
        try {
            Gson gson = new Gson();
            // Unlike the query reply, this field already is a JSON object with a data key, so it
            // is parsed without wrapping.
            final TrackerLDPush trackerLDPush = gson.fromJson(args[offset++], TrackerLDPush.class);
            this.data = trackerLDPush.data;
            // Nothing is cached when the data array is absent or empty.
            if (trackerLDPush != null && this.data != null && this.data.size() > 0) {
                for (TrackerDataResponseData response : this.data) {
                    // Fields are overwritten per record, so after the loop they hold the last
                    // record read, whose imei respond broadcasts.
                    this.time = response.getTime();
                    this.trkDataID = "";
                    this.imei = response.imei;
                    this.power = response.getPower();
                    this.step = response.act.getSteps4Today();
                    this.loc = response.lct;
                    // A record without lct throws here, and the catch ends processing of any
                    // remaining records.
                    this.wifis = response.lct.wifi;
                    // Wearer settings are refreshed only when the record carries a non-empty st.
                    if (!TextUtils.isEmpty(response.st)) {
                        LoveSdk.getLoveSdk().trackerData.setWearerSets(this.imei, response);
                    }

                    // A location counts as new only when isHasData reports it has content.
                    if (this.loc != null && this.loc.isHasData()) {
                        LoveSdk.getLoveSdk().leastTrackerDataMap.put(imei, new TrackerLeastData(loc.locationId, this.trkDataID,
                                response.getHit(), response.getBeltValue(), power,
                                this.step, this.imei, response.getSignal(),
                                this.loc, wifis));
                    } else {
                        // 没有新位置时沿用上次的位置
                        if (LoveSdk.getLoveSdk().leastTrackerDataMap.get(imei) == null) {
                            // A wearer with neither a new location nor a cached entry is skipped
                            // entirely and is not reported to the SDK.
                            continue;
                        }
                        // The cached location is reused, while hit, belt value, power and steps
                        // come from the new record. The signal is parsed from the cached
                        // location's text, with "0" when it is null.
                        this.loc = LoveSdk.getLoveSdk().leastTrackerDataMap.get(imei).loc;

                        LoveSdk.getLoveSdk().leastTrackerDataMap.put(imei, new TrackerLeastData(loc.locationId, this.trkDataID,
                                response.getHit(), response.getBeltValue(), power,
                                this.step, this.imei,
                                Integer.valueOf(loc.signal != null ? loc.signal : "0").intValue(), this.loc, wifis));
                    }

                    // Builds {"wearers":[{imei,lat,lon,addr}]} for one wearer, so the SDK is
                    // notified once per record rather than once per push.
                    JSONObject json = new JSONObject();
                    JSONArray jarray = new JSONArray();
                    JSONObject json1 = new JSONObject();
                    json1.put("imei", this.imei);
                    json1.put("lat", loc.getLat());
                    json1.put("lon", loc.getLon());
                    json1.put("addr", loc.address);
                    jarray.put(json1);
                    json.put("wearers", jarray);
                    // The SDK callback runs only when Utils.IS_SDK is true; otherwise the JSON is
                    // built and discarded.
                    if (Utils.IS_SDK) {
                        LoveAroundSDK.getSdk().notifyWearerScan(json.toString());
                    }
                }


            }
        } catch (Exception e) {
            // Any failure, such as malformed JSON or a null act, is logged with a fixed text;
            // records handled before it stay cached.
            Log.i("TLD", "TLD");
        }
    }

    @Override
    public Packet respond(SocketManager socket) {
        // The imei sent is that of the last record read, even if that record was skipped at the
        // continue above.
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.trackerldpush", SocketManager.context, status, "", this.imei);

        return super.respond(socket);
    }
}
