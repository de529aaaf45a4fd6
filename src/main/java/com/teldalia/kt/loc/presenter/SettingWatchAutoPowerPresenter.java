/*
 * Drives a settings screen for a wearer's scheduled power-on and power-off, choosing one of two
 * paths by device type. For devices that FunUtils.isX2 accepts, it edits a clone of the cached
 * X2SettingData and sends it as JSON through SocketManager. For other devices, it queries the
 * tracker, reads the reply record from LoveSdk's autoPowerMap, and sends AutoPowerResponseData
 * updates. Replies come back as broadcasts, and the receiver turns them into redraws or toasts.
 * The constructor registers that receiver, loadAutoPowerSettings must run before any click handler
 * because it sets wearer, and release unregisters the receiver.
 */
package com.teldalia.kt.loc.presenter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.X2SettingData;
import com.teldalia.kt.loc.data.response.AutoPowerResponseData;
import com.teldalia.kt.loc.inf.ISettingWatchAutoPowerView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class SettingWatchAutoPowerPresenter {
    /**
     * Tags that the start and stop click handlers pass to showTimePicker.
     */
    public static int TimeStartType = 0;
    public static int TimeStopType = 1;
    private Context context;
    private ISettingWatchAutoPowerView view;
    private Wearer wearer;
    private String activityName;
    private String[] weekTexts;
    /**
     * Local on/off state, used only when no cached autoPowerData exists; toggleAutoPower flips it
     * and sendAutoPowerSet sends it as 1 or 0.
     */
    private boolean enabled = false;
    /**
     * Maps each weekday label from the week_text2 array to 1 (repeat) or 0. HashMap keeps no
     * order, so every reader walks it by weekTexts index instead of by iteration.
     */
    public Map<String, Integer> weekRepeat = new HashMap<String, Integer>();
    /**
     * Working copy of the cached X2 settings; it is written back to x2SettingMap only after the
     * device confirms a set.
     */
    private X2SettingData x2Setting;
    /**
     * Record taken from autoPowerMap; when it is present, toggles change it in place and send it
     * whole.
     */
    private AutoPowerResponseData autoPowerData;

    /**
     * Every reply carries a "status" extra: "0" means success, values that Utils.isNotOnLine
     * accepts mean the device is offline, and anything else shows the "msg" extra if there is one.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.autopowerquery")) {
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");

                // On success the query reply is expected to have refreshed autoPowerMap, so the
                // state is redrawn from that cache.
                if ("0".equals(status)) {
                    showAutoPowerState();
                } else if (Utils.isNotOnLine(status)) {
                    String tipString = String.format(context.getString(R.string.not_online), wearer != null ? wearer.getWearerName() : "");
                    view.notifyToast(tipString);
                } else {
                    String str=intent.getStringExtra("msg");
                    if (!TextUtils.isEmpty(str)) {
                        view.notifyToast(str);
                    }
                }
            } else if (action.equals("com.teldalia.kt.autopowerpush")) {
                // Device-initiated push: the view is redrawn from the cache, and there is no
                // dialog to dismiss.
                showAutoPowerState();
            } else if (action.equals("com.teldalia.kt.autopowerset")) {
                String status = intent.getStringExtra("status");
                String statusMsg = intent.getStringExtra("msg");

                if ("0".equals(status)) {
                    // On success a fresh query is sent and the dialog is left open; the
                    // autopowerquery reply then dismisses it and redraws from the updated record.
                    SocketManager.addTrackerAutoPowerQueryPkg(wearer.imei);

                    if (!TextUtils.isEmpty(statusMsg)) {
                        view.notifyToast(statusMsg);
                    } else {
                        view.notifyToast(context.getString(R.string.operation_succ));
                    }
                } else if (Utils.isNotOnLine(status)) {
                    view.notifyDismissDialog();
                    String tipString = String.format(context.getString(R.string.not_online), wearer != null ? wearer.getWearerName() : "");
                    view.notifyToast(tipString);
                } else {
                    view.notifyDismissDialog();
                    if (!TextUtils.isEmpty(statusMsg)) {
                        view.notifyToast(statusMsg);
                    }

                }
            } else if (action.equals("com.teldalia.kt.x2settingset")) {
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                // Only on success is the edited copy put into x2SettingMap, so a failed set leaves
                // the cache as it was; this is why loadAutoPowerSettings works on a clone.
                if ("0".equals(status)) {
                    String hint = TextUtils.isEmpty(msg) ? context.getString(R.string.setting_success) : msg;
                    view.notifyToBack();
                    view.notifyToast(hint);
                    LoveSdk.getLoveSdk().x2SettingMap.put(wearer.imei, x2Setting);
                } else if (Utils.isNotOnLine(status)) {
                    // Falls back to the unformatted not_online text when there is no current
                    // wearer.
                    String hint = context.getString(R.string.not_online);
                    if (LoveSdk.getLoveSdk().currentWearer != null) {
                        hint = String.format(context.getString(R.string.not_online), LoveSdk.getLoveSdk().currentWearer.getWearerName());
                    }
                    view.notifyToast(hint);
                } else {

                    String str=intent.getStringExtra("msg");
                    if (!TextUtils.isEmpty(str)) {
                        view.notifyToast(str);
                    }
                }
            }else if(action.equals("com.teldalia.kt.wearerparaset")){
                // The success toast appears only for messages containing "*qzgj_", the tag of the
                // command sendQueryCommand sends. The catch absorbs any exception, including the
                // one msg.contains throws when msg is null.
                try{
                    view.notifyDismissDialog();
                    String msg = intent.getStringExtra("msg");
                    String status = intent.getStringExtra("status");
                    if ("0".equals(status)) {
                        if(msg.contains("*qzgj_")){
                            view.notifyToast(context.getString(R.string.operation_succ));
                        }
                    } else if (Utils.isNotOnLine(status)) {
                        // The offline toast appears only while the activity named activityName is
                        // on top.
                        if (ActivityTaskUtil.isTopActivity(context, activityName)) {
                            String tipString = String.format(context.getString(R.string.not_online), wearer != null ? wearer.getWearerName() : "");
                            view.notifyToast(tipString);
                        }
                    } else if ("1".equals(status)) {
                        view.notifyToast(context.getString(R.string.operation_faild));
                    }
                }catch(Exception e){

                }


            }
        }
    };

    /**
     * Registers the receiver right away, so every instance needs a matching release call.
     */
    public SettingWatchAutoPowerPresenter(Context context, String activityName, ISettingWatchAutoPowerView view) {
        this.context = context;
        this.activityName = activityName;
        this.view = view;
        // 注册广播
        registerReceiver();
    }

    public void loadAutoPowerSettings() {
        // Re-read on every load so that the screen follows the current wearer.
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (wearer != null && FunUtils.isX2(wearer.imei)) {
            // 设备为X2 ， 采用X2的开关机设置
            view.updateX2NoRepeatllVisible(View.GONE);
            view.updateForcedShutdownBtVisible(View.VISIBLE);
            /**
             * 不改变缓存中的数据
             */
            if (wearer != null) {
                try {
                    // Cloning keeps edits out of the cached object until the device confirms them.
                    // If the map has no entry, get returns null and the exception is caught, so
                    // x2Setting keeps its earlier value, which is null on the first call.
                    x2Setting = (X2SettingData) LoveSdk.getLoveSdk().x2SettingMap.get(wearer.imei).clone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (x2Setting == null) {
                x2Setting = new X2SettingData();
                x2Setting.imei = wearer.imei;
            }
            showX2Setting();
        } else {
            if (wearer != null) {
                if (wearer.imei != null) {
                    // The waiting dialog stays up until the autopowerquery reply dismisses it.
                    view.notifyShowDialog(context.getString(R.string.tips_network_waiting));
                    SocketManager.addTrackerAutoPowerQueryPkg(wearer.imei);
                }
            }

            // Resets the repeat days to the default: the first five labels are set to 1 and the
            // last two to 0, which weekMapToString renders as "1111100". week_text2 must hold at
            // least seven labels.
            weekRepeat = new HashMap<String, Integer>();
            weekRepeat.clear();

            weekTexts = context.getResources().getStringArray(R.array.week_text2);
            for (int i = 0; i < 7; i++) {
                if (i < 5) {
                    weekRepeat.put(weekTexts[i], 1);
                } else {
                    weekRepeat.put(weekTexts[i], 0);
                }
            }
            // 设备不是X2 ， 采用老版本的开关机控制
            view.updateX2NoRepeatllVisible(View.VISIBLE);
            // Only V118 devices get the forced-shutdown button here; this method never hides it
            // for other devices.
            if (wearer != null && FunUtils.isV118(wearer.imei)) {
                // V118 可以手动关机
                view.updateForcedShutdownBtVisible(View.VISIBLE);
            }
            // Draws whatever is cached now, before the query reply arrives; a later reply or push
            // redraws it.
            showAutoPowerState();
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teldalia.kt.autopowerquery");
        intentFilter.addAction("com.teldalia.kt.autopowerset");
        intentFilter.addAction("com.teldalia.kt.autopowerpush");
        intentFilter.addAction("com.teldalia.kt.x2settingset");
        intentFilter.addAction("com.teldalia.kt.wearerparaset");
        context.registerReceiver(receiver, intentFilter);
    }

    private void showX2Setting() {
        if (x2Setting != null) {
            view.updateTimeEndClickable(true);
            view.updateTimeStartClickable(true);
            // When enabled_on_off is 0, the time rows are hidden but their values are still filled
            // in below.
            if (x2Setting.enabled_on_off == 0) {
                view.updateBtnOnOffBackground(R.drawable.kaiguan_guan);
                view.updateOnOffTimellVisible(View.GONE);

            } else {
                view.updateBtnOnOffBackground(R.drawable.kaiguan_kai);
                view.updateOnOffTimellVisible(View.VISIBLE);
            }
            // Five-character times such as "07:30" are shown as they are. Four digits get a colon
            // at index 2, so "0730" becomes "07:30". Any other lengths leave the time views
            // unchanged.
            if (x2Setting.phone_on_time.length() == 5 && x2Setting.phone_off_time.length() == 5) {
                view.updateTimeStart(x2Setting.phone_on_time);
                view.updateTimeEnd(x2Setting.phone_off_time);
            } else if (x2Setting.phone_on_time.length() == 4 && x2Setting.phone_off_time.length() == 4) {
                StringBuffer onStr = new StringBuffer(x2Setting.phone_on_time);
                onStr.insert(2, ":");
                view.updateTimeStart(onStr.toString());

                StringBuffer endStr = new StringBuffer(x2Setting.phone_off_time);
                endStr.insert(2, ":");
                view.updateTimeEnd(endStr.toString());
            }
        }
    }

    private void showAutoPowerState() {
        if (wearer != null) {
            if (wearer.imei != null) {
                autoPowerData = LoveSdk.getLoveSdk().autoPowerMap.get(wearer.imei);
            }
        }
        // With no cached record nothing is drawn, and the view keeps its layout defaults.
        if (autoPowerData != null) {
            if (autoPowerData.enable == 1) {
                view.updateBtnOnOffBackground(R.drawable.kaiguan_kai);
                view.updateRepeatTimeClickable(true);
                view.updateTimeEndClickable(true);
                view.updateTimeStartClickable(true);
            } else {
                view.updateBtnOnOffBackground(R.drawable.kaiguan_guan);
                view.updateRepeatTimeClickable(false);
                view.updateTimeEndClickable(false);
                view.updateTimeStartClickable(false);
            }
            view.updateTimeStart(formatTime(autoPowerData.bootTime));
            view.updateTimeEnd(formatTime(autoPowerData.shutdownTime));
            // Builds the label list for days flagged 1, joined by "、". For example, week "1010000"
            // shows the first and third labels.
            if (!TextUtils.isEmpty(autoPowerData.week)) {
                parseWeekRepeat(autoPowerData.week);
                String repStr = "";
                if (weekRepeat != null && weekRepeat.size() > 0) {
                    for (int i = 0; i < weekRepeat.size(); i++) {
                        if (weekRepeat.get(weekTexts[i]) == 1) {
                            repStr = repStr != "" ? repStr + "、" + weekTexts[i] : repStr + weekTexts[i];
                        }
                    }
                    view.updateRepeatTime(repStr);
                } else {
                    view.updateRepeatTime("");
                }
            } else {
                view.updateRepeatTime("");
            }
        }
    }

    /**
     * An empty input gives "". Text that already has a colon is returned unchanged. Without a
     * colon and with at least four characters, a colon goes after the first two, so "0730" becomes
     * "07:30". Shorter text without a colon gives "".
     */
    public String formatTime(String time) {
        String result = "";
        if (TextUtils.isEmpty(time)) {
            // Nothing to do
        } else {
            if (!time.contains(":")) {
                if (time.length() >= 4) {
                    result = time.substring(0, 2) + ":" + time.substring(2, time.length());
                }
            } else {
                result = time;
            }
        }
        return result;
    }

    /**
     * Maps each character of week to the label at the same index, so "1100000" flags the first two
     * labels. Every character must be a digit, and week may be no longer than weekTexts, or
     * parsing or indexing throws.
     */
    private void parseWeekRepeat(String week) {
        if (week != null) {
            weekRepeat = new HashMap<String, Integer>();
            weekRepeat.clear();
            for (int i = 0; i < week.length(); i++) {
                weekRepeat.put(weekTexts[i], Integer.parseInt(week.substring(i, i + 1)));
            }
        }
    }

    public void sendQueryCommand() {
        // The reply arrives as a wearerparaset broadcast, which is toasted as success only when
        // its msg carries "*qzgj_".
        SocketManager.addCMDSendPkg("qzgj", wearer.imei, "kt*qzgj*" + wearer.imei + "*" + LoveSdk.getLoveSdk().getUuid() + "*");
    }

    @SuppressLint("InlinedApi")
    private void showTimePicker(View tvTimeStart, int type) {
        // "07:30" becomes "0730", which gives hour 7 and minute 30. Any length other than four
        // leaves 00:00. A parse failure resets only the minute, so an hour that was already parsed
        // is kept.
        String sTime = ((TextView) tvTimeStart).getText().toString().trim().replace(":", "");
        int hour = 0;
        int minute = 0;
        try {
            if (!"".equals(sTime) && sTime.length() == 4) {
                hour = Integer.parseInt(sTime.substring(0, 2));
                minute = Integer.parseInt(sTime.substring(2, 4));
            }
        } catch (Exception e) {
            minute = 0;
        }
        view.notifyShowTimePickerDialog(tvTimeStart, hour, minute);
    }

    public void showRepeatDialog() {
        // Passes the live map to the dialog; the user's choice comes back through
        // updateWeekRepeat.
        view.notifyShowLocAlertDialog(weekRepeat);
    }

    /**
     * Replaces the map with the dialog result and only updates the label text. Nothing is sent
     * until saveTimeRange or a toggle sends it. When every day is 1, the single all-days hint is
     * shown instead of the list.
     */
    public void updateWeekRepeat(Map<String, Integer> repeatMap) {
        this.weekRepeat = repeatMap;
        // 文本显示
        String repStr = "";
        for (int i = 0; i < weekRepeat.size(); i++) {
            if (weekRepeat.get(weekTexts[i]) == 1) {
                repStr = repStr != "" ? repStr + "、" + weekTexts[i] : repStr + weekTexts[i];
            }
        }
        boolean isFalse = false;
        for (int i = 0; i < weekRepeat.size(); i++) {
            if (weekRepeat.get(weekTexts[i]) == 0) {
                isFalse = true;
            }
        }

        // 每天都选中时显示统一提示
        if (!isFalse) {
            view.updateRepeatTime(context.getString(R.string.new_localert_tv_hint20));
        } else {
            view.updateRepeatTime(repStr);
        }
    }

    /**
     * With a cached record, this flips its enable flag and sends the whole record at once, so its
     * stored times and week are sent rather than the arguments. Without a record, it flips the
     * local flag, sets clickability to match, and sends a new record built from the given times.
     */
    private void toggleAutoPower(String timeStart, String timeEnd) {
        if (autoPowerData != null) {
            if (autoPowerData.enable == 1) {
                // 开 --> 关
                view.updateBtnOnOffBackground(R.drawable.kaiguan_guan);
                view.notifyShowDialog(context.getString(R.string.tips_network_waiting));
                autoPowerData.enable = 0;
                SocketManager.addTrackerAutoPowerSetPkg(autoPowerData);
            } else {
                // 关 --> 开
                view.updateBtnOnOffBackground(R.drawable.kaiguan_kai);
                view.notifyShowDialog(context.getString(R.string.tips_network_waiting));
                autoPowerData.enable = 1;
                SocketManager.addTrackerAutoPowerSetPkg(autoPowerData);
            }
        } else {
            if (enabled) {
                // 开 --> 关
                enabled = false;
                view.updateBtnOnOffBackground(R.drawable.kaiguan_guan);
                view.updateRepeatTimeClickable(false);
                view.updateTimeEndClickable(false);
                view.updateTimeStartClickable(false);
            } else {
                // 关 --> 开
                enabled = true;
                view.updateBtnOnOffBackground(R.drawable.kaiguan_kai);
                view.updateRepeatTimeClickable(true);
                view.updateTimeEndClickable(true);
                view.updateTimeStartClickable(true);
            }
            sendAutoPowerSet(timeStart, timeEnd);
        }
    }

    /**
     * Colons are removed, so "07:30" is sent as "0730", and the week string is built from
     * weekRepeat. The enable flag comes from the cached record when there is one, otherwise from
     * the local flag.
     */
    private void sendAutoPowerSet(String timeStart, String timeEnd) {
        AutoPowerResponseData data = new AutoPowerResponseData();
        data.setImei(wearer.imei);
        data.setStartTime(timeStart.replace(":", ""));
        data.setStopTime(timeEnd.replace(":", ""));
        data.setWeekTime(weekMapToString(weekRepeat));
        if (autoPowerData != null) {
            data.setEnable(autoPowerData.enable);
        } else {
            data.setEnable(enabled ? 1 : 0);
        }
        view.notifyShowDialog(context.getString(R.string.tips_network_waiting));
        SocketManager.addTrackerAutoPowerSetPkg(data);
    }

    /**
     * Concatenates the values in weekTexts order; the default map gives "1111100".
     */
    private String weekMapToString(Map<String, Integer> map) {
        String result = "";
        if (map != null && map.size() > 0) {
            for (int i = 0; i < map.size(); i++) {
                result += String.valueOf(map.get(weekTexts[i]));
            }
        }
        return result;
    }

    /**
     * For X2 devices, equal on and off times are rejected with a hint and nothing is sent.
     * Otherwise the JSON is sent, and the cache is updated later in the x2settingset handler.
     * Other devices send immediately.
     */
    public void saveTimeRange(String timeStart, String timeEnd) {
        if (FunUtils.isX2(wearer.imei)) {
            x2Setting.phone_on_time = timeStart.replace(":", "");
            x2Setting.phone_off_time = timeEnd.replace(":", "");
            if (x2Setting.phone_on_time.equals(x2Setting.phone_off_time)) {
                view.notifyToast(context.getString(R.string.getmore_timingstart_hint));
            } else {
                view.notifyShowDialog(context.getString(R.string.is_sending));
                SocketManager.addX2SettingSetPkg(x2Setting.getJSONData());
            }
        } else {
            sendAutoPowerSet(timeStart, timeEnd);
        }
    }

    /**
     * For X2 devices, the toggle only changes the local copy and the view; nothing reaches the
     * device until saveTimeRange sends it.
     */
    public void onSwitchClick(String timeStart, String timeEnd) {
        if (FunUtils.isX2(wearer.imei)) {
            // 设备为X2
            if (x2Setting.enabled_on_off == 0) {
                x2Setting.enabled_on_off = 1;
                view.updateBtnOnOffBackground(R.drawable.kaiguan_kai);
                view.updateOnOffTimellVisible(View.VISIBLE);
            } else {
                x2Setting.enabled_on_off = 0;
                view.updateBtnOnOffBackground(R.drawable.kaiguan_guan);
                view.updateOnOffTimellVisible(View.GONE);
            }
        } else {
            // 设备不是X2
            toggleAutoPower(timeStart, timeEnd);
        }
    }

    public void onStartTimeClick(View view) {
        showTimePicker(view, TimeStartType);
    }

    public void onStopTimeClick(View view) {
        showTimePicker(view, TimeStopType);
    }

    public void showConfirmDialog() {
        view.notifyShowConfirmDialog();
    }

    /**
     * Unregisters the receiver and drops the context and view, so the presenter must not be used
     * after this call.
     */
    public void release() {
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }
}
