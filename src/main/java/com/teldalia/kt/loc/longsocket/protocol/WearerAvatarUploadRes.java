/*
 * Decodes the reply to an avatar upload into status and msg, and hands them to listeners through
 * the com.teldalia.kt.weareravatarupload broadcast.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * Reply to a wearer avatar upload.
 */
public class WearerAvatarUploadRes extends Packet {
    public static final String CMD = "R_C_WEARER_AVATAR";
    private String msg;

    public WearerAvatarUploadRes() {
        super(SocketConstant.SOCKET_UPLOAD_WEARER_AVATAR_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        // Fields: status, the echoed order id, then a message when there is one.
        status = offset < limit ? args[offset] : null;
        // A reply with only the status and the second field leaves msg empty rather than null.
        msg = offset + 2 < limit ? args[offset + 2] : "";
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        // status is null when the reply carried no fields.
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.weareravatarupload", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
