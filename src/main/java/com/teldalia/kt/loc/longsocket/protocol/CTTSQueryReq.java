/*
 * Asks for one watch's contact list, sending its imei as JSON after an id taken from
 * Utils.getDalayTimeId.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries the contact list of a watch.
 */
public class CTTSQueryReq extends Packet {
    public static final String CMD = "MG_ALL_CTTS";

    private String imei;

    public CTTSQueryReq(String imei) {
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
        // This id is the one the reply echoes as its second field, which CTTSQueryRes skips when
        // decoding.
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
