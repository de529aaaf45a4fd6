/*
 * Builds the M_DOWN_RESOURCE request, which sends a caller-supplied JSON list to one watch by
 * wrapping it with the imei in a single object.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pushes stories or apps to a watch: "&<order id>&{"imei","list":[...]}".
 */
public class SendStorySetReq extends Packet {
    public static final String CMD = "M_DOWN_RESOURCE";

    private String imei;
    private JSONArray list;

    public SendStorySetReq() {
        // Only the command is passed to Packet, and encodeArgs takes the order id from
        // Utils.getDalayTimeId() instead of a SocketConstant id.
        super(CMD);
    }

    public SendStorySetReq(String imei, JSONArray list) {
        super(CMD);
        this.imei = imei;
        this.list = list;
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
            // A null list is replaced by an empty array, so the "list" key is always present.
            obj.put("list", list != null ? list : new JSONArray());
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
