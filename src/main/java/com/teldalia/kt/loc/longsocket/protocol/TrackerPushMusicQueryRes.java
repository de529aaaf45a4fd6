/*
 * Reads the reply to a music push query and broadcasts its status and message.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

public class TrackerPushMusicQueryRes extends Packet {
    public static final String CMD = "R_Q_PUSH_MUSIC";
    private String msg;

    public TrackerPushMusicQueryRes() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int count, int len) {
        super.decodeArgs(args, count, len);
        // From count, the fields are status, one ignored field, then an optional message. When the
        // array ends before the message, msg becomes an empty string rather than null.
        this.status = args[count++];
        // skip one field
        count++;
        if (args.length > count) {
            this.msg = args[count++];
        } else {
            this.msg = "";
        }
    }

    @Override
    public Packet respond(SocketManager t) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.pushmusicget", t.context, status, msg);
        return super.respond(t);
    }
}
