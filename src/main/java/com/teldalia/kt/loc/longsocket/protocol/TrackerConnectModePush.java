/*
 * Handles a pushed list of connection modes. decodeArgs wraps the JSON array in a data object and
 * parses it with Gson into RingModeData entries. For each entry it records the "connectMode"
 * wearer parameter in the SDK's tracker data, adding a new WearerPara when none exists yet for
 * that imei. Status is set to "0" before parsing, and respond broadcasts it with an empty message.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.FamilyNumber;
import com.teldalia.kt.loc.data.RingModeData;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

import java.util.List;

/**
 * 接收连接模式
 */
public class TrackerConnectModePush extends Packet {
    public static final String CMD = "P_CM";
    public List<RingModeData> data;


    public TrackerConnectModePush(String bindData, String type, String languageVersion,
                           List<FamilyNumber> familyNumberList) {
        super(CMD);
    }

    public TrackerConnectModePush() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] argsSplit, int startIndex, int length) {
        super.decodeArgs(argsSplit, startIndex, length);
        try {
            int index = startIndex;
            // mResponse is inherited from Packet. It holds the raw array first, then its wrapped
            // form.
            mResponse = argsSplit[index++];
            mResponse = "{\"data\":" + mResponse + "}";

            // 默认状态是成功
            status = "0";
            Gson gson = new Gson();
            TrackerConnectModePush connectModePush = gson.fromJson(mResponse,
                    TrackerConnectModePush.class);

            // A null result, a null list or an empty list skips the loop, and tracker data is left
            // unchanged.
            if(connectModePush != null && connectModePush.data != null && connectModePush.data.size() > 0){
                for(RingModeData connectData:connectModePush.data){
                    // An existing entry for the imei is updated in place. Otherwise a new one is
                    // appended. In both cases connect_mode is stored as text, so 2 becomes "2".
                    if(LoveSdk.getLoveSdk().trackerData.isWearerSetExist(connectData.imei,"connectMode")){
                        LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(connectData.imei,
                                "connectMode",String.valueOf(connectData.connect_mode),-1);
                    } else {
                        LoveSdk.getLoveSdk().trackerData.mWearerSets.add(new WearerPara(connectData.imei,
                                "connectMode",String.valueOf(connectData.connect_mode),-1));
                    }
                }
            }

        } catch (Exception e) {
            // Only a fixed text is logged, and the exception itself is not included.
            Log.e("P_CM", "exception");
        }
    }

    @Override
    public Packet respond(SocketManager socket) {

        SendBroadcasts.sendBoastcasts("com.teldalia.kt.connectmodepush", SocketManager.context, status,
                "");
        return super.respond(socket);
    }

}
