/*
 * Builds the request that updates a location mark for a wearer over the long socket. A constructor
 * stores the mark's identity, position and flags. encodeArgs then writes an ampersand, the packet
 * ID, a second ampersand and one JSON object that nests a notice block. The two constructors
 * differ in where the IMEI comes from and whether an address is kept.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.notice;
import com.teldalia.kt.loc.longsocket.SocketConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class LocMarkUpdateReq extends Packet {
    public static final String CMD = "U_LOC_MARK";

    private long alertID;
    private String mWearID;
    private String imei;
    private int locationType;
    private int markIcon;
    private String name;
    private double lat;
    private double lon;
    private String address;
    /**
     * No constructor or method here changes this value, so every encoded request carries
     * coordinateType 4.
     */
    private int coordinateType = 4;
    private boolean enabled;
    private notice notice;

    public LocMarkUpdateReq() {
        super(SocketConstant.SOCKET_UPDATE_LOC_MARK_ID, CMD);
    }

    public LocMarkUpdateReq(long id, String wearID, int lType, int icon, String name, double lat, double lon, String address, boolean enable) {
        super(SocketConstant.SOCKET_UPDATE_LOC_MARK_ID, CMD);
        alertID = id;
        mWearID = wearID;
        this.name = name;
        this.locationType = lType;
        this.markIcon = icon;
        this.lat = lat;
        this.lon = lon;
        this.address = address;
        this.enabled = enable;
        // The IMEI is looked up from the wearer ID through LoveSdk when the request is built, not
        // when it is encoded.
        this.imei=LoveSdk.getLoveSdk().getImeiByWearerId(mWearID);
    }

    /**
     * Takes the IMEI from the caller instead of looking it up; address is not a parameter, so it
     * stays null.
     */
    public LocMarkUpdateReq(long id, String wearID, String imei, int lType, int icon, String name, double lat, double lon, boolean enable) {
        super(SocketConstant.SOCKET_UPDATE_LOC_MARK_ID, CMD);
        this.alertID = id;
        this.mWearID = wearID;
        this.name = name;
        this.locationType = lType;
        this.markIcon = icon;
        this.lat = lat;
        this.lon = lon;
        this.enabled = enable;
        this.imei=imei;
    }

    @Override
    protected Packet dup() {
        return this;
    }


    @Override
    protected String encodeArgs() {
        JSONObject obj = new JSONObject();
        JSONObject objno = new JSONObject();
        // A JSONException, such as one from a NaN or infinite lat or lon, is swallowed, and the
        // fields put before it are still sent.
        try {
            // The IMEI sent is the imei field set by the constructor.
            obj.put("imei", imei);
            obj.put("id", alertID);
            obj.put("wearerId", mWearID);
            obj.put("locationType", locationType);
            obj.put("markIcon", markIcon);
            obj.put("name", name);
            obj.put("lat", lat);
            obj.put("lon", lon);
            // A null address, as the second constructor leaves it, makes org.json drop the key
            // rather than store a null.
            obj.put("address", address);
            obj.put("coordinateType", coordinateType);
            obj.put("enabled", enabled);
            objno.put("enabled", enabled);
            // Apart from enabled, which mirrors the top-level flag, the notice block always
            // carries these fixed values.
            objno.put("inTime", "120000");
            objno.put("outTime", "120000");
            objno.put("noticeTrigger", "1111111");
            objno.put("deviation", 0);
            obj.put("notice", objno);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", SocketConstant.SOCKET_UPDATE_LOC_MARK_ID, obj.toString());
    }
}
