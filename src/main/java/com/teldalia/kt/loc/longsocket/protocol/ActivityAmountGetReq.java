/*
 * Builds the request for one wearer's activity configuration, sent as "&9028&<wearID>"; dup
 * returns the same instance rather than a copy.
 */
package com.teldalia.kt.loc.longsocket.protocol;

public class ActivityAmountGetReq extends Packet {

    public static final String CMD = "G_ACT_CFG";
    private String wearID;

    public ActivityAmountGetReq() {
        super(9028, CMD);
    }

    public ActivityAmountGetReq(String wearID) {
        super(9028, CMD);
        this.wearID = wearID;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // With the no-argument constructor wearID stays null and the text becomes "&9028&null".
        return String.format("&%s&%s", 9028, wearID);
    }

}
