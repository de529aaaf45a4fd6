/*
 * Decodes the server's reply to a wishes query and broadcasts its outcome. On status "0",
 * decodeArgs parses the JSON list of wishes and files it under the first entry's imei. It then
 * sorts the list by datetime, oldest first, and stores the latest entry's time in shared
 * preferences. Any other status keeps the following field as msg. respond then sends status and
 * msg in a broadcast, so decodeArgs has to run before it.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.WishesData;
import com.teldalia.kt.loc.data.response.TrackerWishesResponseData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TrackerWishesGetRes extends Packet {
    public static final String CMD = "R_Q_WISHES";

    public String msg;

    public TrackerWishesGetRes() {
        super(9037, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int index,int arrayLen) {
        super.decodeArgs(args, index, arrayLen);
        // pointer starts one past the status field, and the pre-increment below moves it one
        // further, so for index 3 the JSON is read from args[5].
        int pointer = index + 1;
        try {
            status = args[index];
            if (status.equals("0")) {
                //the field right after the status is skipped
                String wishesStr = args[++pointer];
                TrackerWishesResponseData data = new Gson().fromJson(wishesStr, TrackerWishesResponseData.class);
                if (data != null && data.list != null && data.list.size() > 0) {
                    String imei = data.list.get(0).imei;
                    LoveSdk.getLoveSdk().wishesMap.put(imei, data.list);

                    // The pattern uses "HH", a 24-hour clock, so times like 12:00 and 13:00
                    // parse to their real hour.
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Collections.sort(data.list, new Comparator<WishesData>() {
                        @Override
                        public int compare(WishesData lhs, WishesData rhs) {
                            try {
                                long diff = sdf.parse(lhs.datetime).getTime() - sdf.parse(rhs.datetime).getTime();
                                // Returns only the sign of the millisecond difference, because
                                // casting a long gap such as 30 days (2,592,000,000 ms) to int
                                // would overflow and flip the order.
                                return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                return 0;
                            }
                        }
                    });

                    if(!TextUtils.isEmpty(data.imageServerUrl)) {
                        Utils.URL_PIC_DOWNLOAD = data.imageServerUrl;
                    }

                    List<WishesData> list = data.list;
                    // After the ascending sort, the last entry holds the newest datetime. Its
                    // epoch milliseconds are saved under a key ending in the imei, so each device
                    // keeps its own time.
                    Utils.setSharedPreferencesAll(SocketManager.context, sdf.parse(list.get(list.size() - 1).datetime).getTime(), "key_wishes_updatetime" + imei, Context.MODE_PRIVATE);
                }
            } else {
                msg = args[++pointer];
            }
        } catch (Exception e) {
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        // msg is set only on the error branch, so on success it is broadcast as null.
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.trackerwishes", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
