/*
 * Builds the query for all members bound to one watch: "&", the value of Utils.getDalayTimeId(),
 * "&", then a JSON object holding only the imei. WearerBoundGetRes decodes the answer.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries every family member bound to a watch.
 */
public class WearerBoundGetReq extends Packet {
    public static final String CMD = "WEARER_GET_ALL_BINDINGS";

    private String imei;

    public WearerBoundGetReq(String imei) {
        super(CMD);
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
        // A null imei leaves the JSON empty, so the last field is then {}.
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
