/*
 * Handles the pushed quiet-time list. decodeArgs parses the JSON array in the first argument and
 * stores each device's ranges in LoveSdk's quietTimeMap, keyed by imei. respond then broadcasts
 * the status and the raw JSON text.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.response.QuietTimeQueryResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class QuietTimePush extends Packet{
    public static final String CMD = "P_MUTE_RANGE";
    private String msg;
    public QuietTimeQueryResponseData para;

    public QuietTimePush(){ super(SocketConstant.SOCKET_PUSH_QUIET_TIME_ID, CMD);}

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        // Any failure, such as a missing field or malformed JSON, is swallowed. status is set to
        // "0" before parsing, so a bad JSON body still reports "0".
        try {
            msg = args[offset++];
            status = "0";
            Gson gson = new Gson();
            List<QuietTimeQueryResponseData> temPara = gson.fromJson(msg,new TypeToken<List<QuietTimeQueryResponseData>>(){}.getType());
            if (temPara != null) {
                for (QuietTimeQueryResponseData bean : temPara ) {
                    // Entries without an imei are skipped, and a repeated imei keeps the last
                    // ranges seen.
                    if (bean.imei != null){
                        LoveSdk.getLoveSdk().quietTimeMap.put(bean.imei,bean.mrs);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.quiettimepush",SocketManager.context,status, msg);
        return super.respond(socketManager);
    }
}
