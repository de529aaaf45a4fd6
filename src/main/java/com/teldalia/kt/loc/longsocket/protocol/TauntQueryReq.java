/*
 * Builds the Q_USER_MOMENTS request for one page of moments. target, page size and last id are
 * sent as JSON and framed with an order id from Utils.getDalayTimeId().
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries a page of moments; target is "T" followed by the imei.
 */
public class TauntQueryReq extends Packet {
    public static final String CMD = "Q_USER_MOMENTS";

    private String target;
    /**
     * pageSize and lastId are held as strings, so they go out quoted, for example "pageSize":"20".
     * A null value is left out of the object by org.json.
     */
    private String pageSize;
    private String lastId;

    public TauntQueryReq() {
        super(CMD);
    }

    public TauntQueryReq(String target, String pageSize, String lastId) {
        super(CMD);
        this.target = target;
        this.pageSize = pageSize;
        this.lastId = lastId;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("target", target);
            obj.put("pageSize", pageSize);
            obj.put("lastId", lastId);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
