/*
 * Encodes the Q_FN query for one watch's family numbers as "&id&{imei}". The id is
 * SocketConstant.SOCKET_QUERY_FAMILYNUMBER_ID, the same one passed to the Packet constructor.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries the family numbers of a watch.
 */
public class FamilyNumbersQueryReq extends Packet {
    public static final String CMD = "Q_FN";

    private String imei;

    /**
     * Leaves imei null, which org.json's put treats as removing the key, so the body becomes {}.
     */
    public FamilyNumbersQueryReq() {
        super(SocketConstant.SOCKET_QUERY_FAMILYNUMBER_ID, CMD);
    }

    public FamilyNumbersQueryReq(String imei) {
        super(SocketConstant.SOCKET_QUERY_FAMILYNUMBER_ID, CMD);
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
        return String.format("&%s&%s", SocketConstant.SOCKET_QUERY_FAMILYNUMBER_ID, obj);
    }
}
