/*
 * Asks for a device's app mode with M_QUERY_MODE, sending only the imei after the getDalayTimeId
 * value.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

/**
 * get app status mode
 */
public class TrackerAppModeGetReq extends Packet {
    public static final String CMD = "M_QUERY_MODE";
    private String imei;

    public TrackerAppModeGetReq() {
        super(CMD);
    }

    public TrackerAppModeGetReq(String imei) {
        super(CMD);
        this.imei = imei;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    // 取设置
    @Override
    protected String encodeArgs() {
        // The JSON is built by hand, so the imei is inserted unescaped and a null one becomes the
        // text null.
        return String.format("&%s&{\"imei\":\"%s\"}", Utils.getDalayTimeId(), imei);
    }
}
