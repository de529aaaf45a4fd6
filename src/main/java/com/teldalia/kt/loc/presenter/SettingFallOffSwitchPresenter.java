/*
 * Drives a single on/off button for the current wearer's beltSwh parameter. refresh reads the
 * stored status into switchOn and saves it as originalOn. toggle records originalOn, sends the
 * open or close request through LoveSdk, flips the button at once and shows a dialog. The
 * wearerparaset broadcast closes the dialog and either stores the new value or puts the button
 * back to originalOn, and trackerldpush reloads the status. The constructor registers the
 * receiver, so each instance needs release.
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
import com.teldalia.kt.loc.inf.ISettingFallOffSwitchView;
import com.teldalia.kt.utils.Utils;

public class SettingFallOffSwitchPresenter {

    private Context context;
    private ISettingFallOffSwitchView view;
    /**
     * State before the last request; the button returns to it when a request fails, and the stored
     * beltSwh is set to its opposite on success.
     */
    private boolean originalOn;
    private boolean switchOn;
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String msg = "";
            // The set result is handled whatever activity is on top.
            if (action.equals("com.teldalia.kt.wearerparaset")) {
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                String message = intent.getStringExtra("msg");
                if ("0".equals(status)) {
                    // Only messages containing bdjc, in any case, update the stored beltSwh;
                    // switchOn itself keeps its old value until refresh or a trackerldpush reloads
                    // it.
                    if (!TextUtils.isEmpty(message) && message.toLowerCase().indexOf("bdjc") != -1) {
                        String splitMsg = "";
                        if (message.split("-").length > 1) {
                            splitMsg = message.split("_")[1];
                        }
                        if (originalOn) {
                            LoveSdk.getLoveSdk().setWearerParam(LoveSdk.getLoveSdk().currentWearer.imei, "beltSwh", "0", -1);
                        } else {
                            LoveSdk.getLoveSdk().setWearerParam(LoveSdk.getLoveSdk().currentWearer.imei, "beltSwh", "1", 0);
                        }
                        if (!TextUtils.isEmpty(splitMsg))
                            view.notifyToast(splitMsg);
                        else
                            view.notifyToast(context.getString(R.string.setting_success));
                    } else {
                        view.notifyToast(context.getString(R.string.setting_success));
                    }

                    view.notifyToBack();
                } else if (Utils.isNotOnLine(status)) {
                    // Without a current wearer the not_online string is shown unformatted.
                    msg = context.getString(R.string.not_online);
                    if (LoveSdk.getLoveSdk().currentWearer != null) {
                        msg = String.format(context.getString(R.string.not_online), LoveSdk.getLoveSdk().currentWearer.getWearerName());
                    }
                    updateSwitchView(originalOn);
                    view.notifyToast(msg);
                } else {
                    updateSwitchView(originalOn);
                    if (!TextUtils.isEmpty(message)) {
                        view.notifyToast(message);
                    }
                }
            } else if (action.equals("com.teldalia.kt.trackerldpush")) {
                // Without a current wearer and imei, switchOn keeps its value and the button is
                // just redrawn from it.
                if (null != LoveSdk.getLoveSdk().currentWearer && LoveSdk.getLoveSdk().currentWearer.imei != null) {
                    switchOn = LoveSdk.getLoveSdk().trackerData.getWearerParaStatus(LoveSdk.getLoveSdk().currentWearer.imei, "beltSwh");
                }
                updateSwitchView(switchOn);
            }
        }
    };


    public SettingFallOffSwitchPresenter(Context context, ISettingFallOffSwitchView view) {
        this.context = context;
        this.view = view;
        registerReceiver();
    }

    public void refresh() {
        if (null != LoveSdk.getLoveSdk().currentWearer && LoveSdk.getLoveSdk().currentWearer.imei != null) {
            switchOn = LoveSdk.getLoveSdk().trackerData.getWearerParaStatus(LoveSdk.getLoveSdk().currentWearer.imei, "beltSwh");
        }
        originalOn = switchOn;
        updateSwitchView(switchOn);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.wearerparaset");
        filter.addAction("com.teldalia.kt.trackerldpush");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(statusReceiver, filter);
        }
    }

    /**
     * Does nothing, not even the dialog, when there is no current wearer or imei. The button shows
     * the requested state before any reply arrives, while switchOn stays unchanged.
     */
    public void toggle() {
        if (null != LoveSdk.getLoveSdk().currentWearer && LoveSdk.getLoveSdk().currentWearer.imei != null) {
            view.notifyShowDialog(context.getString(R.string.setting));
            originalOn = switchOn;
            if (switchOn) {
                LoveSdk.getLoveSdk().sendBdjcClose();
                view.updateBtnOnOffBackground(R.drawable.kaiguan_guan);
            } else {
                LoveSdk.getLoveSdk().sendBdjcOpen();
                view.updateBtnOnOffBackground(R.drawable.kaiguan_kai);
            }
        }
    }

    private void updateSwitchView(boolean isOn) {
        if (isOn) {
            view.updateBtnOnOffBackground(R.drawable.kaiguan_kai);
        } else {
            view.updateBtnOnOffBackground(R.drawable.kaiguan_guan);
        }
    }

    /**
     * Must be the last call; context and view are null afterwards.
     */
    public void release() {
        context.unregisterReceiver(statusReceiver);

        context = null;
        view = null;
    }

}
