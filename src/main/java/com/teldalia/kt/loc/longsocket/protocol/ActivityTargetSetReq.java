/*
 * Builds the request that sets a wearer's daily steps target, sent under
 * SocketConstant.SOCKET_SET_ACT_CFG_ID.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

public class ActivityTargetSetReq extends Packet {

    public static final String CMD = "S_ACT_CFG";
    private String wearID;
    private String targetSteps;

    public ActivityTargetSetReq() {
        super(SocketConstant.SOCKET_SET_ACT_CFG_ID, CMD);
    }

    public ActivityTargetSetReq(String wearID, String targetSteps) {
        super(SocketConstant.SOCKET_SET_ACT_CFG_ID, CMD);
        this.wearID = wearID;
        this.targetSteps = targetSteps;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // Both values are inserted unquoted, so they must be numeric text; wearID 12 and
        // targetSteps 8000 give {"wearerId":12,"stepsTarget":8000} after the id.
        return String.format("&%s&{\"wearerId\":%s,\"stepsTarget\":%s}",
                SocketConstant.SOCKET_SET_ACT_CFG_ID, wearID, targetSteps);
    }

}
