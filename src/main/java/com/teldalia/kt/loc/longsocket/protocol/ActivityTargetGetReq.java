/*
 * Builds the daily-activity query for one wearer over a date range, sent as the id 9027 followed
 * by a small JSON object.
 */
package com.teldalia.kt.loc.longsocket.protocol;

public class ActivityTargetGetReq extends Packet {

    public static final String CMD = "G_DAILY_ACTIVITY";
    private String wearID;
    private String dateFrom;
    private String dateTo;

    public ActivityTargetGetReq() {
        super(9027, CMD);
    }

    public ActivityTargetGetReq(String wearID, String dateFrom, String dateTo) {
        super(9027, CMD);
        this.wearID = wearID;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // wearerId is written unquoted, so wearID must be numeric text (12 gives "wearerId":12),
        // while both dates are quoted as strings.
        return String
                .format("&%s&{\"wearerId\":%s,\"dateFrom\":\"%s\",\"dateTo\":\"%s\"}",
                        9027, wearID, dateFrom, dateTo);
    }

}
