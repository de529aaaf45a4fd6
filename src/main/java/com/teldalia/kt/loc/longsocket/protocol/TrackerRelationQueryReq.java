/*
 * Requests the relation info of one tracker by its IMEI.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

public class TrackerRelationQueryReq extends Packet {
    public static final String CMD = "G_TRACKER_INFO";
    private String imei;

    @Override
    protected Packet dup() {
        return this;
    }

    public TrackerRelationQueryReq() {
        super(SocketConstant.TRACKER_RELATION_QUERY_ID, CMD);
    }

    public TrackerRelationQueryReq(String imei) {
        super(SocketConstant.TRACKER_RELATION_QUERY_ID, CMD);
        this.imei = imei;
    }

    @Override
    protected String encodeArgs() {
        // The leading field is the constant TRACKER_RELATION_QUERY_ID, and the imei follows as
        // plain text rather than JSON. A null imei is written as the text null.
        return String.format("&%s&%s", SocketConstant.TRACKER_RELATION_QUERY_ID, imei);
    }
}
