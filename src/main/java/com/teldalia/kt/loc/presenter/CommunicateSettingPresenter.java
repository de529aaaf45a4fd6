/*
 * Builds the communication settings menu for the SDK's current wearer from that tracker's
 * capabilities. It pushes the wearer's stored settings to the view and reacts to whitelist result
 * and push broadcasts by updating the local settings cache and refreshing the screen.
 * buildMoreItems is the only place that sets wearer, so it must run before loadWearerSets has
 * anything to load. The constructor registers the receiver, so unregisterReceiver must be the last
 * call, since it drops context and view.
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
import com.teldalia.kt.loc.inf.ICommunicateSettingView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CommunicateSettingPresenter {

    private ICommunicateSettingView view;
    private Context context;
    /**
     * Snapshot of LoveSdk's current wearer, taken in buildMoreItems; null until that first call.
     */
    private Wearer wearer;
    /**
     * One list reused across rebuilds: it is cleared and refilled each time, so a caller holding
     * the returned reference sees later changes.
     */
    private List<GetMoreData> moreItems = new ArrayList<>();
    /**
     * Starts as an empty list, so loadWearerSets with no wearer notifies nothing.
     */
    private List<WearerPara> wearerSets = new ArrayList<>();
    private String activityName;
    /**
     * Value written into the cached whiteList parameter when a whitelistset result reports
     * success.
     */
    private int whiteListStatus = 0;


    /**
     * Registers the broadcast receiver at once, so each instance needs a matching
     * unregisterReceiver.
     */
    public CommunicateSettingPresenter(Context context, String activityName, ICommunicateSettingView view) {
        this.context = context;
        this.activityName = activityName;
        this.view = view;
        registerReceiver();
    }

    public Wearer getWearer() {
        return wearer;
    }

    /**
     * Sends a work-mode query, then adds one entry per feature the tracker supports. For example,
     * a non-ODM tracker that allows all calls, lacks CTTS support and whose wearer has isAdmin 1
     * gets three entries: communicate filter, family number and family members. With no wearer or
     * IMEI it returns a fresh empty list and leaves moreItems as it was.
     */
    public List<GetMoreData> buildMoreItems() {
        wearer = LoveSdk.getLoveSdk().currentWearer;
        //发送获取设备工作模式请求
        if(wearer != null && wearer.imei != null) {
            if (FunUtils.isTrackerSupportWeekRepeat(wearer.imei)) {
                // Trackers that support week repeat get the HV variant of the work-mode request.
                SocketManager.addGetTrackerWorkModeHVPkg(wearer.imei);
            } else {
                SocketManager.addGetTrackerWorkModePkg(wearer.imei);
            }
        }
        if(wearer == null || wearer.imei == null){
            return new ArrayList<>();
        }
        // Clearing first keeps repeated calls, such as the one in the receiver, from stacking
        // duplicate entries.
        moreItems.clear();
        //判断手表具备菜单
        if (FunUtils.isTrackerAllowAllCall(wearer.imei)) {
            moreItems.add(new GetMoreData(-1, R.string.communicate_filter, R.drawable.communicatefilter, R.drawable.jiantou));
        }

        // ODM builds always show the CTTS family-number label, whatever the tracker reports.
        if (Utils.isODM){
            moreItems.add(new GetMoreData(-1, R.string.set_familynum_ctts, R.drawable.icon_setting_qinqing, R.drawable.jiantou));
        }else {
            if (FunUtils.isTrackerSupportCTTS(wearer.imei)) {
                moreItems.add(new GetMoreData(-1, R.string.set_familynum_ctts, R.drawable.icon_setting_qinqing, R.drawable.jiantou));
            } else {
                moreItems.add(new GetMoreData(-1, R.string.setting_familynum, R.drawable.icon_setting_qinqing, R.drawable.jiantou));

            }
        }
        // The family-member entry appears only for the wearer's admin (isAdmin == 1).
        if (wearer.isAdmin == 1) {
            moreItems.add(new GetMoreData(-1, R.string.setting_fm_title, R.drawable.icon_setting_family_meber, R.drawable.jiantou));
        }
        if(FunUtils.isTrackerHasBleFriends(wearer.imei)) {
            moreItems.add(new GetMoreData(-1, R.string.getmore_blufriends, R.drawable.icon_blu_friends, R.drawable.jiantou));
        }
        // QCharge is hidden in the foreign version even when the tracker supports it.
        if(FunUtils.isTrackerSupportQCharge(wearer.imei) && !Utils.IS_FOREIGN_VERSION) {
            moreItems.add(new GetMoreData(-1, R.string.getmore_qcharge, R.drawable.icon_gengduo_qcharge, R.drawable.jiantou));
        }
        return moreItems;
    }

    /**
     * Fetches settings from the SDK's tracker data for the wearer captured by buildMoreItems. The
     * view is notified only for a non-empty list, so an empty result leaves the adapter showing
     * its previous data.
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
     * On Android 13 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so only
     * broadcasts sent from within the app reach it.
     */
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

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.whitelistset")) {
                // The waiting dialog is dismissed for every whitelist result, before the status is
                // checked.
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                // On success the local cache is updated first: the existing whiteList parameter is
                // overwritten, or a new WearerPara is appended if none exists.
                if ("0".equals(status)) {//成功
                    if (LoveSdk.getLoveSdk().trackerData.isWearerSetExist(LoveSdk.getLoveSdk().getCurrentWearer().imei, "whiteList")) {
                        LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(LoveSdk.getLoveSdk().getCurrentWearer().imei, "whiteList", String.valueOf(whiteListStatus), -1);
                    } else {
                        LoveSdk.getLoveSdk().trackerData.mWearerSets.add(new WearerPara(LoveSdk.getLoveSdk().getCurrentWearer().imei, "whiteList", String.valueOf(whiteListStatus), -1));
                    }
                    // Toasts appear only while this presenter's activity is on top. The cache
                    // update and reload still happen in the background.
                    if (ActivityTaskUtil.isTopActivity(context, activityName)) {
                        if (TextUtils.isEmpty(msg)) {
                            msg = context.getString(R.string.setting_success);
                        }
                        view.notifyToast(msg);
                    }
                    loadWearerSets();
                } else if (Utils.isNotOnLine(status)) {//手表不在线
                    if (ActivityTaskUtil.isTopActivity(context, activityName)) {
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
                // Runs for every whitelist outcome, including failures.
                view.notifyDataSetChanged();
            } else if (action.equals("com.teldalia.kt.autoanswerpush") || action.equals("com.teldalia.kt.whitelistpush")) {
                // Whitelist and auto-answer pushes carry no payload that is used here; the
                // settings are simply reloaded from the cache.
                loadWearerSets();
            } else if ("com.teldalia.kt.wearerboundpush".equals(action)) {
                String status = intent.getStringExtra("status");
                // Only status "2" rebuilds the menu and hands it to the view; any other status is
                // ignored.
                if (status.equals("2")) {
                    buildMoreItems();
                    view.notifySetItemData(moreItems);
                }
            }
        }
    };

    /**
     * Unregisters while context is still set, then drops both references. Calling it twice would
     * fail, because context is null by then.
     */
    public void unregisterReceiver() {
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }
}
