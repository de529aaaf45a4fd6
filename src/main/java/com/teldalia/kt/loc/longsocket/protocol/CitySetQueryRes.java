/*
 * Decodes the reply to a city-setting query and broadcasts its status and message to the app when
 * the packet is handled.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

public class CitySetQueryRes extends Packet { // 城市设定之查询应答
    public static final String CMD = "R_Q_TRACKER_CITY";

    private String msg;

    public CitySetQueryRes() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }


    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.citysettingquery", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }

    @Override
    protected void decodeArgs(String[] args, int start, int end) {
        super.decodeArgs(args, start, end);
        try {
            // Fields are read at fixed array positions, independent of start: status from position
            // 1, and, for status "0", the message from position 3; any other status leaves the
            // message empty.
            status = args[1];
            if (status.equals("0")) {
                msg = args[3];
            } else {
                msg = "";
            }
        } catch (Exception e) {
            // Any decode failure, such as too few arguments, is printed and swallowed, leaving
            // fields as already set.
            e.printStackTrace();
        }
    }


}
