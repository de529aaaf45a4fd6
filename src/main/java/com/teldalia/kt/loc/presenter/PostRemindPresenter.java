/*
 * Edits two on/off reminders of the current wearer, stored in enabled_dis_warn and
 * enabled_sit_posture, and sends them to the server. loadSettings works on a clone of the SDK's
 * cached X2SettingData, so the toggles change only the copy. The cache is replaced with the copy
 * only after the server confirms the save. Each toggle flips its field between 0 and 1 and swaps
 * the switch drawable. The constructor registers the receiver, so onDestroy must be called to
 * unregister it.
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
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.X2SettingData;
import com.teldalia.kt.loc.inf.IPostRemindView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Utils;

public class PostRemindPresenter {

    private Context context;
    private IPostRemindView view;
    /**
     * Working copy edited by the toggles; it stays null until loadSettings runs, and while it is
     * null the toggles and saveSettings do nothing.
     */
    private X2SettingData settings;
    private Wearer wearer;

    public PostRemindPresenter(Context context, IPostRemindView view) {
        this.context = context;
        this.view = view;
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teldalia.kt.x2settingset");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    public void loadSettings() {
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (wearer != null) {
            try {
                // A wearer without a cache entry makes get return null, so calling clone throws;
                // the exception is caught and the default object below is created instead.
                settings = (X2SettingData) LoveSdk.getLoveSdk().x2SettingMap.get(wearer.imei).clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The default object sets only the IMEI; its other fields keep whatever the X2SettingData
        // constructor gives them.
        if (settings == null && wearer != null) {
            settings = new X2SettingData();
            settings.imei = wearer.imei;
        }
        updateRemindButtons();
    }

    private void updateRemindButtons() {
        if (settings != null) {

            //防走失设置属性
            if (settings.enabled_dis_warn == 0) {
                // Values other than 0 and 1 leave the button's drawable unchanged.
                view.updateDisRemindBacground(R.drawable.kaiguan_guan);
            } else if (settings.enabled_dis_warn == 1) {
                view.updateDisRemindBacground(R.drawable.kaiguan_kai);
            }

            //坐立提醒设置属性
            if (settings.enabled_sit_posture == 0) {
                view.updateSitRemindBacground(R.drawable.kaiguan_guan);
            } else if (settings.enabled_sit_posture == 1) {
                view.updateSitRemindBacground(R.drawable.kaiguan_kai);
            }
        }
    }

    public void saveSettings() {
        if (settings == null) {
            return;
        }
        view.notifyShowDialog(context.getString(R.string.is_sending));
        // The reply arrives as the x2settingset broadcast, which dismisses this dialog.
        SocketManager.addX2SettingSetPkg(settings.getJSONData());
    }

    /**
     * 坐立提醒按钮事件，切换本地设置并更新按钮状态
     */
    public void toggleSitPosture() {
        if (settings != null) {
            // Only 0 and 1 toggle; any other stored value is left as it is and the button does not
            // change.
            if (settings.enabled_sit_posture == 0) {
                settings.enabled_sit_posture = 1;
                view.updateSitRemindBacground(R.drawable.kaiguan_kai);
            } else if (settings.enabled_sit_posture == 1) {
                settings.enabled_sit_posture = 0;
                view.updateSitRemindBacground(R.drawable.kaiguan_guan);
            }
        }
    }

    /**
     * 防走失提醒按钮事件，切换本地设置并更新按钮状态
     */
    public void toggleDisRemind() {
        if (settings != null) {
            if (settings.enabled_dis_warn == 0) {
                settings.enabled_dis_warn = 1;
                view.updateDisRemindBacground(R.drawable.kaiguan_kai);
            } else if (settings.enabled_dis_warn == 1) {
                settings.enabled_dis_warn = 0;
                view.updateDisRemindBacground(R.drawable.kaiguan_guan);
            }
        }
    }

    /*接受广播*/
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.x2settingset")) {//防走失与智能提醒设置相关
                view.notifyDismissDialog();
                String retStatus = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                // On success an empty msg is replaced by the generic success text, the confirmed
                // copy replaces the cache entry and the screen goes back.
                if ("0".equals(retStatus)) {
                    if (TextUtils.isEmpty(msg)) {
                        msg = context.getString(R.string.setting_success);
                    }
                    view.notifyToast(msg);
                    LoveSdk.getLoveSdk().x2SettingMap.put(wearer.imei, settings);
                    view.notifyToBack();
                } else if (Utils.isNotOnLine(retStatus)) {
                    String notOnline = context.getString(R.string.not_online);
                    if (LoveSdk.getLoveSdk().currentWearer != null) {
                        notOnline = String.format(context.getString(R.string.not_online), LoveSdk.getLoveSdk().currentWearer.getWearerName());
                    }
                    view.notifyToast(notOnline);
                } else {
                    // Any other failure shows the server's msg only when it is non-empty.
                    msg = intent.getStringExtra("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        view.notifyToast(msg);
                    }
                }
            }
        }
    };

    public void onDestroy() {
        context.unregisterReceiver(receiver);
        view = null;
        context = null;
    }

}
