/*
 * Decodes the reply to the setting update, taking status at cmdPos and the message two places
 * later. respond broadcasts both under the x2appaloneset action.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

public class X2AppAloneSettingSetRes extends Packet {
    public static final String CMD = "R_X2_ALONE_APP_SETTING";
    private String msg;

    public X2AppAloneSettingSetRes() {
        super(CMD);

    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int cmdPos, int countPos) {
        super.decodeArgs(args, cmdPos, countPos);

        int pos = cmdPos;
        status = args[pos++];
        // The skipped argument sits between status and message. If the array is too short, msg
        // becomes an empty string rather than null.
        if (args.length > ++pos) {
            msg = args[pos++];
        } else {
            msg = "";
        }
    }

    @Override
    public Packet respond(SocketManager sock) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.x2appaloneset", SocketManager.context, status, msg);
        return super.respond(sock);
    }
}
