/*
 * Sends the SMS-connect command, whose only argument is the Utils.getDalayTimeId id, with no JSON
 * body.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

public class TrackerSMSConnectReq extends Packet {
    public static final String CMD = "SEND_SMS_CONNECT";

    public TrackerSMSConnectReq() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        return String.format("&%s", Utils.getDalayTimeId());
    }
}
