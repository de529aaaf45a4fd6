/*
 * Builds the request that edits one Bluetooth friend. The record id, the tracker imei, and the
 * friend's imei, name and mobile go into a JSON object, which is appended after the update id.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改蓝牙好友
 */
public class TrackerBluFriendsUpdateReq extends Packet{
    public static final String CMD = "U_FRI";

    private String Id;
    private String imei;
    private String friendImei;
    private int picId;
    private String name;
    private String friendMobile;

    @Override
    protected Packet dup() {
        return this;
    }

    public TrackerBluFriendsUpdateReq() {
        super(SocketConstant.TRACKER_BLUFRIENDS_UPDATE_ID, CMD);
    }

    public TrackerBluFriendsUpdateReq(String id, String imei, String friendImei, int picId, String name,
                                      String friendMobile) {
        super(SocketConstant.TRACKER_BLUFRIENDS_UPDATE_ID, CMD);
        this.Id = id;
        this.name = name;
        this.friendImei = friendImei;
        this.imei = imei;
        this.picId = picId;
        this.friendMobile = friendMobile;
    }

    @Override
    protected String encodeArgs() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The JSON key is lowercase "id", although the field is named Id.
            jsonObject.put("id", Id);
            jsonObject.put("imei", imei);
            jsonObject.put("friendImei", friendImei);
            jsonObject.put("name", name);
            jsonObject.put("friendMobile", friendMobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This format ends with an extra ampersand, giving &<update id>&{...}&.
        return String.format("&%s&%s&", SocketConstant.TRACKER_BLUFRIENDS_UPDATE_ID, jsonObject);
    }
}
