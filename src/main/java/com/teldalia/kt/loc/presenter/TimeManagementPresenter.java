/*
 * Lets the user edit a per-wearer phone-usage limit, made of a single-use time, a rest time and an
 * on/off switch, and sends it to the device. loadSettings clones the cached settings for the
 * current wearer, or builds defaults. It picks the option tables by device capability and
 * initialises the view's two seekbars. Seekbar progress is turned into stored values through four
 * fixed step values. saveSettings queues the JSON on the socket, and the receiver registered in
 * the constructor handles the reply, so onDestroy must run to unregister it.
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
import com.teldalia.kt.loc.inf.ITimeManagementView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Utils;

public class TimeManagementPresenter {

    /**
     * Seekbar progress values that select option index 0 to 3; restMinutes and useMinutes give 0
     * for any other progress.
     */
    public static final int step1 = 1;
    public static final int step2 = 26;
    public static final int step3 = 63;
    public static final int step4 = 99;

    private final int[] onceTimeOptions = {30, 40, 60, 120};
    private final int[] restTimeOptions = {10, 30, 40, 60};

    private final int[] antiAddictionOnceTimeOptions = {10, 15, 20, 25};
    private final int[] antiAddictionRestTimeOptions = {2, 5, 8, 10};

    /**
     * Start as the default tables; loadSettings swaps in the anti-addiction tables for supporting
     * devices, and every progress-to-time conversion reads these.
     */
    private int[] currentOnceTimeOptions = onceTimeOptions;
    private int[] currentRestTimeOptions = restTimeOptions;

    private Context context;
    private ITimeManagementView view;

    private X2SettingData settings;
    private Wearer wearer;

    public TimeManagementPresenter(Context context, ITimeManagementView view) {
        this.context = context;
        this.view = view;
        registerReceiver();
    }

    public void loadSettings() {
        // Any exception here is swallowed, leaving the seekbars uninitialised.
        try {
            wearer = LoveSdk.getLoveSdk().getCurrentWearer();
            if (wearer != null) {
                if (LoveSdk.getLoveSdk().x2SettingMap.get(wearer.imei) != null) {
                    // A clone is edited so the cached entry stays unchanged until the device
                    // confirms the save.
                    settings = (X2SettingData) LoveSdk.getLoveSdk().x2SettingMap.get(wearer.imei).clone();
                }
                // Fresh settings for a wearer with no cache entry; anti-addiction devices start
                // with the limit enabled.
                if(settings == null){
                    settings = new X2SettingData();
                    settings.imei = wearer.imei;
                    if(FunUtils.isTrackerSupportAntiAddiction(wearer.imei)){
                        settings.enabled_duration_phone = 1;
                    }
                }
                updateControlButton();
                // If neither check matches, the arrays keep whatever they held before, which is
                // the default tables on first load.
                if (FunUtils.isTrackerSupportAntiAddiction(wearer.imei)) {
                    currentOnceTimeOptions = antiAddictionOnceTimeOptions;
                    currentRestTimeOptions = antiAddictionRestTimeOptions;
                } else if (FunUtils.isX2(wearer.imei)) {
                    currentOnceTimeOptions = onceTimeOptions;
                    currentRestTimeOptions = restTimeOptions;
                }
                view.notifyInitSeekbar(settings.phone_once_time, currentOnceTimeOptions);
                view.notifyInitRestSeekbar(settings.phone_rest_time, currentRestTimeOptions);
                view.updateUseTimeText(currentOnceTimeOptions);
                view.updateRestTimeText(currentRestTimeOptions);
            }
        } catch (Exception e) {
        }
    }

    public void updateControlButton() {
        if (settings != null) {
            view.updateControlBtnStatus(settings.enabled_duration_phone);
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.x2settingset");
        context.registerReceiver(settingReceiver, filter);
    }

    /**
     * Flips 0 to 1 and any other value to 0, changing only the local copy until saveSettings sends
     * it.
     */
    public void toggleEnabled() {
        if (settings != null) {
            if (settings.enabled_duration_phone == 0) {
                settings.enabled_duration_phone = 1;
            } else {
                settings.enabled_duration_phone = 0;
            }
        }
        updateControlButton();
    }

    public void saveSettings() {
        if (settings != null) {
            // The dialog stays up until the receiver gets the "x2settingset" reply and dismisses
            // it.
            view.notifyShowDialog(context.getString(R.string.setting));
            SocketManager.addX2SettingSetPkg(settings.getJSONData());
        }
    }

    /**
     * Needs settings set by loadSettings; for example progress 26 with the default tables stores
     * 60 * 40 = 2400.
     */
    public void setUseTime(int progress) {
        settings.phone_once_time = useMinutes(progress);
    }

    public void setRestTime(int progress) {
        settings.phone_rest_time = restMinutes(progress);
    }

    BroadcastReceiver settingReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.teldalia.kt.x2settingset")) {
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                String notfiyString = null;
                // Status "0" is success: a non-empty msg replaces the default text, and the edited
                // object itself becomes the cached entry before the view goes back.
                if ("0".equals(status)) {
                    notfiyString = TextUtils.isEmpty(msg) ? context.getString(R.string.setting_success) : msg;
                    view.notifyToast(notfiyString);
                    LoveSdk.getLoveSdk().x2SettingMap.put(wearer.imei, settings);
                    view.notifyToBack();
                } else {
                    // For an offline device the not_online text is formatted with the current
                    // wearer's name when there is one.
                    if (Utils.isNotOnLine(status)) {
                        String defaultNot = context.getString(R.string.not_online);
                        defaultNot = LoveSdk.getLoveSdk().currentWearer != null ? String.format(context.getString(R.string.not_online), LoveSdk.getLoveSdk().currentWearer.getWearerName()) : defaultNot;
                        notfiyString = defaultNot;
                        view.notifyToast(notfiyString);
                    } else {
                        // Other failures show a toast only if the reply carries a message.
                        String msgR = intent.getStringExtra("msg");
                        if (!TextUtils.isEmpty(msgR)) {
                            view.notifyToast(msgR);
                        }
                    }
                }
            }
        }
    };

    /**
     * Maps a rest seekbar step to 60 times the matching option; for example step 63 with the
     * anti-addiction table gives 60 * 8 = 480.
     */
    private int restMinutes(int step) {
        int restTime = 0;
        switch (step) {
            case step1:
                restTime = 60 * currentRestTimeOptions[0];
                break;
            case step2:
                restTime = 60 * currentRestTimeOptions[1];
                break;
            case step3:
                restTime = 60 * currentRestTimeOptions[2];
                break;
            case step4:
                restTime = 60 * currentRestTimeOptions[3];
                break;
        }
        return restTime;
    }

    /**
     * Same mapping as restMinutes but over the single-use table; step 99 with the default table
     * gives 60 * 120 = 7200.
     */
    private int useMinutes(int step) {
        int restTime = 0;
        switch (step) {
            case step1:
                restTime = 60 * currentOnceTimeOptions[0];
                break;
            case step2:
                restTime = 60 * currentOnceTimeOptions[1];
                break;
            case step3:
                restTime = 60 * currentOnceTimeOptions[2];
                break;
            case step4:
                restTime = 60 * currentOnceTimeOptions[3];
                break;
        }
        return restTime;
    }

    /**
     * Unregisters the receiver registered by the constructor and drops the context and view
     * references.
     */
    public void onDestroy() {
        context.unregisterReceiver(settingReceiver);
        context = null;
        view = null;
    }
}
