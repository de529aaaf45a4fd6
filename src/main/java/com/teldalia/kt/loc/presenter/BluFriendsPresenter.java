/*
 * Keeps the current wearer's friend list for a screen and runs its queries, edits and deletes over
 * the socket. loadFriends records the wearer and sends a query. Every request goes out through
 * SocketManager, and its reply comes back as a broadcast to the receiver registered in the
 * constructor. The receiver either reloads friends from LoveSdk's stored data and hands it to the
 * view, or, after a successful update or delete, sends a fresh query first. loadFriends must run
 * before the edit and delete methods because they read wearer, and release must be called once to
 * unregister the receiver.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.TrackerBluFriendsData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.IBluFriendsView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * These presenters have direct contact with view interface.
 * presenter can temporary storage data and lets views can get data directly.
 */

public class BluFriendsPresenter {
    /**
     * Used for strings and for the receiver registration. release sets it to null, so no method
     * may be called after release.
     */
    private Context context;

    private IBluFriendsView view;

    /**
     * Set only by loadFriends and null until then. The update, delete and reply paths all read its
     * imei.
     */
    private Wearer wearer;
    /**
     * Replaced rather than mutated on every reload, so a list the view got earlier from getFriends
     * can be stale after a reply. It holds whatever getBluFriendsByImei returns, null included,
     * which reloadFriends checks for.
     */
    private List<TrackerBluFriendsData> friends = new ArrayList<>();
    /**
     * IMEIs marked for deletion. deleteSelected sends them but does not empty the list, so the
     * caller empties it with clearDeleteImeis.
     */
    private List<String> deleteImeis = new ArrayList<>();

    public List<TrackerBluFriendsData> getFriends() {
        return friends;
    }

    public BluFriendsPresenter(Context context, IBluFriendsView view) {
        this.context = context;
        this.view = view;

        registerReceiver();
    }

    /**
     * start to load data.
     */
    public void loadFriends(){
        // The wearer is cached here, so a wearer switch is seen only on the next load.
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        // The waiting dialog stays up until the query reply broadcast dismisses it.
        view.notifyShowDialog(context.getString(R.string.tips_network_waiting));
        //query friends
        SocketManager.addGetTrackerBluFriendsPkg(wearer.imei);

        //create the image folder
        makeRootDirectory();
    }

    /**
     * All four actions go to the same receiver, which branches on the action string.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.trackerblufriendsquery");
        filter.addAction("com.teldalia.kt.trackerblufriendsupdate");
        filter.addAction("com.teldalia.kt.trackerblufriendsdel");

        filter.addAction("com.teldalia.kt.trackerblufriendspush");

        context.registerReceiver(receiver, filter);
    }

    public void clearDeleteImeis(){
        deleteImeis.clear();
    }

    /**
     * Duplicates are not filtered, so an IMEI added twice is sent twice.
     */
    public void addDeleteImei(String imei){
        deleteImeis.add(imei);
    }

    /**
     * update friend info
     * @param index position in the friend list
     * @param imei the new value for the friend
     */
    public void updateFriend(int index, String imei){
        //add socket update
        SocketManager.addUpdateTrackerBluFriendsPkg(friends.get(index).id,wearer.imei, friends.get(index).imei,friends.get(index).picId,imei,friends.get(index).friendMobile);
    }

    /**
     * Static, so it can be called without a presenter. mkdir creates only the last folder of the
     * path, and any exception is swallowed without being reported.
     */
    public static void makeRootDirectory(){
        try{
            File file = new File(Utils.IMAGE_BLUFRIE);
            if(!file.exists())
            {
                file.mkdir();
            }
        }catch(Exception e){

        }
    }

    /**
     * Reads the list the socket layer has stored for the wearer rather than parsing the reply. A
     * null or empty list sends the view the empty state with a null list.
     */
    private void reloadFriends(){
        friends = new ArrayList<>();
        friends.clear();
        friends = LoveSdk.getLoveSdk().getBluFriendsByImei(wearer.imei);
        if (friends != null && friends.size() > 0) {
            view.notifyFriendView(true, friends);
        }else{
            view.notifyFriendView(false, null);
        }
    }

    /**
     * Only builds the confirm text from the wearer name and the given IMEI; nothing is deleted
     * until deleteSelected runs.
     */
    public void confirmDelete(String imei){
        String str = String.format(context.getString(R.string.friends_blu_del_hint),wearer.getWearerName(),imei);
        view.notifyShowConfirmDlg(str);
    }

    /**
     * With an empty list nothing is sent and no dialog appears. Otherwise the delete reply
     * broadcast handles the result.
     */
    public void deleteSelected(){
        //delete socket
        if(deleteImeis != null && deleteImeis.size() > 0){
            view.notifyShowDialog(context.getString(R.string.tips_network_waiting));
            SocketManager.addDelTrackerBluFriendsPkg(wearer.imei,deleteImeis);
        }
    }

    /**
     * Must be called exactly once, because unregistering a receiver that is no longer registered
     * fails.
     */
    public void release(){
        context.unregisterReceiver(receiver);

        context = null;
        view = null;
    }

    /**
     * Handles the four reply actions. A status of "0" means success in every branch.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.trackerblufriendsquery")) {
                view.notifyDismissDialog();

                String Status = intent.getStringExtra("status");
                // On success the stored list is read here, and reloadFriends below reads it again.
                // reloadFriends runs for every status, so the view always ends up showing the
                // stored data.
                if ("0".equals(Status)){
                    friends = new ArrayList<>();
                    friends.clear();
                    friends = LoveSdk.getLoveSdk().getBluFriendsByImei(wearer.imei);
                }
                else if (Utils.isNotOnLine(Status)) {
                    // The wearer's name fills the not_online format, or an empty string if wearer
                    // is unset.
                    String offlineMsg = mContext.getString(R.string.not_online);
                    offlineMsg = String.format(offlineMsg, (wearer != null ? wearer.getWearerName() : ""));
                    view.notifyToast(offlineMsg);
                }
                else {
                    String msg = intent.getStringExtra("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        view.notifyToast(msg);
                    }
                }

                reloadFriends();
            }
            else if (action.equals("com.teldalia.kt.trackerblufriendsupdate")){
                String Status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                // A successful update does not redraw yet. It sends a new query and leaves the
                // waiting dialog up; the query reply then dismisses the dialog and reloads.
                if ("0".equals(Status)) {
                    //update new get request
                    SocketManager.addGetTrackerBluFriendsPkg(wearer.imei);
                    if (!TextUtils.isEmpty(msg)) {
                        view.notifyToast(msg);
                    }
                }
                else{
                    view.notifyDismissDialog();

                    //only refresh UI
                    reloadFriends();
                }

                // For an offline reply, the first 15 characters of msg are taken as an IMEI and
                // matched by containment against each friend's imei. The name of the last matching
                // friend fills the not_online text, otherwise the wearer's name does. For example,
                // msg "123456789012345 ..." with a friend whose imei contains "123456789012345"
                // shows that friend's name.
                if (Utils.isNotOnLine(Status)) {
                    String newImei = null;
                    if (!TextUtils.isEmpty(msg) && msg.length() >= 15 && friends != null) {
                        String strImei = msg.substring(0,15);
                        for (TrackerBluFriendsData f : friends) {
                            if (f.imei.indexOf(strImei) != -1) {
                                newImei = f.name;
                            }
                        }
                    }
                    String str = mContext.getString(R.string.not_online);
                    str = String.format(str, (TextUtils.isEmpty(newImei) ? wearer.getWearerName() : newImei));
                    view.notifyToast(str);
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        view.notifyToast(msg);
                    }
                }
            }
            else if (action.equals("com.teldalia.kt.trackerblufriendsdel")){
                String Status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                // A successful delete also calls updateRightView before the refresh query's reply
                // arrives.
                if ("0".equals(Status)) {
                    SocketManager.addGetTrackerBluFriendsPkg(wearer.imei);

                    view.updateRightView();
                    if (!TextUtils.isEmpty(msg)) {
                        view.notifyToast(msg);
                    }
                }
                else{
                    view.notifyDismissDialog();

                    //only refresh UI
                    reloadFriends();
                }

                // Same offline name lookup as in the update branch.
                if (Utils.isNotOnLine(Status)) {
                    String newImei = null;
                    if (!TextUtils.isEmpty(msg) && msg.length() >= 15 && friends != null) {
                        String strImei = msg.substring(0,15);
                        for (TrackerBluFriendsData f : friends) {
                            if (f.imei.indexOf(strImei) != -1) {
                                newImei = f.name;
                            }
                        }
                    }
                    String str = mContext.getString(R.string.not_online);
                    str = String.format(str, (TextUtils.isEmpty(newImei) ? wearer.getWearerName() : newImei));
                    view.notifyToast(str);
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        view.notifyToast(msg);
                    }
                }
            }
            else if (action.equals("com.teldalia.kt.trackerblufriendspush")) {
                // Pushes for other wearers are ignored, as is any push that arrives before
                // loadFriends has set wearer. A matching push triggers a fresh query instead of
                // using the push data.
                String pushImei = intent.getStringExtra("imei");
                if(wearer != null && wearer.imei !=null && pushImei.equals(wearer.imei)) {
                    //update new get request
                    SocketManager.addGetTrackerBluFriendsPkg(wearer.imei);

                    String pushMsg = intent.getStringExtra("msg");
                    if (pushMsg != null && !"".equals(pushMsg)) {
                        view.notifyToast(pushMsg);
                    }
                }
            }
        }
    };

}
