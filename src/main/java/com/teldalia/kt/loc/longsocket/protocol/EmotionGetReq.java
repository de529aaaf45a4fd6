/*
 * Builds the outgoing request for the whole emoticon set, carrying an emoticon version that stays
 * 0 when the no-argument constructor is used.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

public class EmotionGetReq extends Packet {
    public static final String CMD = "GET_ALL_EMOTICON";
    private int version;

    public EmotionGetReq() {
        super(CMD);
    }

    public EmotionGetReq(int version) {
        super(CMD);
        this.version = version;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    /**
     * For version 3 the arguments read &<delay-time id>&3.
     */
    @Override
    protected String encodeArgs() {
        // &[DelayTimeId]&表情包版本号
        return String.format("&%s&%d", Utils.getDalayTimeId(), version);
    }
}
