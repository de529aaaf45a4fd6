/*
 * Handles the server's reply to a sent voice message. decodeArgs keeps status and para from the
 * JSON argument. On status "0", respond sets the stored voice record to send state 2, and when the
 * database reports the change it broadcasts success with the IMEI and audio ID. Any other status
 * only reaches the base respond.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.response.AudioMsgResponseData;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;

/**
 * 类：协议AudioMsgSendRes.
 * Description: 【协议】【R_SAU】表示下发录音数据的回复
 */
public class AudioMsgSendRes extends Packet {

    public static final String CMD = "R_SAU";
    private AudioMsgResponseData para;

    public AudioMsgSendRes() {
        super(SocketConstant.SOCKET_SEND_AUDIO_MSG_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        Gson gson = new Gson();
        try {
            final AudioMsgSendRes res = gson.fromJson(args[offset], AudioMsgSendRes.class);
            status = res.para.status;
            para = res.para;
        } catch (Exception ex) {
        }
    }

    @Override
    public Packet respond(final SocketManager sc) {

        // Only "0" counts as success; para is read here without a null check, so it must have been
        // decoded.
        if ("0".equals(status)) {
            String nameex = Utils.getStringSharedPreferences(SocketManager.context, "key_nameex", SocketManager.loginMethod);
            // The record is matched by the "key_nameex" value plus the IMEI and audio ID echoed in
            // the reply.
            LoveAroundDataBase.getInstance(SocketManager.context).updateVoiceSendState(nameex, para.imei, para.audioID, 2, new LoveAroundDataBase.InotifyDBhasChange() {
                @Override
                public void onChange(Object... objects) {
                    SendBroadcasts.sendVoiceOk(SocketManager.context, para.imei, para.audioID);
                }

                @Override
                public void err(int... i) {

                }
            });
        }
        return super.respond(sc);
    }
}
