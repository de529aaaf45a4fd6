/*
 * Handles a server push that carries new location-alert log entries. decodeArgs lets Gson map the
 * raw JSON array onto the data list and builds a display message from the first entry. It adds
 * that entry to LoveSdk's per-IMEI log cache unless an entry with the same code pair is already
 * there. respond then broadcasts the message, and either broadcasts again or posts a notification,
 * depending on whether the in-app page is active.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.LocAlertLogData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.service.LoveAroundService;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.NotifiMessage;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class NewLocAlertLogPush extends Packet {
    public static final String CMD = "P_HS";

    private String jsonData;
    private String msg;
    private String imei;
    public List<LocAlertLogData> data;

    public NewLocAlertLogPush() {
        super(SocketConstant.SOCKET_PUSH_NEWLOCATIONALERT_LOG_ID, CMD);
    }

    public NewLocAlertLogPush(String imei, String content, int type, String androids) {
        super(SocketConstant.SOCKET_PUSH_NEWLOCATIONALERT_LOG_ID, CMD);

    }

    @Override
    protected Packet dup() {
        return this;
    }


    @Override
    protected void decodeArgs(String[] args, int index, int total) {
        super.decodeArgs(args, index, total);
        int i = index;
        try {
            Gson gson = new Gson();
            jsonData = args[i++];
            // The pushed argument is a bare array; wrapping it as {"data":...} lets Gson fill the
            // public data field of a separate instance.
            jsonData = "{\"data\":" + jsonData + "}";
            NewLocAlertLogPush obj = gson.fromJson(jsonData, NewLocAlertLogPush.class);
            data = obj.data;
            if(obj!=null &&data != null && data.size() > 0) {

                imei=data.get(0).imei;
                // A tldTime without a colon is read as digits whose characters 8 to 11 give hour
                // and minute, so "0930" there shows "09:30". A shorter string throws and is caught
                // below, which leaves msg unset.
                msg = data.get(0).content + "  " + (data.get(0).tldTime.contains(":")?data.get(0).tldTime: data.get(0).tldTime.substring(8, 10) + ":" + data.get(0).tldTime.substring(10, 12));

                List<LocAlertLogData> tmpData=new ArrayList<LocAlertLogData>();
                tmpData.clear();
                tmpData = LoveSdk.getLoveSdk().getAlertLogs(imei);
                if(tmpData!=null && tmpData.size()>0){
                    // an alert with the same code and subcode is already stored
                    for(LocAlertLogData temp:tmpData){
                        if(temp.alertMsgCode==data.get(0).alertMsgCode&&temp.alertMsgSubcode==data.get(0).alertMsgSubcode){
                            // Returning here skips storing the duplicate, but msg and imei are
                            // already set, so respond still broadcasts and notifies.
                            return;
                        }
                    }
                }else{
                    tmpData=new ArrayList<LocAlertLogData>();
                    tmpData.clear();
                }
                tmpData.add(new LocAlertLogData( imei,data.get(0).tldTime,
                        data.get(0).content, data.get(0).alertMsgCode,data.get(0).alertMsgSubcode));

                // The cache is updated only when FunUtils.isAlarmByServer is false for this IMEI.
                if(!FunUtils.isAlarmByServer(imei)){
                    LoveSdk.getLoveSdk().locAlertLogMap.put(imei,tmpData);
                }


            }
        } catch (Exception e) {
            Log.i("P_HS", "P_HS");
        }

    }

    @Override
    public Packet respond(SocketManager core) {
        // This broadcast goes out even when decoding failed, using whatever msg and imei hold.
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.localertupdateloc", SocketManager.context, msg, "",imei);

        if (!TextUtils.isEmpty(msg)){
            if(LoveAroundService.isActivityPager)
                SendBroadcasts.sendBoastcasts("com.teldalia.kt.newlocalertlogpush", SocketManager.context, msg, "",imei);
            else
                NotifiMessage.notifyNewLocAlert(SocketManager.context, "", msg);
        }

        return super.respond(core);
    }

}
