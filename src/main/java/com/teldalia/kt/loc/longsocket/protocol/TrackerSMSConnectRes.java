/*
 * Reads the reply to the SMS-connect command and broadcasts its status and message.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

public class TrackerSMSConnectRes extends Packet {
    public static final String CMD = "R_SEND_SMS_CONNECT";
    private String msg;

    public TrackerSMSConnectRes() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int count, int len) {
        super.decodeArgs(args, count, len);
        // From count, the fields are status, one ignored field, then an optional message. A
        // missing message becomes an empty string, and a missing status throws out of decodeArgs.
        this.status = args[count++];
        // skip one field
        count++;
        if(args.length > count) {
            this.msg = args[count++];
        } else {
            this.msg = "";
        }
    }

    @Override
    public Packet respond(SocketManager t) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.smsconnect", t.context, status, msg);
        return super.respond(t);
    }
}
