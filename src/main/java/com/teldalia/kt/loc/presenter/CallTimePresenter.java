/*
 * Lets a screen choose a call-duration limit for the current wearer and send it as a settings
 * packet. initSettings takes a copy of the wearer's stored settings, selectType records the chosen
 * limit type, and submitCallTime writes the matching seconds into the copy and sends it through
 * SocketManager. The receiver copies the edited settings back into LoveSdk's map only when the
 * reply reports success. initSettings must run before submitCallTime or refreshLimitView, which
 * both read settings, and release unregisters the receiver.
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
import com.teldalia.kt.loc.inf.ICallTimeView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Utils;

public class CallTimePresenter {

    /**
     * Type codes that selectType accepts as 1 to 4.
     */
    public static final int CUSTOM_TYPE = 1;
    public static final int HALF_HOUR_TYPE = 2;
    public static final int HOUR_TYPE = 3;
    public static final int UNLIMITED_TYPE = 4;

    /**
     * Seconds written to phone_call_time for the fixed types, with -1 meaning no limit.
     * refreshLimitView maps these same numbers back.
     */
    private final int halfHourSeconds = 60;
    private final int hourSeconds = 120;
    private final int unlimitedSeconds = -1;

    //current  value
    private X2SettingData settings;
    /**
     * Starts as HALF_HOUR_TYPE, so submitting without a selection sends 60.
     */
    private int limitType;
    /**
     * Set by selectType for the fixed types; a custom selection leaves the previous value.
     */
    private int selectedSeconds;
    private Wearer wearer;

    private Context context;
    private ICallTimeView view;

    public CallTimePresenter(Context context, ICallTimeView view) {
        this.context = context;
        this.view = view;
        limitType = HALF_HOUR_TYPE;
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.x2settingset");
        context.registerReceiver(receiver, filter);
    }

    /**
     * init the  value before use.
     */
    public void initSettings() {
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();

        //get a new Object in memory,will not effected the memory data.
        if (null != wearer) {
            // The stored entry is cloned so that edits stay off the stored data until the server
            // confirms. If the lookup yields nothing, the clone call throws, the exception is
            // caught, and settings falls back below.
            try {
                settings = (X2SettingData) LoveSdk.getLoveSdk().x2SettingMap.get(wearer.imei).clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The fallback is a fresh object carrying only the wearer's imei; every other field keeps
        // X2SettingData's own initial values.
        if (null == settings) {
            settings = new X2SettingData();
            if (null != wearer) {
                settings.imei = wearer.imei;
            }
        }
    }

    /**
     * customTime is read only for CUSTOM_TYPE. With HOUR_TYPE, for example, phone_call_time
     * becomes 120 and the text is ignored. An empty custom text shows an error and sends nothing.
     */
    public void submitCallTime(String customTime) {
        if (limitType == CUSTOM_TYPE) {
            if (customTime == null || customTime.equals("")) {
                view.notifyToast(context.getString(R.string.custom_time_error));
                return;
            }
            settings.phone_call_time = Integer.parseInt(customTime);
        } else if (limitType == HALF_HOUR_TYPE) {
            settings.phone_call_time = halfHourSeconds;
        } else if (limitType == HOUR_TYPE) {
            settings.phone_call_time = hourSeconds;
        } else if (limitType == UNLIMITED_TYPE) {
            settings.phone_call_time = unlimitedSeconds;
        }

        // The x2settingset reply dismisses this dialog.
        view.notifyShowDialog(context.getString(R.string.is_sending));
        //send socket
        SocketManager.addX2SettingSetPkg(settings.getJSONData());
    }

    /**
     * Codes outside 1 to 4 leave the type unchanged.
     */
    public void selectType(int type){
        if (type == 1) {
            limitType = CUSTOM_TYPE;
        } else if (type == 2) {
            limitType = HALF_HOUR_TYPE;
            selectedSeconds = halfHourSeconds;

        } else if (type == 3) {
            limitType = HOUR_TYPE;
            selectedSeconds = hourSeconds;

        } else if (type == 4) {
            limitType = UNLIMITED_TYPE;
            selectedSeconds = unlimitedSeconds;

        }
    }

    /**
     * Maps the stored seconds to the view's own codes, which differ from the type constants: 60
     * gives 1, 120 gives 2, -1 gives 3, and any other value gives 4 with the number as text, so 45
     * gives (4, "45").
     */
    public void refreshLimitView(){
        if (settings.phone_call_time == 60) {
            view.updateCallTimeLinit(1, "");

        } else if (settings.phone_call_time == 120) {
            view.updateCallTimeLinit(2, "");
        } else if (settings.phone_call_time == -1) {
            view.updateCallTimeLinit(3, "");
        } else {
            view.updateCallTimeLinit(4, String.valueOf(settings.phone_call_time));
        }
    }

    public void release(){
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.x2settingset")) {
                view.notifyDismissDialog();

                String Status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                if ("0".equals(Status)) {
                    if (TextUtils.isEmpty(msg)) {
                        msg = context.getString(R.string.setting_success);
                    }
                    view.notifyToast(msg);
                    // Only here, on success, does the edited clone become the stored copy, keyed
                    // by the wearer field read in initSettings.
                    LoveSdk.getLoveSdk().x2SettingMap.put(wearer.imei, settings);

                    view.notifyToBack();
                } else if (Utils.isNotOnLine(Status)) {
                    String str = context.getString(R.string.not_online);
                    // This local wearer shadows the field and comes from currentWearer. If it is
                    // null, the not_online text is shown without formatting.
                    Wearer wearer = LoveSdk.getLoveSdk().currentWearer;
                    if (wearer != null) {
                        str = String.format(context.getString(R.string.not_online), wearer.getWearerName());
                    }
                    view.notifyToast(str);
                } else {
                    msg = intent.getStringExtra("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        view.notifyToast(msg);
                    }
                }
            }
        }
    };
}
