/*
 * Parses the server's reply to the alert-log setting command and rebroadcasts the outcome.
 * decodeArgs fills status and errorMsg, and respond passes both to SendBroadcasts under
 * "com.teldalia.kt.newlocalertlogset".
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;

public class NewLocAlertLogSetRes extends Packet {
    public final static String CMD = "R_C_PUSH_MESSAGE_HIS";

    private String errorMsg;

    public NewLocAlertLogSetRes() {
        super(SocketConstant.SOCKET_SET_NEWLOCATIONALERT_LOG_ID, CMD);
    }

    @Override
    protected Packet dup() {
        // Returns this same instance rather than a new packet.
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int count) {
        super.decodeArgs(args, offset, count);

        int cursor = offset;
        try {
            status = args[cursor++];
            // Status "0" gives an empty message. For example, ["1","x","denied"] read from offset
            // gives status "1" and errorMsg "denied". A short array or a null status throws; the
            // exception is only logged, and errorMsg stays null.
            if (status.equals("0")) {
                errorMsg = "";
            } else {
                // the error message follows the field after status
                cursor++;
                errorMsg = args[cursor++];
            }
        } catch (Exception e) {
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager controller) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.newlocalertlogset", SocketManager.context, status, errorMsg);
        return super.respond(controller);
    }
}
