/*
 * Builds the request that deletes one alert area; unlike the ampersand-joined requests, it
 * serializes as a full JSON envelope with packet id, command, member ID, server version and area
 * ID.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.longsocket.SocketConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertAreaDelReq extends Packet {

    public static final String CMD = "D_ALERT_AREA";
    private String areaID;

    public AlertAreaDelReq() {
        super(SocketConstant.SOCKET_DEL_ALERT_AREA_ID, CMD);
    }

    public AlertAreaDelReq(String areaID) {
        super(SocketConstant.SOCKET_DEL_ALERT_AREA_ID, CMD);
        this.areaID = areaID;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        JSONObject args = new JSONObject();
        JSONObject temp = null;
        // A JSONException is swallowed, so the returned text holds whichever keys were added
        // before the failure.
        try {
            args.put("id", id);
            args.put("cmd", cmd);
            args.put("memberID", super.memberID);
            JSONObject versionData = new JSONObject();
            versionData.put("versionServer", LoveSdk.getLoveSdk().getServerVersion());
            args.put("versionData", versionData);
            temp = new JSONObject();
            // The area ID goes under para; a null areaID from the no-argument constructor leaves
            // the key out, since JSONObject.put with null removes it.
            temp.put("areaID", areaID);
            args.put("para", temp);
        } catch (JSONException e) {
        }
        return args.toString();
    }

}
