/*
 * Decodes the relation info of one tracker and caches it in the LoveSdk singleton before
 * broadcasting the outcome. On status "0" it reads a time field and a JSON payload. It wraps the
 * payload so that Gson fills this class's para field, then records the product id, settings
 * version and whole relation object per imei. Any other status reads an error message instead.
 * respond broadcasts the status with that message.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.response.TrackerRelationResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;

public class TrackerRelationQueryRes extends Packet {
    public static final String CMD = "R_G_TRACKER_INFO";

    private String time;
    private String messageJson;
    private String errorMsg;
    private TrackerRelationResponseData para;

    public TrackerRelationQueryRes() {
        super(SocketConstant.TRACKER_RELATION_QUERY_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int count, int len) {
        super.decodeArgs(args, count, len);
        Gson gson = new Gson();
        try {
            status = args[count++];
            // Only "0" counts as success. Running past the end of args throws, is logged below,
            // and leaves the fields read so far in place.
            if(status.equals("0")) { // 成功
                time = args[count++];
                messageJson = args[count++];
                // Wrapping the payload under a para key lets Gson reuse this class as the target
                // type.
                messageJson = "{\"para\":"+messageJson+"}";
                TrackerRelationQueryRes paraRes = gson.fromJson(messageJson, TrackerRelationQueryRes.class);
                if(paraRes != null) {
                    para = paraRes.para;
                    // Empty strings and the literal text "null" count as absent, so they never
                    // overwrite a stored model. deviceModelMap is what TrackerPushMusciQueryReq
                    // reads for its tag, and mFunMap is looked up with the lower-cased product id.
                    if(para != null && para.productId != null && !para.productId.equals("") && !para.productId.equals("null")) {
                        LoveSdk.getLoveSdk().pendingStringMap.put(para.imei, Utils.mFunMap.get(para.productId.toLowerCase()));
                        LoveSdk.getLoveSdk().deviceModelMap.put(para.imei, para.productId);
                    }
                    if(para != null && para.sVer != null && !para.sVer.equals("") && !para.sVer.equals("null")) {
                        LoveSdk.getLoveSdk().settingStringMap.put(para.imei, para.sVer);
                    }
                    // relationData takes para whenever the payload parsed, including when para
                    // itself is null.
                    LoveSdk.getLoveSdk().relationData = para;
                }
            } else {
                // skip one field
                count++;
                // On failure, errorMsg is the third field from count, after status and one ignored
                // field.
                errorMsg = args[count++];
            }
        } catch (Exception e) {
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager t) {
        // errorMsg is still null after a successful decode.
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.trackerrelationquery", t.context, status, errorMsg);
        return super.respond(t);
    }
}
