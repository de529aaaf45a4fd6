package com.teldalia.kt.loc.longsocket.protocol;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes location marks of a wearer by id.
 */
public class LocMarkDelReq extends Packet {
    public static final String CMD = "D_LOC_MARK";

    private String mWearID;
    private List<Long> ids;

    public LocMarkDelReq() {
        super(9031, CMD);
    }

    public LocMarkDelReq(String wearID, List<Long> ids) {
        super(9031, CMD);
        this.mWearID = wearID;
        this.ids = ids;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        JSONObject obj = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            obj.put("wearerId", mWearID);
            if (ids != null) {
                for (Long id : ids) {
                    array.put(id);
                }
            }
            obj.put("ids", array);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", 9031, obj);
    }
}
