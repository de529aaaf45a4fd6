/*
 * Decodes the reply to the per-app info query and caches a successful JSON payload in LoveSdk's
 * x2AppMap. respond rebroadcasts the status and raw message to the app.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.X2AppData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

public class X2AppAloneInfoQueryRes extends Packet {
    public static final String CMD = "R_QUERY_X2_ALONE_INFO";
    private String msg;

    public X2AppAloneInfoQueryRes() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int cmdPos, int countPos) {
        super.decodeArgs(args, cmdPos, countPos);

        int pos = cmdPos;
        status = args[pos++];

        try {
            // the argument after the status is skipped
            pos++;
            // Only status 0 is parsed as X2AppData JSON; other statuses keep the text as is.
            // Example: args from cmdPos "0", x, json give status 0 and msg json.
            if (status.equals("0")) {
                msg = args[pos++];
                X2AppData data = new Gson().fromJson(msg, X2AppData.class);
                // An entry needs a non-empty imei but is keyed by packageName, so a later reply
                // for the same package replaces the earlier one.
                if (data != null && !TextUtils.isEmpty(data.imei)) {
                    LoveSdk.getLoveSdk().x2AppMap.put(data.packageName, data);
                }
            } else {
                msg = args[pos++];
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Packet respond(SocketManager sock) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.x2appaloneinfoget", SocketManager.context, status, msg);
        return super.respond(sock);
    }
}
