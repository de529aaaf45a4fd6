package com.teldalia.kt.loc.longsocket.protocol;

public class ActivityTargetSetReq extends Packet {

    public static final String CMD = "S_ACT_CFG";
    private String wearID;
    private String targetSteps;

    public ActivityTargetSetReq() {
        super(9026, CMD);
    }

    public ActivityTargetSetReq(String wearID, String targetSteps) {
        super(9026, CMD);
        this.wearID = wearID;
        this.targetSteps = targetSteps;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // wearerId and stepsTarget are inserted unquoted, so both strings must be numeric or the
        // JSON is invalid.
        return String.format("&%s&{\"wearerId\":%s,\"stepsTarget\":%s}",
                9026, wearID, targetSteps);
    }

}
