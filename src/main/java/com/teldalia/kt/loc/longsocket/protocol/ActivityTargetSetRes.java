/*
 * Decodes the reply to setting the steps target: only the status is read from the arguments, and
 * respond passes straight to the base class without sending a broadcast.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.response.JSONResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;

public class ActivityTargetSetRes extends Packet {

    public static final String CMD = "R_S_ACT_CFG";
    private JSONResponseData para;

    public ActivityTargetSetRes() {
        super(SocketConstant.SOCKET_SET_ACT_CFG_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int off, int len) {
        super.decodeArgs(args, off, len);
        // Only args[off] is read, so a reply needs no payload beyond the status.
        status = args[off];
        off += 2;
    }

    @Override
    public Packet respond(SocketManager manager) {
        if ("0".equals(status)) {
        }
        return super.respond(manager);
    }

}
