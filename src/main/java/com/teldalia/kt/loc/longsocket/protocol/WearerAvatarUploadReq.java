package com.teldalia.kt.loc.longsocket.protocol;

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
        super(9022, CMD);
    }

    public WearerAvatarUploadReq(String wearerId, String fileName, long length, byte[] buffer) {
        super(9022, CMD, buffer);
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
        return String.format("&%s&%s&%s&%s&", 9022, wearerId, fileName, length);
    }
}
