/*
 * Request that asks for per-app info. encodeArgs sends an id from Utils.getDalayTimeId followed by
 * the caller's data string, as &<id>&<data>.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

public class X2AppAloneInfoQueryReq extends Packet {
    public static final String CMD = "QUERY_X2_ALONE_INFO";

    public X2AppAloneInfoQueryReq() {
        super(CMD);
    }

    public X2AppAloneInfoQueryReq(String data) {
        super(CMD);
        // With the default constructor, content stays null and String.format writes it as the text
        // null.
        this.content = data;
    }

    private String pkgName;
    private String content;

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        return String.format("&%s&%s", Utils.getDalayTimeId(), content);
    }
}
