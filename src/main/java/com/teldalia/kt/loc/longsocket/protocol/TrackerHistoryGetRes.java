/*
 * Decodes the reply to a wearer history-location query. It keeps the payload as raw text in msg
 * and broadcasts it only on status "0".
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.response.TrackerLocDataResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

public class TrackerHistoryGetRes extends Packet {
    public static final String CMD = "R_Q_LOCATION";
    public TrackerLocDataResponseData para;
    public String msg;

    public TrackerHistoryGetRes() {
        super(SocketConstant.SOCKET_GET_WEARER_HISTORY_LOC_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        status = args[offset++];
        // One field is skipped, so with the status at index 0 the payload comes from index 2,
        // unparsed.
        offset++;
        msg = args[offset++];
    }

    @Override
    public Packet respond(SocketManager socket) {
        // A non-zero status produces no broadcast at all.
        if ("0".equals(status))
            SendBroadcasts.sendBoastcasts("com.teldalia.kt.wearhistoryget", SocketManager.context, status, msg);
        return super.respond(socket);
    }
}
