/*
 * Carries read receipts for voice messages. The app sends only a message id. A decoded server copy
 * also names the watch, and it is passed to the socket manager to mark the sent message as read.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;

/**
 * 类：协议AudioMsgReadReq.
 * Description: 【协议】【ARD】语音消息已读: "&<message id>". Received from the server ("&<id>&<imei>") it
 * marks a message the app sent as read on the watch.
 */
public class AudioMsgReadReq extends Packet {
    public static final String CMD = "ARD";

    private String audioId;
    private String imei;

    public AudioMsgReadReq() {
        super(SocketConstant.SOCKET_AUDIO_MSG_MARK_READ_ID, CMD);
    }

    public AudioMsgReadReq(String audioId) {
        super(SocketConstant.SOCKET_AUDIO_MSG_MARK_READ_ID, CMD);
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
        // The watch field is passed through SocketManager.receiverTarget before it is kept as the
        // imei.
        imei = offset + 1 < limit ? SocketManager.receiverTarget(args[offset + 1]) : null;
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        // Both fields must be present; a receipt missing either one is ignored, and only the base
        // respond runs.
        if (audioId != null && imei != null) {
            socketManager.onUpdateVoiceRead(audioId, imei);
        }
        return super.respond(socketManager);
    }
}
