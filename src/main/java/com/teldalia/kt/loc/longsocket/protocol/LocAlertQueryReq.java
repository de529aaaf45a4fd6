package com.teldalia.kt.loc.longsocket.protocol;

public class LocAlertQueryReq extends Packet {
    public static final String CMD = "Q_LOC_MARK";
    private String wearID;

    public LocAlertQueryReq() {
        super(9056, CMD);
    }

    public LocAlertQueryReq(String wearID) {
        super(9056, CMD);
        this.wearID = wearID;
    }

    @Override
    protected Packet dup() {
        LocAlertQueryReq p = this;
        return p;
    }

    @Override
    protected String encodeArgs(){
        // wearID must be a decimal number or Long.valueOf throws NumberFormatException. It goes
        // out inside quotes, and location types 1 and 2 are always requested.
        return String.format( "&%s&{\"wearerId\":\"%s\",\"locationTypes\":[%d,%d]}", 9056, Long.valueOf(wearID), 1, 2);
    }

}
