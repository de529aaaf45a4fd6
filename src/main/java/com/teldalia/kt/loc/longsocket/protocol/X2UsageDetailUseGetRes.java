/*
 * Decodes the R_M_GCW reply and, on respond, broadcasts its status and message under
 * com.teldalia.kt.x2detailcuruseget using SocketManager.context.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * 获取当前打开应用
 * 返回包
 */

public class X2UsageDetailUseGetRes extends Packet {
    public static final String CMD = "R_M_GCW";

    private String msg;

    public X2UsageDetailUseGetRes() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int argsofs, int length) {
        super.decodeArgs(args, argsofs, length);

        try {
            // Indices 1 and 4 are absolute, independent of argsofs; if args is too short the
            // exception is caught, msg stays null on a first decode and status keeps whatever
            // value it had.
            int ofs_ = 1;
            status = args[ofs_];
            ofs_ = 4;
            msg = args[ofs_];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Packet respond(SocketManager sm) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.x2detailcuruseget", SocketManager.context, status, msg);
        return super.respond(sm);
    }
}
