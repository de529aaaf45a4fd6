/*
 * Builds the QUERY_X2_SETTING request, passing 9008 with the command to Packet, and encodes the
 * imei as a one-field JSON object after the time identifier.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

/**
 * X2请求手表支持功能列表
 * 请求包
 * 请求包命令 9008 +  QUERY_X2_SETTING
 * 长连接通信
 */

public class X2SettingQueryReq extends Packet {
    public static final String CMD = "QUERY_X2_SETTING";

    private String imei;

    public X2SettingQueryReq() {
        super(9008, CMD);
    }

    public X2SettingQueryReq(String imei) {
        super(9008, CMD);
        this.imei = imei;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // For imei 123 this gives &ID&{"imei":"123"}, with ID being the Utils.getDalayTimeId()
        // value; a null imei becomes the quoted text null.
        return String.format("&%s&{\"imei\":\"%s\"}", Utils.getDalayTimeId(), imei);
    }
}
