/*
 * Builds the Q_WISHES query for one watch, encoded as "&<id>&{"imei":...}" with the id from
 * Utils.getDalayTimeId. The constructor requires an imei, but a null one is not rejected.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries the wishes recorded on a watch.
 */
public class TrackerWishesGetReq extends Packet {
    public static final String CMD = "Q_WISHES";

    private String imei;

    public TrackerWishesGetReq(String imei) {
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
