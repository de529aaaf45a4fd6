/*
 * Sends a whole wearer object, serialized by Gson, as the update for that wearer. WearerUpdateRes
 * decodes the reply.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.Wearer;
import com.google.gson.Gson;
import com.teldalia.kt.loc.longsocket.SocketConstant;

/**
 * 平台:根据用户名修改佩戴者信息: "&9019&{wearer json}".
 */
public class WearerUpdateReq extends Packet {
    public static final String CMD = "U_WEARER";

    private Wearer wearer;

    /**
     * This form leaves wearer null, and Gson then writes the text null as the argument.
     */
    public WearerUpdateReq() {
        super(SocketConstant.SOCKET_UPDATE_WEARER_ID, CMD);
    }

    public WearerUpdateReq(Wearer wearer) {
        super(SocketConstant.SOCKET_UPDATE_WEARER_ID, CMD);
        this.wearer = wearer;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // Gson writes every non-null field of the wearer, so the server receives the full object
        // rather than only the changed values.
        return String.format("&%s&%s", SocketConstant.SOCKET_UPDATE_WEARER_ID, new Gson().toJson(wearer));
    }
}
