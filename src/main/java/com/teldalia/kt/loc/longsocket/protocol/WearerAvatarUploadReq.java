/*
 * Uploads a wearer's avatar. The text header names the wearer, the file and the byte count, and
 * the picture bytes are handed to Packet as payload. The reply is decoded by
 * WearerAvatarUploadRes.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

/**
 * 平台:根据当前用户名上传佩戴者头像. Sent unencrypted: "&9022&<wearer id>&<file name>&<length>&"
 * followed by the picture bytes as payload.
 */
public class WearerAvatarUploadReq extends Packet {
    public static final String CMD = "C_WEARER_AVATAR";

    private String wearerId;
    private String fileName;
    private long length;

    public WearerAvatarUploadReq() {
        super(SocketConstant.SOCKET_UPLOAD_WEARER_AVATAR_ID, CMD);
    }

    /**
     * length is written as its own header field and is not checked against buffer here.
     */
    public WearerAvatarUploadReq(String wearerId, String fileName, long length, byte[] buffer) {
        super(SocketConstant.SOCKET_UPLOAD_WEARER_AVATAR_ID, CMD, buffer);
        this.wearerId = wearerId;
        this.fileName = fileName;
        this.length = length;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // The trailing "&" ends the header right before the payload. For example, wearer 5, a.jpg
        // and length 1024 give "&<id>&5&a.jpg&1024&".
        return String.format("&%s&%s&%s&%s&", SocketConstant.SOCKET_UPLOAD_WEARER_AVATAR_ID, wearerId, fileName, length);
    }
}
