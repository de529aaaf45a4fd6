/*
 * Decodes the validation-code reply. When the status is "0" it pulls sim1 out of the JSON message,
 * then sends status, message and sim1 on under the gettrackervc action.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.DynamicCodeData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

/**
 * 【协议】【R_G_TRACKER_VALIDATION_CODE】获取设备验证码的回复. On success the watch's number (sim1)
 * goes out as the "imei" extra, which fills the watch-number field.
 */
public class DynamicCodeGetRes extends Packet {

    public static final String CMD = "R_G_TRACKER_VALIDATION_CODE";
    private String msg;
    private String sim1;

    public DynamicCodeGetRes() {
        super(SocketConstant.SOCKET_GET_TRACKER_VC_ID, CMD);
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
        // Set to empty first, so a failed status, an unparsable message or a missing sim1 all
        // broadcast an empty string rather than null.
        sim1 = "";
        if ("0".equals(status)) {
            try {
                // Gson returns null for an empty message, and the null check covers that case.
                DynamicCodeData data = new Gson().fromJson(msg, DynamicCodeData.class);
                if (data != null && data.sim1 != null) {
                    sim1 = data.sim1;
                }
            } catch (Exception e) {
                // Parse errors are only logged; status and msg still go out unchanged.
                Log.e("SocketManager", e.toString());
            }
        }
    }

    @Override
    public Packet respond(SocketManager sc) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.gettrackervc", SocketManager.context, status, msg, sim1);
        return super.respond(sc);
    }
}
