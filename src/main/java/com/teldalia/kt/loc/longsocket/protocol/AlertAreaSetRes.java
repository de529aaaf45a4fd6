/*
 * Decodes the reply to creating a safety area. On status "0" it registers the returned area id on
 * the wearer currently selected in the SDK. It then broadcasts the status, the raw JSON and that
 * wearer's imei.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.Areas;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reply to creating a safety area: status, the echoed id, then {"id":"<new area id>"}. The new
 * area becomes the current wearer's first area, which the area screens read back.
 */
public class AlertAreaSetRes extends Packet {
    public static final String CMD = "R_C_ALERT_AREA";
    private String msg;
    private String imei;

    public AlertAreaSetRes() {
        super(SocketConstant.SOCKET_SET_ALERT_AREA_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        status = offset < limit ? args[offset] : null;
        msg = offset + 2 < limit ? args[offset + 2] : "";
        // imei is reset on every decode, so a failed or unparsed reply broadcasts an empty imei
        // rather than a value left from an earlier decode of this instance.
        imei = "";
        if ("0".equals(status)) {
            try {
                String areaId = new JSONObject(msg).optString("id");
                Wearer wearer = LoveSdk.getLoveSdk().getCurrentWearer();
                // optString yields "" when the id key is absent, so a reply without an id changes
                // nothing and leaves imei empty.
                if (wearer != null && areaId.length() > 0) {
                    imei = wearer.imei;
                    // This makes sure wearer.areas is non-null before addAreaIfMissing is called
                    // with the same wearer's imei.
                    if (wearer.areas == null) {
                        wearer.areas = new ArrayList<Areas>();
                    }
                    LoveSdk.getLoveSdk().addAreaIfMissing(wearer.imei, areaId);
                }
            } catch (Exception e) {
                Log.e("SocketManager", e.toString());
            }
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.alertareaset", SocketManager.context, status, msg, imei);
        return super.respond(socketManager);
    }
}
