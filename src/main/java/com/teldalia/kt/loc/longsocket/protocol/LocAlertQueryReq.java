/*
 * Builds the request that asks for a wearer's location marks. It sends the wearer id together with
 * the fixed location types 1 and 2.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

public class LocAlertQueryReq extends Packet {
    public static final String CMD = "Q_LOC_MARK";
    private String wearID;

    public LocAlertQueryReq() {
        super(SocketConstant.SOCKET_GET_LOCATIONALERT_ID, CMD);
    }

    public LocAlertQueryReq(String wearID) {
        super(SocketConstant.SOCKET_GET_LOCATIONALERT_ID, CMD);
        this.wearID = wearID;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs(){
        // wearID must be decimal text, because Long.valueOf throws NumberFormatException on null
        // or non-numeric input. The parsed value is written back inside quotes, so "007" is sent
        // as "7".
        return String.format( "&%s&{\"wearerId\":\"%s\",\"locationTypes\":[%d,%d]}", SocketConstant.SOCKET_GET_LOCATIONALERT_ID, Long.valueOf(wearID), 1, 2);
    }

}
