/*
 * Builds the S_RING_MODE request that sets how a watch rings. It has no fixed id, so each encoding
 * takes the id that Utils.getDalayTimeId returns at that moment.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the ring mode of a watch.
 */
public class TrackerRingModeSetReq extends Packet {
    public static final String CMD = "S_RING_MODE";

    private String imei;
    private int ringing;

    public TrackerRingModeSetReq(String imei, int ringing) {
        super(CMD);
        this.imei = imei;
        this.ringing = ringing;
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
            // ringing goes out as a JSON number exactly as passed. No range is checked here.
            obj.put("ringing", ringing);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
