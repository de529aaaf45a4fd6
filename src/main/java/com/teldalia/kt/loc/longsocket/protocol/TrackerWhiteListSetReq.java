/*
 * Builds the E_WL request that switches a watch's white list. Its id slot is filled from
 * Utils.getDalayTimeId at encoding time.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Switches the white list of a watch.
 */
public class TrackerWhiteListSetReq extends Packet {
    public static final String CMD = "E_WL";

    private String imei;
    private int enableFnWl;

    public TrackerWhiteListSetReq(String imei, int enableFnWl) {
        super(CMD);
        this.imei = imei;
        this.enableFnWl = enableFnWl;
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
            // The Java field enableFnWl goes out as enable_fn_wl, the same key
            // TrackerWhiteListPush reads from its pushes.
            obj.put("enable_fn_wl", enableFnWl);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
