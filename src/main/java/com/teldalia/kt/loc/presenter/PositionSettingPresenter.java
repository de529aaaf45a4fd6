/*
 * Builds the location-settings menu for the current wearer, asks the tracker for its work mode,
 * and passes the user's choices either to the view or to SocketManager. The constructor registers
 * one broadcast receiver. It handles only the SMS-location set and push, tracker push, parameter
 * query and parameter push actions. Each handled reply either refreshes the cached wearer
 * parameters from LoveSdk tracker data or redraws the view with them. The wearer is set only by
 * loadMenuItems, so the other calls rely on it having run first. release undoes the registration
 * and drops context and view.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.GetMoreData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.inf.IPositionSettingView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PositionSettingPresenter {
    private Context context;
    private String activityName;
    private IPositionSettingView view;
    private SharedPreferences prefs;
    private List<GetMoreData> menuItems = new ArrayList<>();
    /**
     * Cached parameter list for the wearer, replaced as a whole by refreshWearerParas and handed
     * to the view's adapter.
     */
    private List<WearerPara> wearerParas = new ArrayList<>();
    /**
     * Last value passed to setSmsLocation, kept so the success reply to the set request can store
     * it in tracker data as "smslocSwh".
     */
    private String smsLocValue = "";
    /**
     * Stays null until loadMenuItems copies LoveSdk's current wearer into it.
     */
    private Wearer wearer;

    public PositionSettingPresenter(Context context, String activityName, IPositionSettingView view) {
        this.context = context;
        this.activityName = activityName;
        this.view = view;
        // Field initializers run before the constructor body, so the receiver already exists here.
        // Each presenter needs a matching release call to unregister it.
        registerReceivers();
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.wearerparaquery");
        filter.addAction("com.teldalia.kt.wearerparapush");
        filter.addAction("com.teldalia.kt.wearerparaset");
        filter.addAction("com.teldalia.kt.operationsend");
        filter.addAction("com.teldalia.kt.reset");
        filter.addAction("com.teldalia.kt.locsmsset");
        filter.addAction("com.teldalia.kt.locsmspush");
        filter.addAction("com.teldalia.kt.trackerldpush");
        filter.addAction("com.teldalia.kt.autoanswerset");
        filter.addAction("com.teldalia.kt.autoanswerpush");
        filter.addAction("com.teldalia.kt.whitelistset");
        filter.addAction("com.teldalia.kt.whitelistpush");
        filter.addAction("com.teldalia.kt.wearerboundpush");
        filter.addAction("com.teldalia.kt.autopowerpush");
        context.registerReceiver(receiver, filter);
    }

    /**
     * 刷新当前手表各个设置
     */
    public void refreshWearerParas() {
        // Without a wearer and IMEI the previously cached list is kept unchanged.
        if (wearer != null && wearer.imei != null) {
            // 获取守护对象的各种设置
            if (LoveSdk.getLoveSdk().trackerData != null)
                wearerParas = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
        }
        // An empty list does not notify the view, so whatever it last showed stays on screen.
        if (wearerParas != null && wearerParas.size() > 0) {
            view.notifyAdapterDataChanged(wearerParas);
        }
    }

    public void loadMenuItems() {
        // Takes a snapshot of the current wearer; a later switch in LoveSdk is seen only when this
        // runs again.
        wearer = LoveSdk.getLoveSdk().currentWearer;
        // 获取手表工作模式
        if (wearer != null && wearer.imei != null) {
            // Trackers that support week repeat get the HV variant of the work-mode request; all
            // others get the plain one.
            if (FunUtils.isTrackerSupportWeekRepeat(wearer.imei)) {
                SocketManager.addGetTrackerWorkModeHVPkg(wearer.imei);
            } else {
                SocketManager.addGetTrackerWorkModePkg(wearer.imei);
            }
        }
        if (wearer != null && wearer.imei != null) {
            // Clearing first keeps repeated calls from adding duplicate rows.
            menuItems.clear();
            if (FunUtils.isTrackerSupportSMSLoc(wearer.imei)) {
                // The SMS-location row starts with the switch-off icon, while every other row uses
                // the arrow icon. The order of the adds is the display order.
                menuItems.add(new GetMoreData(-1, R.string.setting_smslocation, R.drawable.icon_setting_sms_loc, R.drawable.kaiguan_guan));
            }
            menuItems.add(new GetMoreData(-1, R.string.setting_loctype, R.drawable.icon_setting_dongwei, R.drawable.jiantou));
            menuItems.add(new GetMoreData(-1, R.string.setting_loctime, R.drawable.icon_setting_lianxu, R.drawable.jiantou));
            if (FunUtils.isTrackerSupportPhotoLoc(wearer.imei)) {
                menuItems.add(new GetMoreData(-1, R.string.photo_loc, R.drawable.photo_loc, R.drawable.jiantou));
            }
            if (FunUtils.isTrackerSupportCitySet(wearer.imei)) {
                menuItems.add(new GetMoreData(-1, R.string.city_set, R.drawable.city_set, R.drawable.jiantou));
            }
            // Home navigation is offered only in non-foreign, non-ODM builds on trackers that
            // support it.
            if (FunUtils.isTrackerSupportHomeNavigation(wearer.imei) && !Utils.IS_FOREIGN_VERSION && !Utils.isODM) {
                menuItems.add(new GetMoreData(-1, R.string.setting_gohome, R.drawable.icon_setting_gohome, R.drawable.jiantou));
            }
            if (!Utils.IS_FOREIGN_VERSION) {
                menuItems.add(new GetMoreData(-1, R.string.setting_area, R.drawable.icon_setting_geofence, R.drawable.jiantou));
            }
            if (FunUtils.isTrackerSupportPositionTo(wearer.imei) && !Utils.IS_FOREIGN_VERSION) {
                menuItems.add(new GetMoreData(-1, R.string.setting_positionto, R.drawable.commonposition, R.drawable.jiantou));
            }
            menuItems.add(new GetMoreData(-1, R.string.getmore_history, R.drawable.icon_setting_loc_history, R.drawable.jiantou));
            // The view is asked to build its adapter only when a wearer with an IMEI exists.
            view.notifyCreateAdapter(menuItems);
        }
    }

    /**
     * Rows are matched by their localized title text, so two rows with the same title would route
     * to the first branch. A title with no branch, such as the SMS-location row, does nothing
     * here.
     */
    public void handleItemClick(String item) {
        /** 海外版无中国地图 */
        int mapType = Utils.getIntSharedPreferences(context, "key_maptype", 0, SocketManager.loginMethod);
        if (item.equals(context.getString(R.string.photo_loc))) {
            view.notifyGo2PhotoLocActivity();
        } else if (item.equals(context.getString(R.string.setting_gohome))) {
            // Foreign builds or map type 1 open the Google-map screen; otherwise the AMap alert
            // screen opens.
            if (Utils.IS_FOREIGN_VERSION || mapType == 1) {
                view.notifyGo2CommonGMapActivity();
            } else {
                view.notifyGo2LocationAlertAmapActivity();
            }
            MobclickAgent.onEvent(context, "GH");
        } else if (item.equals(context.getString(R.string.setting_area))) {
            boolean isOtherMap = false;
            if (Utils.IS_FOREIGN_VERSION || mapType == 1) {
                isOtherMap = true;
            }
            // The same foreign or map-type-1 test is passed on as a flag instead of choosing
            // between two screens.
            view.notifyGo2SettingAreaActivity(isOtherMap);
        } else if (item.equals(context.getString(R.string.setting_positionto))) {
            view.notifyGo2PositionToActivity();
        } else if (item.equals(context.getString(R.string.setting_loctype))) {
            view.notifyGo2SettingLoctionModeActivity();
        } else if (item.equals(context.getString(R.string.setting_loctime))) {
            view.notifyGo2SettingLocationTimeActivity();
        } else if (item.equals(context.getString(R.string.city_set))) {
            view.notifyGo2CitySetActivity();
        } else if (item.equals(context.getString(R.string.getmore_history))) {
            view.notifyGo2HistoryActivity();
        }
    }

    public Wearer getWearer() {
        return wearer;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reply to an SMS-location set request; a status of "0" means success.
            if (action.equals("com.teldalia.kt.locsmsset")) {
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                // 判断错误值
                if ("0".equals(status)) {
                    String err_msg = msg;
                    if (TextUtils.isEmpty(msg))
                        err_msg = context.getString(R.string.setting_success);
                    view.notifyToast(err_msg);
                    // Only on success is the requested value written into the current wearer's
                    // parameters.
                    LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(LoveSdk.getLoveSdk().getCurrentWearer().imei, "smslocSwh", smsLocValue, -1);
                } else {
                    // Failure toasts are shown only while this presenter's activity is on top of
                    // the task.
                    if (Utils.isNotOnLine(status)) {
                        boolean isTrue = ActivityTaskUtil.isTopActivity(context, activityName);
                        if (isTrue) {
                            String err_msg = String.format(context.getString(R.string.not_online), LoveSdk.getLoveSdk().getCurrentWearer().getWearerName());
                            view.notifyToast(err_msg);
                        }
                    } else {
                        boolean isTrue = ActivityTaskUtil.isTopActivity(context, activityName);
                        if (isTrue && !TextUtils.isEmpty(msg)) {
                            view.notifyToast(msg);
                        }
                    }
                }
                // Runs after every outcome, using the cached list without re-reading tracker data.
                view.notifyAdapterDataChanged(wearerParas);
            } else if (action.equals("com.teldalia.kt.locsmspush")) {
                refreshWearerParas();
            } else if (action.equals("com.teldalia.kt.trackerldpush")) {
                refreshWearerParas();
            } else if (action.equals("com.teldalia.kt.wearerparaquery")) {
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                // 判断错误值
                if ("0".equals(status)) {
                    // Parameters are re-read only on success, but any non-empty message is still
                    // toasted while the activity is on top.
                    refreshWearerParas();
                }
                boolean isTrue = ActivityTaskUtil
                        .isTopActivity(context, activityName);
                if (isTrue) {
                    String msg = intent.getStringExtra("msg");
                    if (msg != null && !msg.equals("")) {
                        view.notifyToast(msg);
                    }
                }
            } else if (action.equals("com.teldalia.kt.wearerparapush")) {
                // A push also closes any waiting dialog before refreshing.
                view.notifyDismissDialog();
                refreshWearerParas();
            }
        }
    };

    /**
     * Entering "1" only asks the view to show its own dialog with the anchor view and sends
     * nothing. Any other value shows a waiting dialog and sends the request at once, which needs
     * wearer to be set.
     */
    public void setSmsLocation(String value, View v) {
        smsLocValue = value;
        if (value.equals("1")) {
            view.notifyShowMyDialog(value, v);
        } else {
            view.notifyShowDialog(context.getString(R.string.tips_network_waiting));
            SocketManager.addSetTrackerLocSMS(wearer.imei, value);
        }
        // The analytics event is recorded on every call, even when only the dialog is shown.
        MobclickAgent.onEvent(context, "SMS");
    }

    /**
     * Sends the value straight to the tracker without showing a waiting dialog.
     */
    public void sendSmsLocSetting(String value) {
        SocketManager.addSetTrackerLocSMS(wearer.imei, value);
    }

    /**
     * Unregisters the receiver and clears references. After this, methods that touch context or
     * view can no longer be used, and a second call would fail.
     */
    public void release() {
        context.unregisterReceiver(receiver);

        context = null;
        view = null;
    }
}
