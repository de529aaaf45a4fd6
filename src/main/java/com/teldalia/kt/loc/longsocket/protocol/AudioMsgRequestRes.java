/*
 * Answers a transfer announcement. The app replies to a watch's RAU with a code and the id. A
 * decoded server reply to the app's own RAU decides whether the app starts sending chunks or gives
 * up on the message.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.RecordVoice;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Utils;

/**
 * 类：协议AudioMsgRequestRes.
 * Description: 【协议】【ARA】申请发送语音的回复: "&<code>&<id>". From the server, "0" starts sending the
 * chunks of the app's transfer; a not-online code marks the message as not delivered.
 */
public class AudioMsgRequestRes extends Packet {
    public static final String CMD = "ARA";

    /**
     * code is used only by encodeArgs; decoded replies keep the server's code in status.
     */
    private int code;
    private String audioId;

    public AudioMsgRequestRes() {
        super(SocketConstant.SOCKET_SEND_AUDIO_MSG_ID, CMD);
    }

    public AudioMsgRequestRes(int code, String audioId) {
        super(SocketConstant.SOCKET_SEND_AUDIO_MSG_ID, CMD);
        this.code = code;
        this.audioId = audioId;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        return String.format("&%s&%s", code, audioId);
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        status = offset < limit ? args[offset] : null;
        audioId = offset + 1 < limit ? args[offset + 1] : null;
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        if (audioId != null) {
            if (SocketManager.STR_CODE_OK.equals(status)) {
                socketManager.startSendVoice(audioId);
            } else if (Utils.isNotOnLine(status)) {
                RecordVoice rv = SocketManager.FACTORY_VOICE.remove(SocketManager.SEND_VOICE + audioId);
                socketManager.removeDelayQ(audioId);
                if (rv != null) {
                    socketManager.sendVoiceNotOnline(rv.getTarget(), audioId);
                }
            }
        }
        // Any other status, or a missing id, leads only to the base respond.
        return super.respond(socketManager);
    }
}
