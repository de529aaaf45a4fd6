/*
 * Builds the MQ_AUTO_POWER request for a watch's automatic power schedule. It sends only the imei
 * and uses SOCKET_QUERY_AUTOPOWER_ID both as the packet id and as the order id in the frame.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询自动开关机。
 */
public class TrackerAutoPowerQueryReq extends Packet {
    public static final String CMD = "MQ_AUTO_POWER";

    private String imei;

    /**
     * Leaves imei null, which org.json drops, so this constructor encodes "&<id>&{}".
     */
    public TrackerAutoPowerQueryReq() {
        super(SocketConstant.SOCKET_QUERY_AUTOPOWER_ID, CMD);
    }

    public TrackerAutoPowerQueryReq(String imei) {
        super(SocketConstant.SOCKET_QUERY_AUTOPOWER_ID, CMD);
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
        return String.format("&%s&%s", SocketConstant.SOCKET_QUERY_AUTOPOWER_ID, obj);
    }
}
