/*
 * Encodes the C_LOC_MARK request that creates a location mark. It sends the create id from
 * SocketConstant, then a JSON object with wearer, type, icon, name, position, address, coordinate
 * type and enabled flag, plus a nested notice object.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a location mark; the same body as LocMarkUpdateReq without the id.
 */
public class LocMarkSetReq extends Packet {
    public static final String CMD = "C_LOC_MARK";

    private String mWearID;
    private String name;
    private int locationType;
    private int markIcon;
    private Double lat;
    private Double lon;
    private String address;
    /**
     * It is never changed after construction, so every request sends coordinateType 4.
     */
    private int coordinateType = 4;
    private boolean enabled;

    public LocMarkSetReq() {
        super(SocketConstant.SOCKET_CREATE_LOC_MARK_ID, CMD);
    }

    /**
     * Callers pass the latitude before the longitude.
     */
    public LocMarkSetReq(String wearID, String name, int lType, int icon, Double lat, Double lon, String address, boolean enable) {
        super(SocketConstant.SOCKET_CREATE_LOC_MARK_ID, CMD);
        this.mWearID = wearID;
        this.name = name;
        this.locationType = lType;
        this.markIcon = icon;
        this.lat = lat;
        this.lon = lon;
        this.address = address;
        this.enabled = enable;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        JSONObject obj = new JSONObject();
        JSONObject objno = new JSONObject();
        try {
            obj.put("wearerId", mWearID);
            obj.put("locationType", locationType);
            obj.put("markIcon", markIcon);
            obj.put("name", name);
            // lat and lon are boxed Doubles, and a null one is left out of the JSON.
            obj.put("lat", lat);
            obj.put("lon", lon);
            obj.put("address", address);
            obj.put("coordinateType", coordinateType);
            obj.put("enabled", enabled);
            // The enabled flag is written twice, at the top level and inside notice, and both
            // copies always hold the same value.
            objno.put("enabled", enabled);
            // The notice times, trigger string and deviation are fixed; this class gives callers
            // no way to set them.
            objno.put("inTime", "120000");
            objno.put("outTime", "120000");
            objno.put("noticeTrigger", "1111111");
            objno.put("deviation", 0);
            obj.put("notice", objno);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", SocketConstant.SOCKET_CREATE_LOC_MARK_ID, obj);
    }
}
