/*
 * Decodes the reply to the setting query into a status and an optional message. respond broadcasts
 * both to the app under the x2appaloneget action.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

public class X2AppAloneSettingQueryRes extends Packet {
    public static final String CMD = "R_QUERY_X2_ALONE_SETTING";
    private String msg;

    public X2AppAloneSettingQueryRes() {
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

        // The pre-increment skips the argument after status. Example: with cmdPos 3, status comes
        // from args[3] and msg from args[5] when the length exceeds 5; otherwise msg is empty.
        if (args.length > ++pos) {
            msg = args[pos++];
        } else {
            msg = "";
        }
    }

    @Override
    public Packet respond(SocketManager sock) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.x2appaloneget", SocketManager.context, status, msg);
        return super.respond(sock);
    }
}
