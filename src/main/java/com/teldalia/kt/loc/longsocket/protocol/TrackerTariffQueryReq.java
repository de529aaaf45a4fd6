/*
 * Builds the tariff query request, sending its string fields as an ampersand-separated argument
 * list after the query id, with four fields or five when a code is present.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import android.text.TextUtils;

import com.teldalia.kt.loc.longsocket.SocketConstant;

public class TrackerTariffQueryReq extends Packet {
    public final static String CMD = "Q_TARIFFS";
    private String imei;
    private String type;
    private String mobile;
    private String code;
    protected Packet dup() {return this;}

    public TrackerTariffQueryReq() {
        super(SocketConstant.TRACKER_TARIFF_QUERY_ID, CMD);
    }

    public TrackerTariffQueryReq(String imei, String type, String mobile, String code) {
        super(SocketConstant.TRACKER_TARIFF_QUERY_ID, CMD);
        this.type = type;
        this.mobile = mobile;
        this.imei = imei;
        this.code = code;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so code is then left off; for example
     * imei "123", type "1", mobile "555" and no code give "&" plus the id plus "&123&1&555".
     */
    protected String encodeArgs() {
        return TextUtils.isEmpty(code) ? String.format("&%s&%s&%s&%s", SocketConstant.TRACKER_TARIFF_QUERY_ID, imei, type, mobile)
                : String.format("&%s&%s&%s&%s&%s", SocketConstant.TRACKER_TARIFF_QUERY_ID, imei, type, mobile, code);
    }
}
