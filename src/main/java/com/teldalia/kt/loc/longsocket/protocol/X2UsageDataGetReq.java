/*
 * Builds the QUERY_X2_DURATION_LIST request; the Utils.getDalayTimeId() value and content each
 * follow an ampersand, with content passed through unchanged so its format is up to the caller.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

/**
 * X2使用情况返回数据
 * 请求包,获取最近几天的APP使用时间段
 */

public class X2UsageDataGetReq extends Packet {
    public static final String CMD = "QUERY_X2_DURATION_LIST";

    private String content;

    public X2UsageDataGetReq() {
        super(CMD);
    }

    public X2UsageDataGetReq(String content) {
        super(CMD);
        this.content = content;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        return String.format("&%s&%s", Utils.getDalayTimeId(), content);
    }
}
