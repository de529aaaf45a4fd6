/*
 * Builds the query for one page of music to push to a tracker. The arguments are the id from
 * Utils.getDalayTimeId and a JSON object, joined by ampersands. The object holds the imei, paging
 * values and a tag taken from the device model stored for that imei.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.utils.Utils;

import org.json.JSONObject;

public class TrackerPushMusciQueryReq extends Packet {
    public static final String CMD = "Q_PUSH_MUSIC";

    private String imei;
    private int page;
    private int pageSize;

    public TrackerPushMusciQueryReq() {
        super(CMD);
    }

    public TrackerPushMusciQueryReq(String imei, int page, int pageSize) {
        super(CMD);
        this.imei = imei;
        this.page = page;
        this.pageSize = pageSize;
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
            obj.put("page", page);
            obj.put("pageSize", pageSize);
            // The tag is put last. If anything here throws, imei, page and pageSize are already in
            // the object and only tag is left out.
            obj.put("tag", LoveSdk.getLoveSdk().deviceModelMap.get(imei).toUpperCase());
        } catch (Exception e) {
        }
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj.toString());
    }
}
