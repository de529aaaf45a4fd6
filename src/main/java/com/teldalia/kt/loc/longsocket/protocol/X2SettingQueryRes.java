package com.teldalia.kt.loc.longsocket.protocol;

import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.X2SettingData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

/**
 * Reply to QUERY_X2_SETTING: status, the echoed id, then the X2 setting JSON, cached per imei.
 */
public class X2SettingQueryRes extends Packet {
    public static final String CMD = "R_QUERY_X2_SETTING";
    private String msg;

    public X2SettingQueryRes() {
        super(9008, CMD);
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
        if ("0".equals(status)) {
            try {
                X2SettingData data = new Gson().fromJson(msg, X2SettingData.class);
                if (data != null && !TextUtils.isEmpty(data.imei)) {
                    LoveSdk.getLoveSdk().x2SettingMap.put(data.imei, data);
                }
            } catch (Exception e) {
                Log.e(CMD, "exception");
            }
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.x2settingget", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
