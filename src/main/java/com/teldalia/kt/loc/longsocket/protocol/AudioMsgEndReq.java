/*
 * Marks the end of a chunked voice transfer. The app sends it with just the message id. When the
 * server sends it, respond passes the id to the socket manager, and the ASA packet that comes back
 * becomes the reply.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;

/**
 * 类：协议AudioMsgEndReq.
 * Description: 【协议】【SAE】语音数据发送结束: "&<id>". Received from the server it ends a transfer from
 * the watch and is answered with ASA, listing any missing chunks.
 */
public class AudioMsgEndReq extends Packet {
    public static final String CMD = "SAE";

    private String audioId;

    public AudioMsgEndReq() {
        super(SocketConstant.SOCKET_SEND_AUDIO_MSG_ID, CMD);
    }

    public AudioMsgEndReq(String audioId) {
        super(SocketConstant.SOCKET_SEND_AUDIO_MSG_ID, CMD);
        this.audioId = audioId;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        return String.format("&%s", audioId);
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        audioId = offset < limit ? args[offset] : null;
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        // A missing id, or a null result from onReceiveVoiceEnd, falls back to the base respond,
        // so no ASA is returned in those cases.
        AudioMsgEndRes res = audioId != null ? socketManager.onReceiveVoiceEnd(audioId) : null;
        return res != null ? res : super.respond(socketManager);
    }
}
