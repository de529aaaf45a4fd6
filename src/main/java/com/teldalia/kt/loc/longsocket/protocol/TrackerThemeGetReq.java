/*
 * Builds the theme query request under id 9007, whose arguments are a value from
 * Utils.getDalayTimeId followed by a one-field JSON object naming the device imei.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

public class TrackerThemeGetReq extends Packet {
    public final static String CMD = "M_QUERY_THEME";
    private String imei;

    public TrackerThemeGetReq() {
        super(9007, CMD);
    }

    public TrackerThemeGetReq(String imei) {
        super(9007, CMD);
        this.imei = imei;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // String.format writes a null imei as the text null inside the quotes.
        return String.format("&%s&{\"imei\":\"%s\"}", Utils.getDalayTimeId(), imei);
    }
}
