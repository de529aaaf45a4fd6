/*
 * Keeps the location mode chosen for the current wearer, shows it through the view and, when the
 * screen is destroyed, sends it to the device together with the stored sleep period, interval and
 * switch settings. The constructor registers a receiver at once. Its broadcasts either close the
 * send dialog and report the result, or re-read the stored mode after a query or a device push.
 * onDestroy must run before release, because sending uses the context and view that release
 * clears.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.QuietTime;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.inf.ISettingLoctionModeView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置定位模式对话框界面
 *
 */


public class SettingLoctionModePresenter {

    private Context context;

    /**
     * Null until refreshWearerMode runs; while null, sendLocMode and the query and push handlers
     * do nothing.
     */
    private Wearer wearer;
    private List<WearerPara> wearerParas = new ArrayList<>();
    private List<WearerPara> locModeParas = new ArrayList<>();
    private WearerPara locModePara;

    /**
     * Value sent by sendLocMode; stays "0" if no stored "locMode" entry is found and applyLocMode
     * is never called.
     */
    private String locMode = "0";

    private List<String> keys = new ArrayList<>();

    private ISettingLoctionModeView view;

    public SettingLoctionModePresenter(Context context, ISettingLoctionModeView view) {
        this.context = context;
        this.view = view;

        registerReceiver();
    }

    /**
     * Every stored "locMode" entry is applied in list order, so with duplicate keys the last one
     * wins.
     */
    public void refreshWearerMode() {
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (wearer != null) {
            wearerParas = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
            if (wearerParas != null && wearerParas.size() > 0) {
                for (int i = 0; i < wearerParas.size(); i++) {
                    if (wearerParas.get(i).key.equals("locMode")) {
                        applyLocMode(wearerParas.get(i).value);
                    }
                }
            }
            // 三代以下的设备需要刷新界面
            if (FunUtils.getGeneration(wearer.imei) < 3) {
                view.updateUI();
            }
        }
    }


    /**
     * Only method that changes locMode; refreshWearerMode and the query and push handlers pass
     * stored values through it.
     */
    public void applyLocMode(String value) {
        this.locMode = value;
        view.updateTextViewByType(value);
        this.locMode = value;
    }


    /**
     * Sending happens here rather than in release, which clears the context and view that
     * sendLocMode needs.
     */
    public void onDestroy() {
        sendLocMode();
    }


    /**
     * Call once, after onDestroy: the receiver is unregistered and the context cleared, so a
     * second call fails.
     */
    public void release() {
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }


    private void sendLocMode() {

        // Without a network only a toast appears and no packet is queued.
        if (!SocketUtils.hasNetwork(context)) {
            view.notifyToast(context.getString(R.string.err_network));
            return;
        }
        if (wearer != null) {
            locModeParas = new ArrayList<WearerPara>();

            locModePara = new WearerPara("locMode", locMode, 1);
            locModeParas.add(locModePara);

            // The stored list is re-read only for a non-empty IMEI; otherwise the list from the
            // last refresh or broadcast is used.
            if (!TextUtils.isEmpty(wearer.imei))
                wearerParas = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);


            //这里是数据库的值信息，并不是设置的值信息
            String sleepPeriod = "00010600";
            // Defaults apply when the stored list lacks the key; the default interval "3" is sent
            // as it stands, while stored intervals are multiplied by 60.
            String locInterval = "3";
            String locMode = this.locMode;
            if (wearerParas != null && wearerParas.size() > 0) {
                for (WearerPara p : wearerParas) {

                    if (p.key.equals("sleepPeriod")) {
                        sleepPeriod = p.value;
                    }

                    if (p.key.equals("locInterval")) {
                        // Stored interval times 60, so a stored "5" is sent as "300"; a value that
                        // is not an integer throws NumberFormatException here and nothing is sent.
                        locInterval = String.valueOf(Integer.parseInt(p.value) * 60);
                    }

                }
            }
            boolean sleepPeriodEnable;
            // Enabled only when the stored flag is exactly 1.
            if (LoveSdk.getLoveSdk().trackerData.getWearerParaEnable(wearer.imei, "sleepPeriod") == 1)
                sleepPeriodEnable = true;
            else
                sleepPeriodEnable = false;


            String startSpregnant;
            String endSpregnant;
            // An eight-character value is split into two four-digit times, so "22300700" gives
            // "2230" and "0700"; any other length falls back to "0001" and "0600".
            if (sleepPeriod.length() == 8) {
                startSpregnant = sleepPeriod.substring(0, 4);
                endSpregnant = sleepPeriod.substring(4, 8);
            } else {//00:01-06:00
                startSpregnant = "00010600".substring(0, 4);
                endSpregnant = "00010600".substring(4, 8);
            }

            // Trackers with weekly repeat get the longer packet, which also carries the location
            // switch and a location period.
            if (FunUtils.isTrackerSupportWeekRepeat(wearer.imei)) {
                boolean locSwh = LoveSdk.getLoveSdk().trackerData.getWearerParaStatus(wearer.imei, "locSwh");

                QuietTime ql = null;
                // Takes the first location period stored for this IMEI, checking the map, the
                // entry and its size so that get(0) cannot fail.
                if (LoveSdk.getLoveSdk().trackerData.mLocPeriodMaps.size() > 0 && LoveSdk.getLoveSdk().trackerData.mLocPeriodMaps.get(wearer.imei) != null && LoveSdk.getLoveSdk().trackerData.mLocPeriodMaps.get(wearer.imei).size() > 0) {
                    ql = LoveSdk.getLoveSdk().trackerData.mLocPeriodMaps.get(wearer.imei).get(0);
                }
                if (ql == null) {
                    // Fallback period from "0700" to "1900" when none is stored.
                    ql = new QuietTime(0, 1, "0700", "1900");
                }
                SocketManager.addSetWorkModeHVPkg(wearer.imei, locMode, locInterval, startSpregnant, endSpregnant, sleepPeriodEnable, locSwh, ql);
            } else {
                SocketManager.addSetWorkModePkg(wearer.imei, locMode, locInterval, startSpregnant, endSpregnant, sleepPeriodEnable);
            }
            // The dialog stays up until the work-mode-set broadcast arrives and dismisses it.
            view.notifyShowDialog(context.getString(R.string.setting));
        }
    }


    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.wearerworkmodeset");
        filter.addAction("com.teldalia.kt.wearerparaquery");
        filter.addAction("com.teldalia.kt.wearerparapush");
        context.registerReceiver(receiver, filter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reply to the packet: the dialog closes, a toast reports the status, and the screen
            // goes back whatever the status was.
            if (action.equals("com.teldalia.kt.wearerworkmodeset")) {
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                String info = intent.getStringExtra("msg");
                // Status "0" is success; the server message is shown, or the built-in success text
                // when that message is empty.
                if ("0".equals(status)) {
                    if (TextUtils.isEmpty(info))
                        info = context.getString(R.string.setting_success);
                    view.notifyToast(info);

                } else if (Utils.isNotOnLine(status)) {
                    String msg = String.format(context.getString(R.string.not_online), wearer.getWearerName());
                    view.notifyToast(msg);
                } else if (!TextUtils.isEmpty(info))
                    view.notifyToast(info);
                view.notifyToBack();
            } else if (action.equals("com.teldalia.kt.wearerparaquery")) {
                String status = intent.getStringExtra("status");
                // Only a successful query re-reads the stored mode; any exception while reading is
                // swallowed so the receiver keeps running.
                if ("0".equals(status)) {
                    try {
                        if (wearer != null) {
                            wearerParas = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
                            if (wearerParas != null && wearerParas.size() > 0) {
                                for (int i = 0; i < wearerParas.size(); i++) {
                                    if (wearerParas.get(i).key.equals("locMode")) {
                                        applyLocMode(wearerParas.get(i).value);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else if (action.equals("com.teldalia.kt.wearerparapush")) {
                // 终端推送的参数变化，重新读取定位模式
                if (wearer == null)
                    return;
                // Unlike the query branch, no status is checked before re-reading the stored mode.
                wearerParas = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
                if (wearerParas != null && wearerParas.size() > 0) {
                    for (int i = 0; i < wearerParas.size(); i++) {
                        if (wearerParas.get(i).key.equals("locMode")) {
                            applyLocMode(wearerParas.get(i).value);
                        }
                    }
                }

            }
        }
    };
}
