/*
 * Decodes the contact-list reply. On status "0" it merges each watch's contacts and bluetooth
 * friends into the SDK's newFamilyNumberMap, and also updates the shared image server and the
 * friend cache. saveContacts is shared with the P_CTTS push, so both paths store data the same
 * way; respond then broadcasts the raw JSON.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.NewFamilyNumData;
import com.teldalia.kt.loc.data.TrackerBluFriendsData;
import com.teldalia.kt.loc.data.response.NewFamilyNumResponseData;
import com.teldalia.kt.loc.data.response.TrackerBluFriendsDataResponseData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to MG_ALL_CTTS: status, the echoed id, then {"imei","ctts":[...],"friends":[...],
 * "imageServer"} (or a list of them). Contacts and bluetooth friends share one list; friends are
 * the entries with source 3.
 */
public class CTTSQueryRes extends Packet {
    public static final String CMD = "R_MG_ALL_CTTS";
    private String msg;

    public CTTSQueryRes() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        status = offset < limit ? args[offset] : null;
        // The echoed id at offset + 1 is skipped; the JSON is the third field.
        msg = offset + 2 < limit ? args[offset + 2] : "";
        if ("0".equals(status)) {
            saveContacts(msg);
        }
    }

    /**
     * Puts the contacts and friends of each watch in the JSON into newFamilyNumberMap.
     */
    static void saveContacts(String json) {
        try {
            Gson gson = new Gson();
            List<NewFamilyNumResponseData> list;
            // Both a single object and an array are accepted; a lone object is wrapped in a
            // one-element list so the loop below handles both cases.
            if (json.trim().startsWith("[")) {
                list = gson.fromJson(json, new TypeToken<List<NewFamilyNumResponseData>>() {}.getType());
            } else {
                list = new ArrayList<>();
                list.add(gson.fromJson(json, NewFamilyNumResponseData.class));
            }
            for (NewFamilyNumResponseData data : list) {
                // Entries without an imei have no key to be stored under, so they are skipped.
                if (data == null || data.imei == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(data.imageServer)) {
                    // The last entry with a non-empty imageServer wins, and the value is global
                    // rather than per watch.
                    Utils.URL_PIC_DOWNLOAD = data.imageServer;
                }
                ArrayList<NewFamilyNumData> numbers = new ArrayList<>();
                if (data.ctts != null) {
                    numbers.addAll(data.ctts);
                }
                if (data.friends != null) {
                    for (TrackerBluFriendsData friend : data.friends) {
                        // Friends are appended after the contacts, each getting numbers.size() as
                        // its first constructor argument; with 2 contacts, the first friend gets 2
                        // and the next gets 3.
                        NewFamilyNumData number = new NewFamilyNumData(numbers.size(), friend.friendMobile, friend.picId, friend.name);
                        number.id = friend.id;
                        number.friendImei = friend.imei;
                        number.avatar = friend.pic;
                        number.source = 3;
                        numbers.add(number);
                    }
                    // The friend cache is updated only when a friends array is present; without
                    // one, this code leaves the earlier friends untouched.
                    List<TrackerBluFriendsDataResponseData> bluDatas = new ArrayList<>();
                    bluDatas.add(new TrackerBluFriendsDataResponseData(data.imei, data.lut, data.friends));
                    LoveSdk.getLoveSdk().updateBluFriends(data.imei, bluDatas);
                }
                // The map entry is replaced, not merged, so a watch whose reply has no ctts and no
                // friends ends up with an empty list.
                LoveSdk.getLoveSdk().newFamilyNumberMap.put(data.imei, numbers);
            }
        } catch (Exception e) {
            // A failure stops the loop at the failing entry; watches stored earlier in the loop
            // keep their new lists.
            Log.e("SocketManager", e.toString());
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.newfamilynumberquery", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
