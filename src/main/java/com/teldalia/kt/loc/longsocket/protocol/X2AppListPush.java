/*
 * Handles a pushed app list for an X2 watch. It stores the list through
 * X2AppListQueryRes.saveAppList, the same path as the query reply, and then broadcasts.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * Push of a changed app list of an X2 watch: the same JSON as the R_QUERY_THIRD_PARTY_LIST reply,
 * as the only field.
 */
public class X2AppListPush extends Packet {
    public static final String CMD = "P_X2_APP_SETTING";

    public X2AppListPush() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        // The push has no status field, so its one field is kept in mResponse and is empty when
        // missing.
        mResponse = offset < limit ? args[offset] : "";
        // A push is always treated as a success.
        status = "0";
        // The list is cached during decoding, before listeners hear the broadcast.
        X2AppListQueryRes.saveAppList(mResponse);
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.x2applistpush", SocketManager.context, status, "");
        return super.respond(socketManager);
    }
}
