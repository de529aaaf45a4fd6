/*
 * Drives the communication-filter screen, whose menu holds the whitelist switch and call-time
 * entries. toggleWhiteList chooses the opposite of the cached whiteList value, keeps it in
 * whiteListStatus and sends a set request. When the whitelistset broadcast later reports success,
 * that same field is written into the SDK's tracker cache and the view is refreshed.
 * buildMoreItems must run first, because it sets the wearer that loadWearerSets and
 * toggleWhiteList rely on. The constructor registers the receiver, so unregisterReceiver must be
 * called last.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.GetMoreData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.inf.ICommunicatefilterView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CommunicatefilterPresenter {

    private ICommunicatefilterView view;
    private Context context;
    /**
     * Set only by buildMoreItems; toggleWhiteList reads wearer.imei without a null check, so it
     * needs that call to have happened first.
     */
    private Wearer wearer;
    private List<GetMoreData> moreItems = new ArrayList<>();
    private List<WearerPara> wearerSets = new ArrayList<>();
    private String activityName;
    /**
     * Pending target value shared between toggleWhiteList and the receiver. A second toggle before
     * the first result arrives overwrites it, so the cache then records the latest request.
     */
    private int whiteListStatus = 0;

    public static final int REQUEST_FAMILY_MEMBER = 1000;

    public CommunicatefilterPresenter(Context context, String activityName, ICommunicatefilterView view) {
        this.context = context;
        this.activityName = activityName;
        this.view = view;
        registerReceiver();
    }

    public Wearer getWearer() {
        return wearer;
    }

    /**
     * Notifies the view only for a non-empty list, so an empty or missing result keeps the
     * adapter's previous data.
     */
    public void loadWearerSets() {
        if(wearer != null && wearer.imei != null) {
            wearerSets = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
        }
        if (wearerSets != null && wearerSets.size() > 0) {
            view.notifyAdapterSetData(wearerSets);
        }
    }

    /**
     * Sends a work-mode query, then lists whitelist and call-time entries by capability. A tracker
     * allowing all calls and in-call/out-call control, with call-time support, yields whitelist2
     * plus call time. With no wearer it returns a fresh empty list and leaves moreItems untouched.
     */
    public List<GetMoreData> buildMoreItems() {
        wearer = LoveSdk.getLoveSdk().currentWearer;
        //发送获取设备工作模式请求
        if(wearer != null && wearer.imei != null) {
            if (FunUtils.isTrackerSupportWeekRepeat(wearer.imei)) {
                SocketManager.addGetTrackerWorkModeHVPkg(wearer.imei);
            } else {
                SocketManager.addGetTrackerWorkModePkg(wearer.imei);
            }
        }
        if(wearer == null || wearer.imei == null){
            return new ArrayList<>();
        }
        // Clearing first keeps rebuilds from the receiver from duplicating entries.
        moreItems.clear();
        //判断手表具备菜单
        if (FunUtils.isTrackerAllowAllCall(wearer.imei)) {
            // The whitelist label depends on in-call/out-call support. Both variants use a switch
            // drawable (kaiguan_guan) instead of the arrow used by the call-time entry.
            if (FunUtils.isTrackerAllowInCallOutCall(wearer.imei)) {
                moreItems.add(new GetMoreData(-1, R.string.setting_whitelist2, R.drawable.icon_setting_whitelist, R.drawable.kaiguan_guan));
            } else {
                moreItems.add(new GetMoreData(-1, R.string.setting_whitelist, R.drawable.icon_setting_whitelist, R.drawable.kaiguan_guan));
            }
        }
        if (FunUtils.isTrackerSupportCallTime(wearer.imei)) {
            moreItems.add(new GetMoreData(-1, R.string.call_time_setting, R.drawable.calltime, R.drawable.jiantou));
        }
        return moreItems;
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teldalia.kt.autoanswerpush");
        intentFilter.addAction("com.teldalia.kt.whitelistset");
        intentFilter.addAction("com.teldalia.kt.whitelistpush");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * whitelistset results update the cache and show feedback, while push actions only reload the
     * settings.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.whitelistset")) {
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                // On success, the value chosen by toggleWhiteList overwrites the cached whiteList
                // parameter, or is appended as a new WearerPara, before the list is reloaded.
                if ("0".equals(status)) {//成功
                    if (LoveSdk.getLoveSdk().trackerData.isWearerSetExist(LoveSdk.getLoveSdk().getCurrentWearer().imei, "whiteList")) {
                        LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(LoveSdk.getLoveSdk().getCurrentWearer().imei, "whiteList", String.valueOf(whiteListStatus), -1);
                    } else {
                        LoveSdk.getLoveSdk().trackerData.mWearerSets.add(new WearerPara(LoveSdk.getLoveSdk().getCurrentWearer().imei, "whiteList", String.valueOf(whiteListStatus), -1));
                    }
                    // Feedback toasts appear only while this screen's activity is on top; the
                    // cache is updated either way.
                    if (ActivityTaskUtil.isTopActivity(context, activityName)) {
                        if (TextUtils.isEmpty(msg)) {
                            msg = context.getString(R.string.setting_success);
                        }
                        view.notifyToast(msg);
                    }
                    loadWearerSets();
                } else if (Utils.isNotOnLine(status)) {//手表不在线
                    if (ActivityTaskUtil.isTopActivity(context, activityName)) {
                        // The offline text is built from the current wearer's name and replaces
                        // any server message.
                        msg = String.format(context.getString(R.string.not_online), LoveSdk.getLoveSdk().getCurrentWearer().getWearerName());
                        view.notifyToast(msg);
                    }
                } else {
                    if (ActivityTaskUtil.isTopActivity(context, activityName)) {
                        if (!TextUtils.isEmpty(msg)) {
                            view.notifyToast(msg);
                        }
                    }
                }
                // Runs for every result, so the switch redraws even after a failure.
                view.notifyDataSetChanged();
            } else if (action.equals("com.teldalia.kt.autoanswerpush") ||
                    action.equals("com.teldalia.kt.whitelistpush")) {
                loadWearerSets();
            }else if("com.teldalia.kt.wearerboundpush".equals(action)){
                String status = intent.getStringExtra("status");
                // Only status "2" rebuilds and re-sends the menu.
                if (status.equals("2")){
                    buildMoreItems();
                    view.notifySetItemData(moreItems);
                }
            }
        }
    };

    /**
     * Inverts the cached whiteList value. Cached 0 sends 1, and cached 1 or -1 sends 0, so -1 is
     * treated like "on". Any other value leaves whiteListStatus at its previous value.
     */
    public void toggleWhiteList(){
        int status = LoveSdk.getLoveSdk().trackerData.getWearerParaValue(wearer.imei, "whiteList");
        if(status == 0) {
            whiteListStatus = 1;
        }else if (status == 1 || status == -1){
            whiteListStatus = 0;
        }
        // whiteListStatus is already updated when the network check fails, but no request is sent
        // and no dialog is shown.
        if(!SocketUtils.hasNetwork(context)){
            view.notifyToast(context.getString(R.string.err_network));
            return;
        }
        // The dialog stays up until the whitelistset broadcast arrives and the receiver dismisses
        // it.
        view.notifyShowDialog(context.getString(R.string.tips_network_waiting));
        SocketManager.addTrackerWhiteListSetPkg(wearer.imei, whiteListStatus);
    }

    /**
     * Must run once, after the screen is done: the second call would hit a null context.
     */
    public void unregisterReceiver() {
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }
}
