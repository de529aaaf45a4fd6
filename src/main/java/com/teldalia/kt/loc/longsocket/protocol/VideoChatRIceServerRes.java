/*
 * Reply to the ICE server request. decodeArgs keeps the raw JSON text in msg and takes status from
 * its code field through GetIceData. respond broadcasts both, so receivers get the whole payload.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.video.data.GetIceData;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

/**
 * 视频聊天获取ICE服务器信息返回
 */

public class VideoChatRIceServerRes extends Packet {

    public static final String CMD = "R_G_ICE_SERVERS";

    public String code;
    public String msg;
    public String id;

    public VideoChatRIceServerRes(){
        super(CMD);
    }


    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    public Packet respond(SocketManager manager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.videochatricewebrtc", SocketManager.context,status,msg);
        return super.respond(manager);
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int size) {
        super.decodeArgs(args, offset, size);
        try{
            // msg is set before parsing, so it holds the raw text even when Gson fails; status
            // then keeps whatever super.decodeArgs left.
            this.msg = args[0];
            GetIceData bean = new Gson().fromJson(args[0],GetIceData.class);
            this.status = bean.getCode();
        }catch (Exception e){
        }
    }
}
