/*
 * Builds the QUERY_X2_DURATION_DETAIL_LIST request; content goes on the wire unchanged after the
 * Utils.getDalayTimeId() value.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

/**
 * X2使用情况返回数据
 * 请求包,获取最近几天的APP使用情况详细列表
 */

public class X2UsageDetailDataGetReq extends Packet {
    public static final String CMD = "QUERY_X2_DURATION_DETAIL_LIST";

    private String content;

    public X2UsageDetailDataGetReq() {
        super(CMD);
    }

    public X2UsageDetailDataGetReq(String content) {
        super(CMD);
        this.content = content;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // A null content is encoded as the text null, since String.format prints null that way.
        return String.format("&%s&%s", Utils.getDalayTimeId(), content);
    }
}
