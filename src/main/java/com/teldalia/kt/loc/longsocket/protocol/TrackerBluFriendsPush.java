/*
 * Handles a server push about Bluetooth friends. decodeArgs wraps the pushed JSON in a data object
 * and parses it with Gson into this class. It picks out the friend whose imei matches the current
 * wearer, hands the friend list to the SDK, and keeps the reason, plus the message when the reason
 * is 0. respond then broadcasts reason, message and imei while LoveAroundService reports an
 * activity page. Otherwise it posts a new-friend notification.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.response.TrackerBluFriendsPushDataResponseData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.service.LoveAroundService;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.NotifiMessage;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

public class TrackerBluFriendsPush extends Packet{
    public static final String CMD = "P_FRI";

    private String jsonData;
    /**
     * Starts empty and stays empty when no friend matches the current wearer. It is still passed
     * to the SDK update and to the broadcast or notification.
     */
    private String imei = "";

    private TrackerBluFriendsPushDataResponseData data;
    private String message;
    private int reason;

    public TrackerBluFriendsPush() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] argsSplit, int startIndex, int length) {
        super.decodeArgs(argsSplit, startIndex, length);
        int index = startIndex;

        jsonData = argsSplit[index++];
        jsonData = "{\"data\":" + jsonData + "}";
        Gson gson = new Gson();
        try {
            TrackerBluFriendsPush friendsPush = gson.fromJson(jsonData, TrackerBluFriendsPush.class);
            data = friendsPush.data;

            if(data != null){
                if(data.friends!= null && data.friends.size()>0){
                        // The loop does not stop at a match, so the last matching entry wins.
                        // Every match carries the same imei, so the result is the same either way.
                        for (int i = 0; i < data.friends.size(); i ++){
                            if(LoveSdk.getLoveSdk().currentWearer != null) {
                                if (data.friends.get(i).imei.equals(LoveSdk.getLoveSdk().currentWearer.imei)) {
                                    imei = data.friends.get(i).imei;
                                }
                            }
                        }
                }

                // The update runs whenever data parsed, even if the friend list is null or no
                // wearer matched.
                LoveSdk.getLoveSdk().updateBluFriends(imei, data.friends);
                reason = data.reason;
                // The message is taken only when the reason is 0. For any other reason, message is
                // not assigned by this decode.
                if(reason == 0) {
                    message = data.message;
                }
            }
        } catch (Exception e) {
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager socket) {
        // The same imei and message reach the app either as a broadcast or as a notification,
        // never both.
        if(LoveAroundService.isActivityPager){
            SendBroadcasts.sendBoastcasts("com.teldalia.kt.trackerblufriendspush", SocketManager.context, String.valueOf(reason),
                    message, imei);
        } else {
            NotifiMessage.notifyNewBleFriend(SocketManager.context, imei, message);
        }

        return super.respond(socket);
    }

}
