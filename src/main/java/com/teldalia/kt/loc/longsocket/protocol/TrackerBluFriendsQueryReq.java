/*
 * Builds the request asking for a tracker's Bluetooth friend list.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

/**
 * 蓝牙好友数据请求
 */
public class TrackerBluFriendsQueryReq extends Packet{
    public static final String CMD = "Q_FRI";

    private String imei;

    @Override
    protected Packet dup() {
        return this;
    }

    public TrackerBluFriendsQueryReq() {
        super(SocketConstant.TRACKER_BLUFRIENDS_QUERY_ID, CMD);
    }

    public TrackerBluFriendsQueryReq(String imei) {
        super(SocketConstant.TRACKER_BLUFRIENDS_QUERY_ID, CMD);
        this.imei = imei;
    }

    @Override
    protected String encodeArgs() {
        // The encoded argument is the fixed number after an ampersand, so the output is always
        // "&9059".
        return String.format("&%s", 9059);
    }
}
