/*
 * Builds the Q_TLD request for the newest location record of one watch. It uses the fixed
 * SOCKET_GET_TRACKER_LEATEST_DATA_ID in the constructor and in the id slot of the encoded text.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询最新的定位数据
 */
public class TrackerLDGetReq extends Packet {
    public static final String CMD = "Q_TLD";

    private String imei;

    public TrackerLDGetReq() {
        super(SocketConstant.SOCKET_GET_TRACKER_LEATEST_DATA_ID, CMD);
    }

    public TrackerLDGetReq(String imei) {
        super(SocketConstant.SOCKET_GET_TRACKER_LEATEST_DATA_ID, CMD);
        this.imei = imei;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("imei", imei);
        } catch (JSONException e) {
        }
        // Encodes as "&<id>&{"imei":...}". With the no-argument constructor imei is null, so the
        // object is sent empty, {}.
        return String.format("&%s&%s", SocketConstant.SOCKET_GET_TRACKER_LEATEST_DATA_ID, obj);
    }
}
