/*
 * Builds the Q_WORK_MODE query for one watch. The caller supplies the time id, unlike the other
 * requests here, which take it from Utils.getDalayTimeId.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询手表上的工作模式; the time id is echoed back by R_Q_WORK_MODE.
 */
public class TrackerWorkModeQueryReq extends Packet {
    public static final String CMD = "Q_WORK_MODE";

    private String timeId;
    private String imei;

    public TrackerWorkModeQueryReq() {
        super(CMD);
    }

    public TrackerWorkModeQueryReq(String timeId, String imei) {
        super(CMD);
        this.timeId = timeId;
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
        // The no-argument constructor leaves timeId null, which String.format writes as the text
        // "null".
        return String.format("&%s&%s", timeId, obj);
    }
}
