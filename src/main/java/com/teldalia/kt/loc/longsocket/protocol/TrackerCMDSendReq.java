/*
 * Builds a generic command for a watch. encodeArgs emits three ampersand-prefixed fields: a key
 * made from LongSocketCmd.CMD_TITLE, cmdKey, CMD_SEPARATOR and the imei, then the imei, then the
 * message.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.LongSocketCmd;

public class TrackerCMDSendReq extends Packet {
    protected static final String CMD = "CMD";
    private String cmdKey;
    // 手表的IMEI号
    private String imei;
    private String message;

    /**
     * This constructor keeps cmdKey and leaves imei and message null.
     */
    public TrackerCMDSendReq(String cmdKey) {
        // Request id 9010 is the same one TrackerCMDSendRes passes.
        super(9010,CMD);
        this.cmdKey = cmdKey;
    }

    public TrackerCMDSendReq(String cmdKey, String imei, String message) {
        super(9010,CMD);
        this.cmdKey = cmdKey;
        this.imei = imei;
        this.message = message;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // String.format prints a null imei or message as the text null, both inside the key and as
        // its own field.
        return String.format("&%s&%s&%s",
                LongSocketCmd.CMD_TITLE+cmdKey+LongSocketCmd.CMD_SEPARATOR+imei,imei,message);
    }
}
