/*
 * Encodes the D_LOC_MARK request: the delete id from SocketConstant, then a JSON object with the
 * wearer id under "wearerId" and the mark ids under "ids".
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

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
        super(SocketConstant.SOCKET_DEL_LOC_MARK_ID, CMD);
    }

    /**
     * Both arguments are kept as given and read only at encode time.
     */
    public LocMarkDelReq(String wearID, List<Long> ids) {
        super(SocketConstant.SOCKET_DEL_LOC_MARK_ID, CMD);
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
            // A null list sends an empty ids array; each Long is put as a number, and duplicates
            // are sent as given.
            if (ids != null) {
                for (Long id : ids) {
                    array.put(id);
                }
            }
            obj.put("ids", array);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", SocketConstant.SOCKET_DEL_LOC_MARK_ID, obj);
    }
}
