/*
 * Parses the watch's reply to a recording being marked read. decodeArgs takes status from the para
 * object in the JSON argument, and respond passes to the base respond whatever that status is.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.response.JSONResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.google.gson.Gson;

/**
 * 类：协议AudioMsgReadRes.
 * Description: 【协议】【R_ARD】表示接收到手表的录音数据的回复
 */
public class AudioMsgReadRes extends Packet {

    public static final String CMD = "R_ARD";
    private JSONResponseData para;

    public AudioMsgReadRes() {
        super(SocketConstant.SOCKET_AUDIO_MSG_MARK_READ_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        Gson gson = new Gson();
        try {
            // If the JSON has no para, the exception is swallowed and status keeps its prior
            // value.
            final AudioMsgReadRes res = gson.fromJson(args[offset], AudioMsgReadRes.class);
            status = res.para.status;
        } catch (Exception ex) {
        }
    }

    @Override
    public Packet respond(SocketManager sc) {

        if ("0".equals(status)) {
        }
        return super.respond(sc);
    }
}
