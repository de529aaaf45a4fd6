package com.teldalia.kt.loc.longsocket.protocol;

import android.text.TextUtils;

public class NewFamilyNumbersQueryReq extends Packet {
    public static final String CMD = "Q_FN_EX";


    private String imei;

    public NewFamilyNumbersQueryReq() {
        super(9068, CMD);
    }

    public NewFamilyNumbersQueryReq(String imei) {
        super(9068, CMD);
        this.imei = imei;
    }

    @Override
    protected Packet dup() {
        return this;
    }



    @Override
    protected String encodeArgs() {
        // With no IMEI the query goes out as the bare code "&9068", without a JSON body.
        if (TextUtils.isEmpty(imei)) {
            return String.format("&%s", 9068);
        } else {
            return String.format("&%s&%s", 9068, "{\"imei\":\"" + imei + "\"}");
        }
    }


}
