/*
 * Builds the Q_WORK_MODE_HV query for one watch's work mode, which TrackerWorkModeHVQueryRes
 * decodes. The id slot is filled from Utils.getDalayTimeId each time the packet is encoded.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询手表上的工作模式（高版本格式）
 */
public class TrackerWorkModeHVQueryReq extends Packet {
    public static final String CMD = "Q_WORK_MODE_HV";

    private String imei;

    public TrackerWorkModeHVQueryReq(String imei) {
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
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
