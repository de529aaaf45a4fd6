/*
 * Builds the X2_SET_TEMPLATE request; its arguments are an ampersand, the Utils.getDalayTimeId()
 * value, another ampersand and the caller's content unchanged.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

/**
 * X2平台长连接send发送短信模板给蓝牙手表
 * 请求包
 */

public class X2TemplateSetReq extends Packet {
    public static final String CMD = "X2_SET_TEMPLATE";

    private String content;

    public X2TemplateSetReq() {
        super(CMD);
    }

    public X2TemplateSetReq(String content) {
        super(CMD);
        this.content = content;
    }

    @Override
    protected Packet dup() {
        // No copy is made: the same instance, with its content, is returned.
        return this;
    }

    @Override
    protected String encodeArgs() {
        return String.format("&%s&%s", Utils.getDalayTimeId(), content);
    }
}
