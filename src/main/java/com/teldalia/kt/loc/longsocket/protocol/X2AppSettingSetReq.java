/*
 * Builds the X2_APP_SETTING request: the encoded arguments are an ampersand, the
 * Utils.getDalayTimeId() value, another ampersand and the caller's content string.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

/**
 * X2关闭应用程序
 * 请求包
 * 长连接通信
 */

public class X2AppSettingSetReq extends Packet {
    public static final String CMD = "X2_APP_SETTING";

    private String content;

    public X2AppSettingSetReq() {
        super(CMD);
    }

    public X2AppSettingSetReq(String content) {
        super(CMD);
        this.content = content;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // A null content is written as the text null, since String.format prints null that way.
        return String.format("&%s&%s", Utils.getDalayTimeId(), content);
    }
}
