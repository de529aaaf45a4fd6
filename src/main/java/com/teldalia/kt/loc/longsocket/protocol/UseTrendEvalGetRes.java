/*
 * Reply to the usage-trend request. decodeArgs takes a status and a message from fixed argument
 * positions, and respond broadcasts both under the x2appdescribe action.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * Item: 获取使用趋势和评级数据返回
 */

public class UseTrendEvalGetRes extends Packet {

    public final static String CMD = "R_QUERY_X2_APP_DESCRIBE";
    private String msg;
    public UseTrendEvalGetRes() {
        super(CMD);
    }


    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int size) {
        super.decodeArgs(args, offset, size);

        // Indexes 1 and 3 are absolute and ignore offset, so the reply needs at least four
        // arguments.
        this.status = args[1];
        this.msg = args[3];
    }

    @Override
    public Packet respond(SocketManager manager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.x2appdescribe", SocketManager.context,status,msg);
        return super.respond(manager);
    }
}
