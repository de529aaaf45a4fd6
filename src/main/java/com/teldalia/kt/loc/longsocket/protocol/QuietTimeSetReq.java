/*
 * Builds the S_MUTE_RANGE request that sets a watch's quiet times. encodeArgs puts the imei and an
 * mrs array into one JSON object, with one item per QuietTime holding its no, enabled, range and
 * week. The object is framed with SOCKET_SET_QUIET_TIME_ID as the order id.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.QuietTime;
import com.teldalia.kt.loc.longsocket.SocketConstant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置免打扰时间及星期: "&9007&{"imei","mrs":[{"no","enabled","range","week"}]}".
 */
public class QuietTimeSetReq extends Packet {
    public static final String CMD = "S_MUTE_RANGE";

    private String imei;
    private List<QuietTime> mQuietTimes;

    public QuietTimeSetReq() {
        super(SocketConstant.SOCKET_SET_QUIET_TIME_ID, CMD);
    }

    public QuietTimeSetReq(String imei, List<QuietTime> quietTimes) {
        super(SocketConstant.SOCKET_SET_QUIET_TIME_ID, CMD);
        this.imei = imei;
        this.mQuietTimes = quietTimes;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        JSONObject obj = new JSONObject();
        // mrs is always added, so a null or empty list still sends {"imei":<imei>,"mrs":[]}.
        JSONArray mrs = new JSONArray();
        try {
            obj.put("imei", imei);
            if (mQuietTimes != null) {
                for (QuietTime qt : mQuietTimes) {
                    JSONObject item = new JSONObject();
                    item.put("no", qt.no);
                    item.put("enabled", qt.enabled);
                    item.put("range", qt.range);
                    item.put("week", qt.week);
                    mrs.put(item);
                }
            }
            // It is put after the loop so that it holds every item. A JSONException before this
            // point leaves mrs out of the object, and the exception is dropped silently.
            obj.put("mrs", mrs);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", SocketConstant.SOCKET_SET_QUIET_TIME_ID, obj);
    }
}
