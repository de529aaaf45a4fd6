/*
 * Moves one chunk of a voice transfer. The app builds it with the id, the index and the raw bytes,
 * which travel as the packet payload after the text header. A decoded server copy hands its id,
 * index and payload to the socket manager.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;

/**
 * 类：协议AudioMsgSendReq.
 * Description: 【协议】【SAU】发送语音数据块, unencrypted: "&<id>&<index>&" followed by the chunk bytes as
 * payload. Received from the server it carries one chunk of a transfer from the watch.
 */
public class AudioMsgSendReq extends Packet {
    public static final String CMD = "SAU";

    private String audioId;
    private String index;

    public AudioMsgSendReq() {
        super(SocketConstant.SOCKET_SEND_AUDIO_MSG_ID, CMD);
    }

    public AudioMsgSendReq(String audioId, String index, byte[] buffer) {
        super(SocketConstant.SOCKET_SEND_AUDIO_MSG_ID, CMD, buffer);
        this.audioId = audioId;
        this.index = index;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // The trailing & closes the header so the chunk bytes follow directly, e.g. id 42 and
        // index 0 give "&42&0&" followed by the bytes.
        return String.format("&%s&%s&", audioId, index);
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        // Packet.decode needs both fields to cut the chunk bytes out of the body, after this call.
        audioId = args[offset];
        index = args[offset + 1];
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        socketManager.onReceiverRecord(audioId, index, payload);
        return super.respond(socketManager);
    }
}
