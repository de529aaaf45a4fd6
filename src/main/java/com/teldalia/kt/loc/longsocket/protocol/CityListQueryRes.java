/*
 * Decodes the city search reply into a status and raw JSON and broadcasts both unchanged; nothing
 * is parsed or cached here.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * 城市列表之查询应答: status, the echoed id, then the city list as JSON, which the receiver parses.
 */
public class CityListQueryRes extends Packet {
    public static final String CMD = "R_Q_TRACKER_CITY_LIST";

    private String msg;

    public CityListQueryRes() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        status = offset < limit ? args[offset] : null;
        // The third field is the JSON list; with fewer fields, msg becomes "" and a missing status
        // stays null.
        msg = offset + 2 < limit ? args[offset + 2] : "";
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.citylistquery", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
