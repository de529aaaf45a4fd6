/*
 * Handles a pushed alert text. decodeArgs takes the argument at cmdPos as the message. respond
 * then either broadcasts it or posts a notification, depending on
 * LoveAroundService.isActivityPager, and finally defers to Packet.respond.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import android.text.TextUtils;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.service.LoveAroundService;
import com.teldalia.kt.utils.NotifiMessage;
import com.teldalia.kt.utils.SendBroadcasts;

public class X2AlertMessage extends Packet {
    public static final String CMD = "P_X2_ALERT_MESSAGE";

    public X2AlertMessage() {
        super(9014, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    private String msg;

    @Override
    protected void decodeArgs(String[] args, int cmdPos, int countPos) {
        super.decodeArgs(args, cmdPos, countPos);

        int pos = cmdPos;
        try {

            // A missing argument throws inside the try and leaves msg null, so respond shows
            // nothing.
            msg = args[pos++];

        } catch (Exception e) {
        }
    }

    @Override
    public Packet respond(SocketManager sock) {
        if (!TextUtils.isEmpty(msg)) {
            // True sends the text as a broadcast; false raises a common notification instead.
            if (LoveAroundService.isActivityPager) {
                SendBroadcasts.sendX2AlertMsg(SocketManager.context, msg);
            } else {
                NotifiMessage.notifyCommonMsg(SocketManager.context, msg);
            }
        }

        return super.respond(sock);
    }
}
