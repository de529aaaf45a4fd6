/*
 * Encodes the Q_LOC_MARK request: the query id from SocketConstant, then a JSON object with the
 * target and the location type of the marks wanted.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries the location marks of one type; the target is a wearer id or an imei.
 */
public class LocMarkQueryReq extends Packet {
    public static final String CMD = "Q_LOC_MARK";

    private String target;
    private int locationType;

    /**
     * The no-argument form leaves target null, so only locationType 0 is sent.
     */
    public LocMarkQueryReq() {
        super(SocketConstant.SOCKET_QUERY_LOC_MARK_ID, CMD);
    }

    public LocMarkQueryReq(String target, int locationType, boolean isTime24) {
        super(SocketConstant.SOCKET_QUERY_LOC_MARK_ID, CMD);
        this.target = target;
        this.locationType = locationType;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        JSONObject obj = new JSONObject();
        try {
            // The target goes under "wearerId" whether it holds a wearer id or an imei;
            // locationType is an int and is always written.
            obj.put("wearerId", target);
            obj.put("locationType", locationType);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", SocketConstant.SOCKET_QUERY_LOC_MARK_ID, obj);
    }
}
