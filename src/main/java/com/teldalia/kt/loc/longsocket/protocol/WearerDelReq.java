package com.teldalia.kt.loc.longsocket.protocol;

/**
 * 平台:根据当前用户名删除佩戴者信息: "&9020&<wearer id>".
 */
public class WearerDelReq extends Packet {
    public static final String CMD = "D_WEARER";

    private String wearerId;

    public WearerDelReq() {
        super(9020, CMD);
    }

    public WearerDelReq(String wearerId) {
        super(9020, CMD);
        this.wearerId = wearerId;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        return String.format("&%s&%s", 9020, wearerId);
    }
}
