/*
 * Asks the server to delete one wearer by wearer id. The reply is decoded by WearerDelRes.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

/**
 * 平台:根据当前用户名删除佩戴者信息: "&9020&<wearer id>".
 */
public class WearerDelReq extends Packet {
    public static final String CMD = "D_WEARER";

    private String wearerId;

    /**
     * This form leaves wearerId null, which String.format writes as the word null.
     */
    public WearerDelReq() {
        super(SocketConstant.SOCKET_DEL_WEARER_ID, CMD);
    }

    public WearerDelReq(String wearerId) {
        super(SocketConstant.SOCKET_DEL_WEARER_ID, CMD);
        this.wearerId = wearerId;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        return String.format("&%s&%s", SocketConstant.SOCKET_DEL_WEARER_ID, wearerId);
    }
}
