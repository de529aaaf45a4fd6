/*
 * Builds the Q_LOCATION request for one wearer's location history on one date. It is tagged with
 * the fixed SOCKET_GET_WEARER_HISTORY_LOC_ID, both in the constructor call and in the id slot of
 * the encoded text.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查找佩戴者一段时间的定位历史数据
 */
public class TrackerHistoryGetReq extends Packet {
    public static final String CMD = "Q_LOCATION";

    private String imei;
    private String date;

    /**
     * The no-argument form leaves imei and date null, and org.json drops null values, so
     * encodeArgs then sends an object with neither key.
     */
    public TrackerHistoryGetReq() {
        super(SocketConstant.SOCKET_GET_WEARER_HISTORY_LOC_ID, CMD);
    }

    public TrackerHistoryGetReq(String imei, String date) {
        super(SocketConstant.SOCKET_GET_WEARER_HISTORY_LOC_ID, CMD);
        this.imei = imei;
        this.date = date;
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
            obj.put("date", date);
        } catch (JSONException e) {
        }
        // Produces "&<id>&<json>", for example &<id>&{"imei":"X","date":"D"}. The date is passed
        // through exactly as given.
        return String.format("&%s&%s", SocketConstant.SOCKET_GET_WEARER_HISTORY_LOC_ID, obj);
    }
}
