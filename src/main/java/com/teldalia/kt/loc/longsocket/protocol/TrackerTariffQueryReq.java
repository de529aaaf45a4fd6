package com.teldalia.kt.loc.longsocket.protocol;

import android.text.TextUtils;

public class TrackerTariffQueryReq extends Packet {
    public final static String CMD = "Q_TARIFFS";
    private String imei;
    private String type;
    private String mobile;
    private String code;
    protected Packet dup() {return this;}

    public TrackerTariffQueryReq() {
        super(9059, CMD);
    }

    public TrackerTariffQueryReq(String imei, String type, String mobile, String code) {
        super(9059, CMD);
        this.type = type;
        this.mobile = mobile;
        this.imei = imei;
        this.code = code;
    }

    /**
     * The code field is appended as a fifth segment only when non-empty; otherwise exactly four
     * segments follow the number, e.g. "&9059&imei&type&mobile".
     */
    protected String encodeArgs() {
        String args = TextUtils.isEmpty(code) ? String.format("&%s&%s&%s&%s", 9059, imei, type, mobile)
                : String.format("&%s&%s&%s&%s&%s", 9059, imei, type, mobile, code);
        return args;
    }
}
