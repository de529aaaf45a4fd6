/*
 * Builds the request that turns one safety area on or off, encoding the wearer, the area and the
 * state as JSON after a delay id.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Switches a safety area on or off.
 */
public class AlertAreaEnableSetReq extends Packet {
    public static final String CMD = "ENABLE_ALERT_AREA";

    private String wearerId;
    private String areaId;
    private boolean enabled;

    public AlertAreaEnableSetReq(String wearerId, String areaId, boolean enabled) {
        super(CMD);
        this.wearerId = wearerId;
        this.areaId = areaId;
        this.enabled = enabled;
    }

    @Override
    protected Packet dup() {
        // Returns this same instance, not a copy.
        return this;
    }

    @Override
    protected String encodeArgs() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("wearerId", wearerId);
            obj.put("id", areaId);
            obj.put("enabled", enabled);
        } catch (JSONException e) {
        }
        // The result is "&", the id from Utils.getDalayTimeId(), "&" and the JSON text, whose keys
        // are wearerId, id (holding areaId) and enabled.
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
