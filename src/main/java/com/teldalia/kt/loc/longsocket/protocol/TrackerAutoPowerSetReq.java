/*
 * Builds the request that sets a tracker's automatic power on and off schedule. The fields of the
 * given AutoPowerResponseData are serialized into a JSON object, which is appended after the
 * request id.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.response.AutoPowerResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置自动开关机。
 */

public class TrackerAutoPowerSetReq extends Packet {
    public static final String CMD = "S_AUTO_POWER";

    private AutoPowerResponseData mAutoPowerData;
    public TrackerAutoPowerSetReq() {
        super(SocketConstant.SOCKET_SET_AUTOPOWER_ID, CMD);
    }

    public TrackerAutoPowerSetReq( AutoPowerResponseData data) {
        super(SocketConstant.SOCKET_SET_AUTOPOWER_ID, CMD);
        mAutoPowerData = data;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {

        // mAutoPowerData must be set through the data constructor before encoding, because it is
        // read directly here.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imei", mAutoPowerData.imei);
            jsonObject.put("enable", mAutoPowerData.enable);
            jsonObject.put("bootTime", mAutoPowerData.bootTime);
            jsonObject.put("shutdownTime", mAutoPowerData.shutdownTime);
            // The week value is sent under the key weekType.
            jsonObject.put("weekType", mAutoPowerData.week);
        } catch (JSONException e) {
        }

        // Output has the form &<set id>&<json>, with the id taken from SocketConstant.
        return String.format("&%s&%s", SocketConstant.SOCKET_SET_AUTOPOWER_ID,
                jsonObject.toString());
    }

}
