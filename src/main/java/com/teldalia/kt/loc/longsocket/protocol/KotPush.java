/*
 * Represents a KOT push from the server. When the push arrives, respond calls onKot on the socket
 * manager with an empty string and then returns whatever the base class does.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.google.gson.Gson;

public class KotPush extends Packet{
    public static final String CMD = "KOT";

    public KotPush() {
        super(SocketConstant.SOCKET_KOT_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {

            Gson gson = new Gson();
            // Any parse failure, including an offset past the end of args, is caught here, so
            // decoding never fails the packet.
            try {
                KotPush res = gson.fromJson(args[offset], KotPush.class);
            } catch (Exception e) {
            }
    }

    @Override
    public Packet respond(SocketManager mgr) {
        mgr.onKot("");
        return super.respond(mgr);
    }
}
