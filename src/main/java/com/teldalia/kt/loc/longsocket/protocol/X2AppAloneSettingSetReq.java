/*
 * Request that submits per-app setting data. encodeArgs sends an id from Utils.getDalayTimeId and
 * the caller's data string as &<id>&<data>.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

public class X2AppAloneSettingSetReq extends Packet {
    public static final String CMD = "X2_ALONE_APP_SETTING";

    /**
     * Without data, content stays null and is encoded as the text null.
     */
    public X2AppAloneSettingSetReq() {
        super(CMD);

    }

    public X2AppAloneSettingSetReq(String data) {
        super(CMD);
        this.content = data;
    }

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
