/*
 * Handles a wishes update pushed by the server with no status field, so the first argument is the
 * JSON itself. It decodes the way the query reply does: it files the list under its first entry's
 * imei, sorts it by datetime, and updates the image download url when one is present. It also
 * stores the newest entry's time per imei in shared preferences. respond then broadcasts on the
 * same action as the query reply, with status and msg as decoding left them; msg is never assigned
 * here.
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

public class TrackerWishesPush extends Packet {
    public static final String CMD = "P_WISHES";

    public String msg;

    public TrackerWishesPush() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int index,int arrayLen) {
        super.decodeArgs(args, index, arrayLen);
        int pointer = index;
        try {
            String wishesStr = args[pointer++];
            TrackerWishesResponseData data = new Gson().fromJson(wishesStr, TrackerWishesResponseData.class);
            if (data != null && data.list != null && data.list.size() > 0) {
                String imei = data.list.get(0).imei;
                LoveSdk.getLoveSdk().wishesMap.put(imei, data.list);

                // A datetime that does not match this pattern makes parse throw. The comparator
                // treats that entry as equal to any other, and the final lookup below logs it as
                // an error.
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Collections.sort(data.list, new Comparator<WishesData>() {
                    @Override
                    public int compare(WishesData lhs, WishesData rhs) {
                        try {
                            long diff = sdf.parse(lhs.datetime).getTime() - sdf.parse(rhs.datetime).getTime();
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
                // The last element after the ascending sort is the newest, so for entries at 09:00
                // and 18:30 the 18:30 time in milliseconds is saved.
                Utils.setSharedPreferencesAll(SocketManager.context, sdf.parse(list.get(list.size() - 1).datetime).getTime(), "key_wishes_updatetime" + imei, Context.MODE_PRIVATE);
            }
        } catch (Exception e) {
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.trackerwishes", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
