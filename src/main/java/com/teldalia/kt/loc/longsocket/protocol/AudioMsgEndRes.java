/*
 * Carries the end-of-transfer acknowledgement in both directions. The app builds it with a numeric
 * code and a list of missing chunks, while a decoded server copy drives the sending side. respond
 * either resends the listed chunks, or, on an OK status with nothing missing, drops the pending
 * delay-queue entry and the cached RecordVoice and marks the stored message as sent.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.RecordVoice;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;

/**
 * 类：协议AudioMsgEndRes.
 * Description: 【协议】【ASA】语音数据发送结束的回复: "&<code>&<id>&<missing chunk indexes joined by ->".
 * From the server, missing chunks are sent again; a complete "0" marks the message as sent.
 */
public class AudioMsgEndRes extends Packet {
    public static final String CMD = "ASA";

    /**
     * code is read only by encodeArgs; decoding fills status instead, and respond reads status.
     */
    private int code;
    private String audioId;
    private String need;

    public AudioMsgEndRes() {
        super(SocketConstant.SOCKET_SEND_AUDIO_MSG_ID, CMD);
    }

    public AudioMsgEndRes(int code, String audioId, String need) {
        super(SocketConstant.SOCKET_SEND_AUDIO_MSG_ID, CMD);
        this.code = code;
        this.audioId = audioId;
        this.need = need;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        return String.format("&%s&%s&%s", code, audioId, need);
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        status = offset < limit ? args[offset] : null;
        audioId = offset + 1 < limit ? args[offset + 1] : null;
        // need is trimmed and defaults to "", so a blank field and an absent field both count as
        // no missing chunks.
        need = offset + 2 < limit ? args[offset + 2].trim() : "";
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        if (audioId == null) {
            return super.respond(socketManager);
        }
        // Missing chunks take priority over the status: a reply listing "3-7" is passed to
        // repeatSendVoice even when its status is OK.
        if (need.length() > 0) {
            socketManager.repeatSendVoice(audioId, need);
        } else if (SocketManager.STR_CODE_OK.equals(status)) {
            socketManager.removeDelayQ(audioId);
            // The cached voice is removed under the SEND_VOICE prefix plus the id, so a repeated
            // ASA finds nothing and does not update the database a second time.
            RecordVoice rv = SocketManager.FACTORY_VOICE.remove(SocketManager.SEND_VOICE + audioId);
            if (rv != null) {
                final String imei = rv.getTarget();
                final String id = audioId;
                String nameex = Utils.getStringSharedPreferences(SocketManager.context, "key_nameex", SocketManager.loginMethod);
                // State 2 is written for this login name, target imei and id; the sent broadcast
                // goes out only from onChange, after the database reports the change.
                LoveAroundDataBase.getInstance(SocketManager.context).updateVoiceSendState(nameex, imei, id, 2, new LoveAroundDataBase.InotifyDBhasChange() {
                    @Override
                    public void onChange(Object... objects) {
                        SendBroadcasts.sendVoiceOk(SocketManager.context, imei, id);
                    }

                    @Override
                    public void err(int... i) {
                    }
                });
            }
        }
        return super.respond(socketManager);
    }
}
