package com.teldalia.kt.loc.longsocket.protocol;

/**
 * 蓝牙好友数据请求
 */
public class TrackerBluFriendsQueryReq extends Packet{
    /**
     * Request for the Bluetooth friends list.
     */
    public static final String CMD = "Q_FRI";

    private String imei;

    @Override
    protected Packet dup() {
        return this;
    }

    public TrackerBluFriendsQueryReq() {
        super(9063, CMD);
    }

    public TrackerBluFriendsQueryReq(String imei) {
        super(9063, CMD);
        this.imei = imei;
    }

    @Override
    protected String encodeArgs() {
        // The imei field is not written into the arguments.
        return String.format("&%s", 9059);
    }
}
