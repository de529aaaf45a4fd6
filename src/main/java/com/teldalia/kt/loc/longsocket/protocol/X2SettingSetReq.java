/*
 * Builds the X2_SETTING request; content goes on the wire unchanged after the
 * Utils.getDalayTimeId() value, so the caller supplies it already in its final form.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

/**
 * X2功能列表保存设置
 * 请求包
 */

public class X2SettingSetReq extends Packet {
    public static final String CMD = "X2_SETTING";

    private String content;

    public X2SettingSetReq() {
        super(CMD);
    }

    public X2SettingSetReq(String content) {
        super(CMD);
        this.content = content;
    }

    @Override
    protected Packet dup() {
        // Returns this instance rather than a copy.
        return this;
    }

    @Override
    protected String encodeArgs() {
        return String.format("&%s&%s", Utils.getDalayTimeId(), content);
    }
}
