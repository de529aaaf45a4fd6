/*
 * Builds the query for a device's family numbers, optionally scoped to one IMEI.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import android.text.TextUtils;

import com.teldalia.kt.loc.longsocket.SocketConstant;

public class NewFamilyNumbersQueryReq extends Packet {
    public static final String CMD = "Q_FN_EX";


    private String imei;

    public NewFamilyNumbersQueryReq() {
        super(SocketConstant.SOCKET_QUERY_NEWFAMILYNUMBER_ID, CMD);
    }

    public NewFamilyNumbersQueryReq(String imei) {
        super(SocketConstant.SOCKET_QUERY_NEWFAMILYNUMBER_ID, CMD);
        this.imei = imei;
    }

    @Override
    protected Packet dup() {
        return this;
    }



    @Override
    protected String encodeArgs() {
        // A null or empty IMEI sends only the ampersand-prefixed packet ID. Otherwise a second
        // ampersand follows, then a one-field JSON object holding the IMEI as given.
        if (TextUtils.isEmpty(imei)) {
            return String.format("&%s", SocketConstant.SOCKET_QUERY_NEWFAMILYNUMBER_ID);
        } else {
            return String.format("&%s&%s", SocketConstant.SOCKET_QUERY_NEWFAMILYNUMBER_ID, "{\"imei\":\"" + imei + "\"}");
        }
    }


}
