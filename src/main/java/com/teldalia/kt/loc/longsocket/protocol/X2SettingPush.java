package com.teldalia.kt.loc.longsocket.protocol;

import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.X2SettingData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

/**
 * Push of a changed X2 setting: the setting JSON as the only field, cached per imei.
 */
public class X2SettingPush extends Packet {
    public static final String CMD = "P_X2_SETTING";

    public X2SettingPush() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        try {
            this.mResponse = args[offset];
            X2SettingData data = new Gson().fromJson(mResponse, X2SettingData.class);
            if (data != null && !TextUtils.isEmpty(data.imei)) {
                LoveSdk.getLoveSdk().x2SettingMap.put(data.imei, data);
            }
            this.status = "0";
        } catch (Exception e) {
            Log.e(CMD, "exception");
        }
    }

    @Override
    public Packet respond(SocketManager sock) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.x2settingpush", SocketManager.context, status, "");
        return super.respond(sock);
    }
}
