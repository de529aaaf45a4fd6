/*
 * Decodes the server's reply to the quiet-time query and broadcasts it. On status "0" the payload
 * is a JSON array. Each entry that has an imei has its mrs value stored in LoveSdk's quietTimeMap,
 * overwriting any earlier value for that imei. respond then broadcasts the status with the raw
 * message text.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.response.QuietTimeQueryResponseData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class TrackerForbidTimeQueryRes extends  com.teldalia.kt.loc.longsocket.protocol.Packet {
    public static final String CMD = "R_Q_FORBID_RANGE";
    private String msg;
    private QuietTimeQueryResponseData para;

    public TrackerForbidTimeQueryRes(){
        super(9007, "R_Q_FORBID_RANGE");
    }

    @Override
    protected  com.teldalia.kt.loc.longsocket.protocol.Packet dup() {
        return this;
    }
    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        // The status is read outside the try, so an empty argument array fails here rather than
        // being swallowed below.
        status = args[offset++];
        // With the status at index 0, the message is read from index 2 in both branches.
        offset++;//跳过一个字段
        try{
            if(status.equals("0")) {
                msg = args[offset++];
                Gson gson = new Gson();
                // A TypeToken is needed because Gson cannot recover the element type of a generic
                // List from the class alone.
                List<QuietTimeQueryResponseData> tmp  =  gson.fromJson(msg, new TypeToken<List<QuietTimeQueryResponseData>>() {}.getType());
                if(tmp!=null) {
                    for (QuietTimeQueryResponseData QuietTimeQueryResponseData : tmp) {
                        // Entries without an imei are dropped, since the map is keyed by imei.
                        if (QuietTimeQueryResponseData.imei != null)
                            LoveSdk.getLoveSdk().quietTimeMap.put(QuietTimeQueryResponseData.imei, QuietTimeQueryResponseData.mrs);
                    }
                }
            }else {
                // On a non-zero status the same field holds the error text, which is kept but not
                // parsed.
                msg = args[offset++];
            }
        }catch (Exception e) {

        }
    }
    @Override
    public  com.teldalia.kt.loc.longsocket.protocol.Packet respond(SocketManager socket) {
        // On success msg is the whole JSON array as received, not the parsed entries.
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.quiettimequery",SocketManager.context,status,msg);

        return super.respond(socket);
    }
}
