/*
 * Handles the server's push that a tracker has shut down. decodeArgs reads the imei, a cause index
 * and a message in that order. respond acts only when a message arrived. It broadcasts when
 * LoveAroundService.isActivityPager is true and otherwise posts a notification for that imei.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import android.text.TextUtils;

import com.teldalia.kt.loc.data.LocAlertLogData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.service.LoveAroundService;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.NotifiMessage;
import com.teldalia.kt.utils.SendBroadcasts;

import java.util.List;

public class TrackerShutdownPush extends Packet {

    public static final String CMD = "P_TSTP";

    private String imei;
    private String causeIndex;
    private String msg;
    public List<LocAlertLogData> data;

    public TrackerShutdownPush() {
        super(SocketConstant.SOCKET_PUSH_TRACKERSHUTDOWN_ID,CMD);
    }

    public TrackerShutdownPush(String imei, String msg, int count, String pkgName) {
        super(SocketConstant.SOCKET_PUSH_TRACKERSHUTDOWN_ID,CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int count, int len) {
        super.decodeArgs(args, count, len);
        try {
            imei = args[count++];
            causeIndex = args[count++];
            // With fewer than three fields the exception is caught and the values already read are
            // kept. A missing msg then makes respond skip both the broadcast and the notification.
            msg = args[count++];
        } catch (Exception e) {
            Log.i(CMD, CMD);
        }
    }

    @Override
    public Packet respond(SocketManager t) {
        if(!TextUtils.isEmpty(msg)) {
            if(LoveAroundService.isActivityPager){
                // msg goes in the status position and imei in the message position, so receivers
                // of this action read them in the opposite order from the other broadcasts.
                SendBroadcasts.sendBoastcasts("com.teldalia.kt.trackershutdownpush", t.context, msg, imei);
            } else {
                NotifiMessage.notifyTrackerShutdown(t.context,imei,msg);
            }
        }

        return super.respond(t);
    }
}
