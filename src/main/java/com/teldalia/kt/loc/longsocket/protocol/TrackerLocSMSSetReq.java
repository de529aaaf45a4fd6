/*
 * Builds the S_SMS_LOC request that stores the text of a watch's location SMS. It is sent under
 * the fixed TRACKER_LOCTIONSMS_SET_ID, the same id TrackerLocSMSSetRes is constructed with.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置定位短信内容
 */
public class TrackerLocSMSSetReq extends Packet {
    public static final String CMD = "S_SMS_LOC";

    private String imei;
    private String smsLocation;

    public TrackerLocSMSSetReq() {
        super(SocketConstant.TRACKER_LOCTIONSMS_SET_ID, CMD);
    }

    public TrackerLocSMSSetReq(String imei, String smsLocation) {
        super(SocketConstant.TRACKER_LOCTIONSMS_SET_ID, CMD);
        this.imei = imei;
        this.smsLocation = smsLocation;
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
            // The wire key is sms_location, not the field's Java name. A null text leaves the key
            // out.
            obj.put("sms_location", smsLocation);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", SocketConstant.TRACKER_LOCTIONSMS_SET_ID, obj);
    }
}
