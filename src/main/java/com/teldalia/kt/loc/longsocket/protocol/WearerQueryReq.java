/*
 * Sends the wearer query, whose answer WearerQueryRes turns into the shared tracker data.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

/**
 * 平台:根据当前用户名查询佩戴者信息
 */
public class WearerQueryReq extends Packet {
    public static final String CMD = "Q_WEARER";

    public WearerQueryReq() {
        super(SocketConstant.SOCKET_QUERY_WEARER_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // This request carries no arguments, only the id field.
        return String.format("&%s", SocketConstant.SOCKET_QUERY_WEARER_ID);
    }
}
