package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.response.QuietTimeQueryResponseData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

public class TrackerForbidTimeSetRes extends  com.teldalia.kt.loc.longsocket.protocol.Packet {
    public static final String CMD = "R_S_FORBID_RANGE";
    private String msg;
    private QuietTimeQueryResponseData para;

    public TrackerForbidTimeSetRes(){
        super(9007, "R_S_FORBID_RANGE");
    }

    @Override
    protected Packet dup() {
        return this;
    }
    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        try{
            status = args[offset++];
            offset++;//跳过一个字段
            if(status.equals("0")) {
                // On success the message, when there is one, is the field after the skipped one,
                // two past the status, as in the other reply classes.
                if(args.length>offset) {
                    msg = args[offset];
                }else {
                    msg = "";
                }
            }else {
                // On failure the message is the field right after the skipped one.
                msg = args[offset];
            }
        }catch (Exception e) {

        }
    }

    @Override
    public  com.teldalia.kt.loc.longsocket.protocol.Packet respond(SocketManager socket) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.quiettimeset",SocketManager.context,status,msg);

        return super.respond(socket);
    }
}
