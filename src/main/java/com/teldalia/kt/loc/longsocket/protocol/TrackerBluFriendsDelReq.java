/*
 * Builds the request that deletes Bluetooth friends of a tracker. The imei and the friend
 * identifiers go into a JSON object, with the identifiers as an array under "friend", and the
 * object is appended after the delete id.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除蓝牙好友
 */
public class TrackerBluFriendsDelReq extends Packet {
    public static final String CMD = "D_FRI";

    private String imei;

    private List<String> friends;

    @Override
    protected Packet dup() {
        return this;
    }

    public TrackerBluFriendsDelReq() {
        super(SocketConstant.TRACKER_BLUFRIENDS_DEL_ID, CMD);
    }

    public TrackerBluFriendsDelReq(String imei, List<String> friends) {
        super(SocketConstant.TRACKER_BLUFRIENDS_DEL_ID, CMD);
        this.imei = imei;
        this.friends = friends;
    }

    @Override
    protected String encodeArgs() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imei", imei);

            JSONArray array = new JSONArray();
            // friends must be non-null here. A NullPointerException is not a JSONException, so it
            // is not caught. An empty list gives an empty array.
            for (String item : friends) {
                array.put(item);
            }
            jsonObject.put("friend", array);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The result looks like &<delete id>&{"imei":...,"friend":[...]}.
        return String.format("&%s&%s", SocketConstant.TRACKER_BLUFRIENDS_DEL_ID, jsonObject);
    }
}
