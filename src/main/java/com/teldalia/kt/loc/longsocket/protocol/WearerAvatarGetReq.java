/*
 * Asks the server for one wearer's avatar picture by wearer id. The reply carrying the picture
 * bytes is decoded by WearerAvatarGetRes.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

/**
 * 平台:根据用户名获取佩戴者头像: "&9023&<wearer id>".
 */
public class WearerAvatarGetReq extends Packet {
    public static final String CMD = "G_WEARER_AVATAR";

    private String wearerId;

    /**
     * This form leaves wearerId null, and String.format then writes the word null in its place.
     */
    public WearerAvatarGetReq() {
        super(SocketConstant.SOCKET_GET_WEARER_AVATAR_ID, CMD);
    }

    public WearerAvatarGetReq(String wearerId) {
        super(SocketConstant.SOCKET_GET_WEARER_AVATAR_ID, CMD);
        this.wearerId = wearerId;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        return String.format("&%s&%s", SocketConstant.SOCKET_GET_WEARER_AVATAR_ID, wearerId);
    }
}
