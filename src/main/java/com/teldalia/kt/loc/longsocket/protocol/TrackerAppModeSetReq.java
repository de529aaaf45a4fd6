/*
 * Sends M_SET_MODE to change a device's mode and per-app status. The request wraps a
 * TrackerAppStatus, and encodeArgs appends its JSON form after the getDalayTimeId value.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.TrackerAppStatus;
import com.teldalia.kt.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * set APP MODE status
 */
public class TrackerAppModeSetReq extends Packet {
    public static final String CMD = "M_SET_MODE";
    private TrackerAppStatus data;

    public TrackerAppModeSetReq() {
        super(CMD);
    }

    public TrackerAppModeSetReq(TrackerAppStatus data) {
        super(CMD);
        this.data = data;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        return String.format("&%s&%s", Utils.getDalayTimeId(), getRequest());
    }

    /**
     * Produces {"imei", "mode", "appStatus"}, where each AppStatusBean becomes an {apk, status}
     * entry. A null appStatus list still yields an empty array. data must be set before encoding,
     * which the no-argument constructor does not do.
     */
    private String getRequest() {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            object.put("imei", data.imei);
            object.put("mode", data.mode);
            if (data.appStatus != null)
                for (TrackerAppStatus.AppStatusBean appStatusBean : data.appStatus) {
                    JSONObject object1 = new JSONObject();
                    object1.put("apk", appStatusBean.apk);
                    object1.put("status", appStatusBean.status);
                    array.put(object1);
                }

            object.put("appStatus", array);
        } catch (JSONException e) {
            // A JSONException ends the build early, and the partial object is returned as is.
            e.getCause();
        }
        return object.toString();
    }
}
