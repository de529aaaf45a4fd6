/*
 * Keeps an on/off state and a level from 0 to 4 for the current wearer's cillSwh and cillLevel
 * parameters, shows them through ISettingCrashView and sends changes as socket commands. refresh
 * and the query and push broadcasts read the parameter list from LoveSdk into switchOn and level
 * and redraw the switch and level views. toggle changes only local state and the view; send queues
 * the commands and shows a progress dialog. The wearerparaset broadcast closes that dialog and, on
 * status "0", writes the local values back into the parameter entries. The constructor registers
 * the receiver, so every instance needs a matching release.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.inf.ISettingCrashView;
import com.teldalia.kt.loc.longsocket.LongSocketCmd;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SettingCrashPresenter {

    private Context context;
    private ISettingCrashView view;
    private String imei;
    private Wearer wearer;
    private WearerPara wearerPara;
    /**
     * Decimal string as read from cillLevel; it is parsed with Integer.parseInt when drawn or
     * sent, so a non-numeric value throws NumberFormatException there.
     */
    private String level = "1";
    /**
     * Local switch state; toggle flips it without sending anything, and a successful set result
     * copies it into the cillSwh entry.
     */
    private boolean switchOn = false;
    private boolean pending = false;
    private List<WearerPara> wearerParas = new ArrayList<>();
    private List<WearerPara> cachedParas = new ArrayList<>();
    private List<String> hintList = new ArrayList<>();
    /**
     * Names sent in the level command, indexed by level minus one, with level 0 mapped to the last
     * entry.
     */
    private String[] levelNames = new String[]{"one", "two", "three", "four"};

    public SettingCrashPresenter(Context context, String imei, ISettingCrashView view) {
        this.context = context;
        this.imei = imei;
        this.view = view;
        registerReceiver();
    }

    /**
     * Precondition: LoveSdk's currentWearer is non-null, since its imei is read without a check.
     * When the parameter list is null or empty, nothing is drawn and switchOn and level keep their
     * earlier values; a cillSwh value other than "1" or "0" also leaves switchOn unchanged.
     */
    public void refresh() {
        wearer = LoveSdk.getLoveSdk().currentWearer;
        wearerParas = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
        if (null != wearerParas && wearerParas.size() > 0) {
            for (int i = 0; i < wearerParas.size(); i++) {
                if (wearerParas.get(i).key.equals("cillSwh")) {
                    if (wearerParas.get(i).value.equals("1")) {
                        switchOn = true;
                    } else if (wearerParas.get(i).value.equals("0")) {
                        switchOn = false;
                    }
                }
                if (wearerParas.get(i).key.equals("cillLevel")) {
                    level = wearerParas.get(i).value;
                }
            }
            updateSwitchView();
            updateLevelView();
        }
    }

    /**
     * Only stores the value; the level view is not redrawn and nothing is sent until send runs,
     * which parses it as an integer.
     */
    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * The set result is acted on only while ActivityTaskUtil.isTopActivity is true for this imei,
     * whereas query and push results update the state and views in any case.
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String msg = "";
            if (ActivityTaskUtil.isTopActivity(context, imei)) {
                if (action.equals("com.teldalia.kt.wearerparaset")) {
                    view.notifyDismissDialog();
                    String status = intent.getStringExtra("status");
                    String message = intent.getStringExtra("msg");

                    if ("0".equals(status)) {
                        // Status "0" means the change was accepted, so the presenter's switchOn
                        // and level are written into the cillSwh and cillLevel entries of the list
                        // returned for this wearer.
                        wearerParas = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
                        if (null != wearerParas && wearerParas.size() > 0) {
                            for (int i = 0; i < wearerParas.size(); i++) {
                                if (wearerParas.get(i).key.equals("cillSwh")) {
                                    wearerParas.get(i).value = switchOn ? "1" : "0";
                                }
                                if (wearerParas.get(i).key.equals("cillLevel")) {
                                    wearerParas.get(i).value = level;
                                }
                            }
                        }

                        view.notifyToBack();

                        // A message containing pzjckq, in any case, may supply its own toast text;
                        // an empty one falls back to setting_success.
                        if (!TextUtils.isEmpty(message) && message.toLowerCase().indexOf("pzjckq") != -1) {
                            String splitMsg = "";
                            if (message.split("-").length > 1) {
                                splitMsg = message.split("_")[1];
                            }
                            if (TextUtils.isEmpty(splitMsg)) {
                                splitMsg = context.getString(R.string.setting_success);
                            }
                            view.notifyToast(splitMsg);
                        } else {
                            view.notifyToast(context.getString(R.string.setting_success));
                        }
                    } else if (Utils.isNotOnLine(status)) {
                        msg = String.format(context.getString(R.string.not_online), wearer.getWearerName());
                        view.notifyToast(msg);
                    } else {
                        if (!TextUtils.isEmpty(message)) {
                            view.notifyToast(message);
                        }
                    }
                }
            }
            // Query results are used only on status "0" and reload the state the same way refresh
            // does.
            if (action.equals("com.teldalia.kt.wearerparaquery")) {
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                    wearerParas = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
                    if (null != wearerParas && wearerParas.size() > 0) {
                        for (int i = 0; i < wearerParas.size(); i++) {
                            if (wearerParas.get(i).key.equals("cillSwh")) {
                                if (wearerParas.get(i).value.equals("1")) {
                                    switchOn = true;
                                } else if (wearerParas.get(i).value.equals("0")) {
                                    switchOn = false;
                                }
                            }
                            if (wearerParas.get(i).key.equals("cillLevel")) {
                                level = wearerParas.get(i).value;
                            }
                        }
                        updateSwitchView();
                        updateLevelView();
                    }
                }
            } else if (action.equals("com.teldalia.kt.wearerparapush")) {
                // Pushed parameters are read without any status check, so the views follow every
                // push.
                wearerParas = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
                if (null != wearerParas && wearerParas.size() > 0) {
                    for (int i = 0; i < wearerParas.size(); i++) {
                        if (wearerParas.get(i).key.equals("cillSwh")) {
                            if (wearerParas.get(i).value.equals("1")) {
                                switchOn = true;
                            } else if (wearerParas.get(i).value.equals("0")) {
                                switchOn = false;
                            }
                        }
                        if (wearerParas.get(i).key.equals("cillLevel")) {
                            level = wearerParas.get(i).value;
                        }
                    }
                    updateSwitchView();
                    updateLevelView();
                }
            }
        }
    };

    /**
     * Called from the constructor. From Android 13 (TIRAMISU) the RECEIVER_NOT_EXPORTED flag keeps
     * broadcasts from other apps out; earlier versions use the two-argument call.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.wearerparaset");
        filter.addAction("com.teldalia.kt.wearerparaquery");
        filter.addAction("com.teldalia.kt.wearerparapush");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(statusReceiver, filter);
        }
    }

    /**
     * Without network a toast is shown and nothing is queued or marked pending. With the switch
     * on, two commands are queued in order, kq and then dj with the level name; with it off only
     * gb is queued. For example, switchOn true and level "0" sends dj with "four". The progress
     * dialog stays until the wearerparaset broadcast arrives.
     */
    private void sendSettings() {
        if (!SocketUtils.hasNetwork(context)) {
            view.notifyToast(context.getString(R.string.err_network));
            return;
        }
        if (switchOn) {
            String cmdBody = "kt*pzjc*kq*" + wearer.imei + "*";
            SocketManager.addCMDSendPkg(LongSocketCmd.CMD_PZJC_KQ, wearer.imei, cmdBody);
            SocketManager.addCMDSendPkg(LongSocketCmd.CMD_PZJC_DJ, wearer.imei,
                    "kt*pzjc*dj*" + getLevelName(Integer.parseInt(level)) + "*" + wearer.imei + "*");
        } else {
            String cmdBody = "kt*pzjc*gb*" + wearer.imei + "*";
            SocketManager.addCMDSendPkg(LongSocketCmd.CMD_PZJC_GB, wearer.imei, cmdBody);
        }
        view.notifyShowDialog(context.getString(R.string.setting));
    }

    /**
     * Example: level 2 gives index 1, "two"; level -1 gives index -2 and also falls back to "one".
     */
    private String getLevelName(int level) {
        // Level 0 is sent as the highest level, matching how it is shown.
        int currPos = (level == 0 ? levelNames.length : level) - 1;
        // Out-of-range levels fall back to index 0. For example, level 5 sends "one".
        if (currPos < 0 || currPos >= levelNames.length) {
            currPos = 0;
        }
        return levelNames[currPos];
    }

    public void send() {
        sendSettings();
    }

    /**
     * Draws the button and the level section from the state before flipping, then flips switchOn.
     * Turning on also redraws the level so the newly shown section holds the current value.
     */
    public void toggle() {
        if (!switchOn) {
            view.updateBtnOnOffBackground(R.drawable.kaiguan_kai);
            view.updateSettingCrashVisible(View.VISIBLE);
            updateLevelView();
        } else {
            view.updateBtnOnOffBackground(R.drawable.kaiguan_guan);
            view.updateSettingCrashVisible(View.GONE);
        }
        switchOn = !switchOn;
    }

    /**
     * Maps levels 1 to 4 onto a hint string and seek bar positions 2, 35, 68 and 98; for example
     * "3" shows set_crash_hint3 at 68. Values above 4 or below 0 leave both unchanged.
     */
    private void updateLevelView() {
        // level 0 is shown as the highest level
        int level = Integer.parseInt(this.level) == 0 ? 4 : Integer.parseInt(this.level);
        if (level == 1) {
            view.updateCrashHint(context.getString(R.string.set_crash_hint1));
            view.updateSeekBar(2);
        } else if (level == 2) {
            view.updateCrashHint(context.getString(R.string.set_crash_hint2));
            view.updateSeekBar(35);
        } else if (level == 3) {
            view.updateCrashHint(context.getString(R.string.set_crash_hint3));
            view.updateSeekBar(68);
        } else if (level == 4) {
            view.updateCrashHint(context.getString(R.string.set_crash_hint4));
            view.updateSeekBar(98);
        }
    }

    /**
     * Off uses View.GONE, so the level section also gives up its space in the layout.
     */
    private void updateSwitchView() {
        if (switchOn) {
            view.updateBtnOnOffBackground(R.drawable.kaiguan_kai);
            view.updateSettingCrashVisible(View.VISIBLE);
        } else {
            view.updateBtnOnOffBackground(R.drawable.kaiguan_guan);
            view.updateSettingCrashVisible(View.GONE);
        }
    }

    /**
     * After this, context and view are null, so the presenter must not be used again, a second
     * release included.
     */
    public void release() {
        context.unregisterReceiver(statusReceiver);

        context = null;
        view = null;
    }

}
