/*
 * Keeps a working copy of the current wearer's X2 settings and lets the user flip two on/off
 * switches, sending each change to the device through SocketManager. refresh loads that copy from
 * LoveSdk's shared x2SettingMap, or starts a new one, and asks for the app list. Replies arrive as
 * broadcasts, and the receiver turns them into view updates. A settings reply with status "0"
 * stores a clone of the working copy in the map, while other statuses restore the copy from the
 * map. The receiver is registered in the constructor and released in onDestroy.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.X2SettingData;
import com.teldalia.kt.loc.inf.IAppManagementView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Utils;

public class AppManagementPresenter {
    private IAppManagementView view;
    /**
     * Working copy that the toggles edit; it stays null until refresh finds a wearer, and until
     * then the toggles and updateAddRow do nothing.
     */
    private X2SettingData settings;
    /**
     * Set only by refresh; requestAppList and the receiver read its imei, so refresh must run
     * first.
     */
    private Wearer wearer;
    private Context context;

    public AppManagementPresenter(Context context, IAppManagementView iAppManagementView) {
        this.context = context;
        this.view = iAppManagementView;

        // Broadcasts are handled from construction until onDestroy unregisters the receiver.
        registerReceiver();
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        // Any exception during loading is caught and ignored, and fields keep whatever was set
        // before it.
        try {
            wearer = LoveSdk.getLoveSdk().getCurrentWearer();
            if (wearer != null) {
                view.notifyShowDialog(context.getString(R.string.setting_loading));
                // Asks the device for its app list; the answer comes back as the x2applistget
                // broadcast.
                SocketManager.addX2AppListGetPkg(wearer.imei);
                if (LoveSdk.getLoveSdk().x2SettingMap.get(wearer.imei) != null) {
                    // A clone is edited so that toggles leave the cached entry alone until the
                    // device confirms.
                    settings = (X2SettingData) (LoveSdk.getLoveSdk().x2SettingMap.get(wearer.imei).clone());
                } else {
                    // With nothing cached, the new object carries only the imei, and its switch
                    // fields keep the defaults of X2SettingData.
                    settings = new X2SettingData();
                    settings.imei = wearer.imei;
                }

                // Index 1 is the download-app switch and index 2 the duration switch; the toggles
                // and the receiver use the same indexes.
                view.changeBtnImageResource(1, settings.enabled_down_app);
                view.changeBtnImageResource(2, settings.enabled_duration_app);

                updateAddRow();
                view.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.x2settingset");
        filter.addAction("com.teldalia.kt.x2applistget");
        filter.addAction("com.teldalia.kt.x2applistpush");
        context.registerReceiver(receiver, filter);
    }

    public void toggleDownApp() {
        if (settings != null) {
            // Any value other than 1 counts as off and becomes 1.
            if (settings.enabled_down_app == 1) {
                settings.enabled_down_app = 0;
            } else {
                settings.enabled_down_app = 1;
            }
            // The button changes before the device answers; the x2settingset reply later either
            // saves the change to the map or reverts it.
            view.changeBtnImageResource(1, settings.enabled_down_app);
            view.notifyShowDialog(context.getString(R.string.setting));

            // The whole settings object is sent, not only the changed field.
            SocketManager.addX2SettingSetPkg(settings.getJSONData());
        }
    }

    public void toggleDurationApp() {
        if (settings != null) {
            if (settings.enabled_duration_app == 1) {
                settings.enabled_duration_app = 0;
            } else {
                settings.enabled_duration_app = 1;
            }
            view.changeBtnImageResource(2, settings.enabled_duration_app);
            view.notifyShowDialog(context.getString(R.string.setting));

            SocketManager.addX2SettingSetPkg(settings.getJSONData());
        }
    }

    /**
     * Dispatches on the action string, where status "0" means success in every branch; any
     * exception is swallowed.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                if (action.equals("com.teldalia.kt.x2settingset")) {
                    // Closes the dialog the toggle opened, whatever the status.
                    view.notifyDismissDialog();
                    if ("0".equals(status)) {
                        if (TextUtils.isEmpty(msg)) {
                            msg = context.getString(R.string.setting_success);
                        }
                        view.notifyToast(msg);
                        // A clone of the working copy is stored in the shared map, so later edits
                        // to the working copy do not change the cache.
                        LoveSdk.getLoveSdk().x2SettingMap.put(wearer.imei, (X2SettingData) settings.clone());
                        view.notifyDataSetChanged();
                        // Sets the add-row mode from the confirmed enabled_down_app.
                        updateAddRow();
                    } else if (Utils.isNotOnLine(status)) {
                        msg = context.getString(R.string.not_online);
                        if (LoveSdk.getLoveSdk().currentWearer != null) {
                            msg = String.format(context.getString(R.string.not_online), LoveSdk.getLoveSdk().currentWearer.getWearerName());
                        }
                        view.notifyToast(msg);
                        if (LoveSdk.getLoveSdk().x2SettingMap.get(wearer.imei) != null) {
                            settings = (X2SettingData) LoveSdk.getLoveSdk().x2SettingMap.get(wearer.imei).clone();
                        }
                        view.changeBtnImageResource(1, settings.enabled_down_app);
                        view.changeBtnImageResource(2, settings.enabled_duration_app);
                    } else {
                        msg = intent.getStringExtra("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            view.notifyToast(msg);
                        }
                        // If nothing is cached, the unconfirmed toggle stays in the working copy
                        // and the buttons keep showing it.
                        if (LoveSdk.getLoveSdk().x2SettingMap.get(wearer.imei) != null) {
                            settings = (X2SettingData) LoveSdk.getLoveSdk().x2SettingMap.get(wearer.imei).clone();
                        }
                        view.changeBtnImageResource(1, settings.enabled_down_app);
                        view.changeBtnImageResource(2, settings.enabled_duration_app);
                    }
                } else if (action.equals("com.teldalia.kt.x2applistget")) {
                    view.notifyDismissDialog();
                    if ("0".equals(status)) {
                        // The list is read from the shared x2AppListMap, not from the intent.
                        view.notifyDataSetChanged(LoveSdk.getLoveSdk().x2AppListMap.get(wearer.imei));
                        updateAddRow();
                    }
                } else if (action.equals("com.teldalia.kt.x2applistpush")) {

                    // A pushed list updates the view only when a list is cached for this wearer;
                    // no dialog is dismissed on this path.
                    if (LoveSdk.getLoveSdk().x2AppListMap.get(wearer.imei) != null) {
                        view.notifyDataSetChanged(LoveSdk.getLoveSdk().x2AppListMap.get(wearer.imei));
                        updateAddRow();
                    }
                }
            } catch (Exception e) {
            }
        }
    };


    /**
     * Mode 1 when app downloading is enabled, mode 2 otherwise; nothing happens while settings is
     * null.
     */
    private void updateAddRow() {
        if (settings != null) {
            if (settings.enabled_down_app == 1) {
                view.notifyAppAddRlChange(1);
            } else {
                view.notifyAppAddRlChange(2);
            }
        }
    }

    public void requestAppList() {
        SocketManager.addX2AppListGetPkg(wearer.imei);
    }

    /**
     * Returns false while settings is null, so before loading the duration switch is not reported
     * as off.
     */
    public boolean isDurationOff() {
        return settings != null && settings.enabled_duration_app == 0;
    }

    /**
     * After this call context is null, so the presenter cannot be refreshed again.
     */
    public void onDestroy() {
        view = null;
        context.unregisterReceiver(receiver);
        context = null;
    }
}
