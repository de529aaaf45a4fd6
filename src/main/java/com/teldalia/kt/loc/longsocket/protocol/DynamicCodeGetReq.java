/*
 * Builds the request for a tracker's validation code, sending the IMEI as a small JSON object
 * after a delay-time id.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.utils.Utils;

public class DynamicCodeGetReq extends Packet {//获取动态密码请求
    public static final String CMD = "G_TRACKER_VALIDATION_CODE";
    private String imei;

    public DynamicCodeGetReq() {
        super(SocketConstant.SOCKET_GET_TRACKER_VC_ID, CMD);
    }

    @Override
    protected String encodeArgs() {
        // String.format writes the IMEI as-is inside the quotes; from the no-argument constructor
        // it is null and becomes the text null.
        return String.format("&%s&{\"imei\":\"%s\"}",
                Utils.getDalayTimeId(),
                imei);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    public DynamicCodeGetReq(String imei) {
        super(SocketConstant.SOCKET_GET_TRACKER_VC_ID, CMD);
        this.imei = imei;
    }
}
