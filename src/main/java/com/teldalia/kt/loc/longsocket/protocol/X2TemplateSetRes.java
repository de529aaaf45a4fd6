/*
 * Decodes the R_X2_SET_TEMPLATE reply into a status and a message, and on respond broadcasts both
 * under com.teldalia.kt.x2templateset before deferring to Packet.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * X2平台长连接send发送短信模板给蓝牙手表
 * 返回包
 */

public class X2TemplateSetRes extends Packet {
    public static final String CMD = "R_X2_SET_TEMPLATE";

    private String msg;

    public X2TemplateSetRes() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int argsofs, int length) {
        super.decodeArgs(args, argsofs, length);

        // Reads from argsofs: status, then the skipped time field, then an optional message; at
        // offset 0, {"0","T","ok"} gives status 0 and msg ok, while {"0","T"} gives an empty msg.
        int ofs_ = argsofs;
        status = args[ofs_];
        ofs_ += 1;
        // 跳过时间标识字段
        ofs_ += 1;
        if (args.length > ofs_) {
            msg = args[ofs_];
            ofs_ += 1;
        } else {
            msg = "";
        }
    }

    @Override
    public Packet respond(SocketManager sm) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.x2templateset", SocketManager.context, status, msg);
        return super.respond(sm);
    }
}
