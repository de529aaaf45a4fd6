/*
 * Builds the request that records one location-alert log entry on the server, with its content,
 * time, type and alert code pair.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.longsocket.SocketConstant;

public class NewLocAlertLogSetReq extends Packet {
    public static final String CMD = "C_PUSH_MESSAGE_HIS";

    private String imei;
    private String content;
    private String tldTime;
    private int alertMsgCode;//	告警码
    private int alertMsgSubcode;//	告警子码
    private String locationTimeUpdate;
    private int type;

    public NewLocAlertLogSetReq() {
        super(SocketConstant.SOCKET_SET_NEWLOCATIONALERT_LOG_ID, CMD);
    }

    /**
     * codef and codes map to alertMsgCode and alertMsgSubcode, and lupdate maps to
     * locationTimeUpdate.
     */
    public NewLocAlertLogSetReq(String imei, String content, String tldTime, String lupdate, int type, int codef, int codes) {
        super(SocketConstant.SOCKET_SET_NEWLOCATIONALERT_LOG_ID, CMD);
        this.imei = imei;
        this.content = content;
        this.tldTime= tldTime;
        this.locationTimeUpdate = lupdate;
        this.type = type;
        this.alertMsgCode = codef;
        this.alertMsgSubcode = codes;
    }

    @Override
    protected Packet dup() {
        return this;
    }


    @Override
    protected String encodeArgs() {
        // The JSON is built by concatenation. String fields are quoted as given, and wearerId is
        // looked up from the IMEI through LoveSdk at encode time and inserted unquoted. pushFrom
        // is always "android".
        return String.format("&%s&%s", SocketConstant.SOCKET_SET_NEWLOCATIONALERT_LOG_ID, "{\"imei\":\"" + imei + "\",\"wearerId\":" + LoveSdk.getLoveSdk().getWearerRecordId(imei) + ",\"content\":\"" + content + "\"," +
                "\"type\":" + type + ",\"tldTime\":\"" + tldTime + "\",\"locationTimeUpdate\":\"" + locationTimeUpdate + "\",\"pushFrom\":\"" + "android" + "\",\"alertMsgCode\":" + alertMsgCode + ",\"alertMsgSubcode\":" + alertMsgSubcode + "}");
    }

}
