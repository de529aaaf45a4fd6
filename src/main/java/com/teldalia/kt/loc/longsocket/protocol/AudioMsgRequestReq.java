/*
 * Opens a voice, picture or text transfer. The app builds it with the target and sizes to announce
 * its own transfer. When the server sends it, decodeArgs parses the watch's announcement, and
 * respond starts receiving and answers with an ARA OK carrying the same id.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;

/**
 * 类：协议AudioMsgRequestReq.
 * Description: 【协议】【RAU】申请发送语音/图片/文字: "&T<imei>&<id>&<length>&<chunk count>&<record time>&<type>".
 * Received from the server it announces a transfer from the watch, with the send time as a last
 * field, and is answered with ARA.
 */
public class AudioMsgRequestReq extends Packet {
    public static final String CMD = "RAU";

    private String target;
    private String audioId;
    private int fileLength;
    private int allCount;
    private long recordTime;
    private String types;
    private long dateTime;

    public AudioMsgRequestReq() {
        super(SocketConstant.SOCKET_SEND_AUDIO_MSG_ID, CMD);
    }

    public AudioMsgRequestReq(String target, String audioId, int fileLength, int allCount, long recordTime, String types) {
        super(SocketConstant.SOCKET_SEND_AUDIO_MSG_ID, CMD);
        this.target = target;
        this.audioId = audioId;
        this.fileLength = fileLength;
        this.allCount = allCount;
        this.recordTime = recordTime;
        this.types = types;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // The target goes through SocketManager.sendTarget and the numbers are written in decimal,
        // e.g. "&<target>&42&3072&3&5&<types>".
        return String.format("&%s&%s&%s&%s&%s&%s", SocketManager.sendTarget(target), audioId, fileLength,
                allCount, recordTime, types);
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        // audioId is cleared first and set only after every other field parses, so it doubles as
        // the success flag that respond checks.
        audioId = null;
        try {
            target = SocketManager.receiverTarget(args[offset]);
            fileLength = Integer.parseInt(args[offset + 2]);
            allCount = Integer.parseInt(args[offset + 3]);
            recordTime = Long.parseLong(args[offset + 4]);
            types = args[offset + 5];
            // The send time is optional; without a seventh field, dateTime is 0.
            dateTime = offset + 6 < limit ? Long.parseLong(args[offset + 6]) : 0;
            audioId = args[offset + 1];
        } catch (Exception e) {
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        if (audioId == null) {
            return super.respond(socketManager);
        }
        socketManager.onStartReceiverRecord(target, audioId, fileLength, allCount, recordTime, types, dateTime);
        // The returned ARA packet is the reply, and it is built only after onStartReceiverRecord
        // has been called with the parsed fields.
        return new AudioMsgRequestRes(SocketManager.CODE_OK, audioId);
    }
}
