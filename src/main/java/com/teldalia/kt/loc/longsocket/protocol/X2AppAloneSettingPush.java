/*
 * Handles a pushed setting. The argument at cmdPos is kept as mResponse, parsed as X2SettingData
 * JSON and cached in LoveSdk's x2SettingMap by imei. respond then broadcasts the resulting status
 * with an empty message.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.X2SettingData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

public class X2AppAloneSettingPush extends Packet {
    public static final String CMD = "P_X2_ALONE_SETTING";

    public X2AppAloneSettingPush() {
        super(CMD);

    }

    public String imei;

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int cmdPos, int countPos) {
        super.decodeArgs(args, cmdPos, countPos);

        int pos = cmdPos;
        try {
            this.mResponse = args[pos++];
            X2SettingData mX2SettingData = new Gson().fromJson(mResponse, X2SettingData.class);

            if (mX2SettingData != null && !TextUtils.isEmpty(mX2SettingData.imei)) {
                // A newer push for the same imei replaces the cached entry, and data without an
                // imei is not cached.
                LoveSdk.getLoveSdk().x2SettingMap.put(mX2SettingData.imei, mX2SettingData);
            }
            // Reached only when reading and parsing did not throw, so a malformed payload leaves
            // status as it was before this method.
            this.status = "0";
        } catch (Exception e) {
            //parse error
            Log.e(CMD, "exception");
        }
    }

    @Override
    public Packet respond(SocketManager sock) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.x2appalonepush", SocketManager.context, status, "");
        return super.respond(sock);
    }
}
