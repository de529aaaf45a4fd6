/*
 * Drives the tracker's location-reporting screen: the on/off switch, the report interval, and a
 * quiet period with a time range and weekday pattern. loadSettings and the receiver's query and
 * push branches all read the same SDK caches (wearer parameters and the first entry of the
 * per-IMEI period list) and redraw through updateSwitchUi and updatePeriodUi. The view changes
 * state through setInterval, toggleSwitch, setPeriodRange, toggleQuietPeriod and
 * saveWeekSelection. submitSettings then turns that state into socket packets, choosing the
 * week-repeat packet or the plain one per device. The work-mode set reply either re-queries the
 * mode or rolls the switch back when the wearer is offline.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.QuietTime;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.inf.ISettingLocationTimeView;
import com.teldalia.kt.loc.longsocket.LongSocketCmd;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingLocationTimePresenter {
    /**
     * Day labels whose index matches each character position of a QuietTime week string; filled by
     * loadSettings, which therefore has to run before any week formatting.
     */
    public String[] weekNames;
    private Context context;
    private ISettingLocationTimeView view;
    private Wearer wearer;
    /**
     * Cleared by setPeriodRange when start equals end; saveSettings refuses to send while it is
     * false.
     */
    private boolean rangeValid = true; // 时间区间合法性标志，初始为true(合法)
    private String intervalText = "5";// 当前选择的时间间隔(分钟),默认值
    /**
     * Interval in minutes last read from the device's locInterval parameter; updatePeriodUi draws
     * from this, not from intervalText.
     */
    private String savedIntervalText = "5";// 上一次保存成功的时间间隔(分钟),默认值
    private List<WearerPara> wearerParas = new ArrayList<>();
    private boolean periodEnabled = false;// 休眠时间段是否启用
    /**
     * Set by the view; only used after an offline failure, to decide whether the switch must be
     * rolled back.
     */
    private boolean switchChanged = false;
    /**
     * Switch state shown on screen, which toggleSwitch may flip without saving.
     */
    private boolean locSwitchOn = false;
    /**
     * Switch state as last read from the stored locSwh status, the value restored after an offline
     * failure.
     */
    private boolean locSwitchSaved = false;

    /**
     * First quiet period of the wearer, or a default QuietTime(0,1,"0700","1900") when none is
     * cached; edited in place by the week and range setters.
     */
    private QuietTime quietTime;
    //休眠时间段
    private String muteBegin;
    private String muteEnd;
    private String sleepPeriod;
    /**
     * Interval converted to seconds as text; this and the neighbouring fields are filled in
     * saveSettings and reused by turnOffLocation and forceTurnOff.
     */
    private String intervalSeconds;
    private String locMode;

    /**
     * Day label to 1 (selected) or 0, as exchanged with the week dialog.
     */
    public Map<String, Integer> weekSelection = new HashMap<>();

    public SettingLocationTimePresenter(Context context, ISettingLocationTimeView view) {
        this.context = context;
        this.view = view;
        registerReceiver();
    }

    public void loadSettings() {
        weekNames = context.getResources().getStringArray(R.array.week_text2);
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (wearer != null) {
            this.wearerParas = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
            if (wearerParas != null && wearerParas.size() > 0) {
                for (int i = 0; i < wearerParas.size(); i++) {
                    if (wearerParas.get(i).key.equals("locInterval")) {
                        savedIntervalText = wearerParas.get(i).value;
                        intervalText = savedIntervalText;
                    }
                }
            }

            // Only the first cached period is used, and the fallback default keeps later code from
            // seeing a null quietTime.
            if(LoveSdk.getLoveSdk().trackerData.mLocPeriodMaps.get(wearer.imei) != null && LoveSdk.getLoveSdk().trackerData.mLocPeriodMaps.get(wearer.imei).size() >0){
                quietTime =  LoveSdk.getLoveSdk().trackerData.mLocPeriodMaps.get(wearer.imei).get(0);
            }else {
                quietTime = new QuietTime(0,1,"0700","1900");
            }
            updateSwitchUi();
            updatePeriodUi();
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.wearerworkmodeset");
        filter.addAction("com.teldalia.kt.wearerparaquery");// 监听查询
        filter.addAction("com.teldalia.kt.wearerparapush");// 监听终端推送
        context.registerReceiver(receiver, filter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try{
                // Reply to a work-mode set packet sent by saveSettings, turnOffLocation or
                // forceTurnOff.
                if (action.equals("com.teldalia.kt.wearerworkmodeset")) {
                    if (view!= null){
                        view.notifyDismissDialog();
                    }
                    String status = intent.getStringExtra("status");
                    String msg = intent.getStringExtra("msg");
                    if ("0".equals(status)) {
                        if (view!= null){
                            view.notifyToBack();// finish()
                        }
                        // 设置成功
                        if (FunUtils.isTrackerSupportWeekRepeat(wearer.imei)) {
                            SocketManager.addGetTrackerWorkModeHVPkg(wearer.imei);
                        } else {
                            SocketManager.addGetTrackerWorkModePkg(wearer.imei);
                        }
                        if (TextUtils.isEmpty(msg)){
                            msg = context.getString(R.string.setting_success);
                        }

                        if (view!= null){
                            view.notifyToast(msg);
                        }
                    } else {
                        if (Utils.isNotOnLine(status)) {
                            msg = String.format(context.getString(R.string.not_online),wearer.getWearerName());
                            view.notifyToast(msg);
                            // Offline failure undoes an unsaved switch change: the UI and the
                            // stored locSwh go back to locSwitchSaved, since saveSettings had
                            // already written the new value.
                            if (switchChanged) {
                                if (locSwitchSaved) {
                                    if (view!= null){
                                        view.updateBtnOnOffBackground(R.drawable.kaiguan_kai);
                                        view.updateSetLocTimeVisible(View.VISIBLE);
                                        view.updateLocPeriodLLVisible(View.VISIBLE);
                                    }
                                    LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(wearer.imei,"locSwh", "1",-1);
                                } else {
                                    if (view!= null){
                                        view.updateBtnOnOffBackground(R.drawable.kaiguan_guan);
                                        view.updateSetLocTimeVisible(View.GONE);
                                        view.updateLocPeriodLLVisible(View.GONE);
                                    }
                                    LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(wearer.imei,"locSwh", "0",-1);
                                }
                                locSwitchOn = locSwitchSaved;
                            }
                        }else {
                            if (!TextUtils.isEmpty(msg)){
                                if (view!= null){
                                    view.notifyToast(msg);
                                }
                            }
                        }
                    }
                } else if (action.equals("com.teldalia.kt.wearerparapush")) {
                    // 终端推过来更新界面的功能项// 查询部分功能参数回发
                    String status = intent.getStringExtra("status");
                    // Pushes only redraw on status "0", whereas the query branch below redraws
                    // without checking status.
                    if ("0".equals(status)) {
                        wearerParas = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
                        if(LoveSdk.getLoveSdk().trackerData.mLocPeriodMaps.get(wearer.imei) != null && LoveSdk.getLoveSdk().trackerData.mLocPeriodMaps.get(wearer.imei).size() >0){
                            quietTime =  LoveSdk.getLoveSdk().trackerData.mLocPeriodMaps.get(wearer.imei).get(0);
                        }else {
                            quietTime = new QuietTime(0,1,"0700","1900");
                        }
                        // Redraw happens only when parameters exist; an empty list leaves the
                        // screen as it was even though quietTime was refreshed.
                        if (wearerParas != null && wearerParas.size() > 0) {
                            for (int i = 0; i < wearerParas.size(); i++) {
                                if (wearerParas.get(i).key.equals("locInterval")) {
                                    savedIntervalText = wearerParas.get(i).value;
                                    intervalText = savedIntervalText;
                                }
                            }
                            updateSwitchUi();
                            updatePeriodUi();
                        }
                    }
                }else if(action.equals("com.teldalia.kt.wearerparaquery")){
                    wearerParas = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
                    if (LoveSdk.getLoveSdk().trackerData.mLocPeriodMaps.get(wearer.imei) != null && LoveSdk.getLoveSdk().trackerData.mLocPeriodMaps.get(wearer.imei).size() >0){
                        quietTime =  LoveSdk.getLoveSdk().trackerData.mLocPeriodMaps.get(wearer.imei).get(0);
                    }else {
                        quietTime = new QuietTime(0,1,"0700","1900");
                    }
                    if (wearerParas != null && wearerParas.size() > 0) {
                        for (int i = 0; i < wearerParas.size(); i++) {
                            if (wearerParas.get(i).key.equals("locInterval")) {
                                savedIntervalText = wearerParas.get(i).value;
                                intervalText = savedIntervalText;
                            }
                        }
                        updateSwitchUi();
                        updatePeriodUi();
                    }
                }
            }catch (Exception e){
                e.getCause();
            }

        }
    };

    public void setInterval(String interval) {
        intervalText = interval;
    }

    public void setSwitchChanged(boolean changed) {
        switchChanged = changed;
    }

    private void updateSwitchUi() {
        // Reads the stored status, so any unsaved toggle is discarded and both flags agree again.
        locSwitchOn = LoveSdk.getLoveSdk().trackerData.getWearerParaStatus(wearer.imei,"locSwh");
        locSwitchSaved = locSwitchOn;
        if (locSwitchOn) {
            view.updateBtnOnOffBackground(R.drawable.kaiguan_kai);
            view.updateSetLocTimeVisible(View.VISIBLE);
            // The period row is shown only for devices supporting week repeat; others just get the
            // interval controls.
            if(FunUtils.isTrackerSupportWeekRepeat(wearer.imei)){
                view.updateLocPeriodLLVisible(View.VISIBLE);
            }else {
                view.updateLocPeriodLLVisible(View.GONE);
            }
        } else {
            view.updateBtnOnOffBackground(R.drawable.kaiguan_guan);
            view.updateSetLocTimeVisible(View.GONE);
            view.updateLocPeriodLLVisible(View.GONE);
        }
    }

    private void updatePeriodUi() {
        if (locSwitchOn) {
            // Minutes map to seek bar positions 3→2, 5→25, 10→50, 20→75 and 30→98; any other value
            // leaves the hint and bar untouched.
            int time = Integer.parseInt(savedIntervalText);
            if (time == 3) {
                view.updateTimeHint(context.getString(R.string.set_locationtime_hint1));
                view.updateSeekBar(2);
            } else if (time == 5) {
                view.updateTimeHint(context.getString(R.string.set_locationtime_hint2));
                view.updateSeekBar(25);
            } else if (time == 10) {
                view.updateTimeHint(context.getString(R.string.set_locationtime_hint3));
                view.updateSeekBar(50);
            } else if (time == 20) {
                view.updateTimeHint(context.getString(R.string.set_locationtime_hint4));
                view.updateSeekBar(75);
            } else if (time == 30) {
                view.updateTimeHint(context.getString(R.string.set_locationtime_hint5));
                view.updateSeekBar(98);
            }
            if (quietTime != null){
                if(quietTime.enabled){
                    view.updateLocPeriodBtnOnOffBackground(R.drawable.kaiguan_kai);
                }else {
                    view.updateLocPeriodBtnOnOffBackground(R.drawable.kaiguan_guan);
                }

                // Times are stored as "HHmm" and shown as "HH:mm", e.g. "0700" becomes "07:00".
                String bg = quietTime.getMuteBg().substring(0, 2) + ":" + quietTime.getMuteBg().substring(2, 4);
                String ed = quietTime.getMuteEd().substring(0, 2) + ":" + quietTime.getMuteEd().substring(2, 4);
                view.updateTimeStart(bg);
                view.updateTimeEnd(ed);
                view.updateLocPeroidWeek(formatWeekText(quietTime));
            }
        }
    }

    /**
     * Joins the labels of each '1' in the week string with "、"; for example "1100000" gives
     * weekNames[0]、weekNames[1], and all seven set is replaced by one resource string.
     */
    private String formatWeekText(QuietTime quietTime){
        int count = 0;
        String text = "";
        if(!TextUtils.isEmpty(quietTime.week)){
            char[] chars = quietTime.week.toCharArray();
            if (chars != null || chars.length > 0){
                for(int i =0 ;i<chars.length;i++){
                    if(chars[i] == '1'){
                        count++;
                        if(!TextUtils.isEmpty(text)){
                            text += "、"+weekNames[i];
                        }else {
                            text += weekNames[i];
                        }
                    }
                }

                if(count == 7){
                    text = context.getString(R.string.new_localert_tv_hint20);
                }
            }
        }
        return text;
    }

    private void saveSettings() {
        if (SocketUtils.hasNetwork(context)) {
            if (rangeValid) {// 判断时间范围是否正确
                if(quietTime == null){
                    quietTime = new QuietTime(0,1,"0700","1900");
                }

                // A week of all zeros parses to 0, so turning location on without any selected day
                // is rejected before anything is sent.
                if(locSwitchOn && (TextUtils.isEmpty(quietTime.week) || Integer.valueOf(quietTime.week) ==0)){
                    view.notifyToast(context.getString( R.string.set_quiettime_week_hint));
                    return;
                }

                muteBegin = "";
                muteEnd = "";
                // Default quiet window when no sleepPeriod parameter is cached; it is later split
                // into begin "0001" and end "0600".
                sleepPeriod = "00010600";// 休眠时间段
                // Minutes become seconds, with 0 treated as 3 minutes, e.g. "10" gives "600" and
                // "0" gives "180".
                intervalSeconds = (Integer.parseInt(intervalText) == 0 ? 3 : Integer.parseInt(intervalText)) * 60 + "";
                locMode = "0";

                List<WearerPara> wearerParas = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
                if (wearerParas != null && wearerParas.size() > 0) {
                    for (WearerPara wearerPara : wearerParas) {
                        if (wearerPara.key.equals("sleepPeriod")) {
                            sleepPeriod = wearerPara.value;
                        }
                        if (wearerPara.key.equals("locMode")) {
                            locMode = wearerPara.value;
                        }
                    }
                }

                if (LoveSdk.getLoveSdk().trackerData.getWearerParaEnable(wearer.imei,"sleepPeriod") == 1) {
                    periodEnabled = true;
                } else {
                    periodEnabled = false;
                }

                // Only an eight-character period is split; otherwise begin and end stay empty
                // strings.
                if (sleepPeriod.length() == 8) {
                    muteBegin = sleepPeriod.substring(0, 4);
                    muteEnd = sleepPeriod.substring(4, 8);
                }

                if (locSwitchOn) {
                    // The on command is queued before the work-mode packet, so both go out in that
                    // order.
                    String cmd = "kt*wzgz*kq*" + wearer.imei + "*";
                    SocketManager.addCMDSendPkg(LongSocketCmd.CMD_WZGZ_KQ, wearer.imei, cmd);
                    if(FunUtils.isTrackerSupportWeekRepeat(wearer.imei)){
                        SocketManager.addSetWorkModeHVPkg(wearer.imei, locMode, intervalSeconds, muteBegin, muteEnd, periodEnabled, locSwitchOn, quietTime);
                    }else {
                        SocketManager.addSetWorkModePkg(wearer.imei, locMode, intervalSeconds, muteBegin, muteEnd, periodEnabled);
                    }

                    view.notifyShowDialog(context.getString(R.string.setting));
                    // locSwh is written as on before the reply arrives; the offline branch of the
                    // receiver reverts it.
                    LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(wearer.imei,"locSwh", "1",-1);
                } else {
                    // Turning off goes through turnOffLocation, which may ask the user first
                    // instead of sending.
                    turnOffLocation(context.getString(R.string.set_loctime_setonhint3));
                }
            } else {
                view.notifyToast(context.getString(R.string.set_locatiointime_period_hint));
            }
        } else {
            view.notifyToast(context.getString(R.string.err_network));
        }
    }

    public void submitSettings() {
        saveSettings();
    }

    /**
     * 关闭位置 终端是否要弹窗所有的都关闭定位
     *
     * @param message
     */
    private void turnOffLocation(String message) {
        // When frequent positioning is open, nothing is sent and the view shows a dialog with the
        // message; forceTurnOff is the path that sends the same off packets without this check.
        if (!FunUtils.isOpenFrequentlyPosition(wearer.imei)) {
            String cmd = "kt*wzgz*gb*" + wearer.imei + "*";
            SocketManager.addCMDSendPkg(LongSocketCmd.CMD_WZGZ_GB, wearer.imei, cmd);
            if (FunUtils.isTrackerSupportWeekRepeat(wearer.imei)){
                SocketManager.addSetWorkModeHVPkg(wearer.imei, locMode, intervalSeconds, muteBegin, muteEnd, periodEnabled, locSwitchOn, quietTime);
            }else {
                SocketManager.addSetWorkModePkg(wearer.imei, locMode, intervalSeconds, muteBegin, muteEnd, periodEnabled);
            }
            LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(wearer.imei,"locSwh", "0",-1);
            view.notifyShowDialog(context.getString(R.string.setting));
        } else {
            view.notifyShowMyDialog(message);
        }
    }

    // 切换开关，只更新界面，不存储数据
    public void toggleSwitch() {
        // Only the screen changes here; the device and stored status change on submitSettings.
        locSwitchOn = !locSwitchOn;

        if (!locSwitchOn) {
            view.updateBtnOnOffBackground(R.drawable.kaiguan_guan);
            view.updateSetLocTimeVisible(View.GONE);
            if(FunUtils.isTrackerSupportWeekRepeat(wearer.imei)){
                view.updateLocPeriodLLVisible(View.GONE);
            }
            // updatePeriodUi draws only while the switch is on, so this call leaves the period
            // controls as they were.
            updatePeriodUi();
        } else {
            view.updateBtnOnOffBackground(R.drawable.kaiguan_kai);
            view.updateSetLocTimeVisible(View.VISIBLE);
            if(FunUtils.isTrackerSupportWeekRepeat(wearer.imei)){
                view.updateLocPeriodLLVisible(View.VISIBLE);
            }
            updatePeriodUi();
        }
    }

    public void toggleQuietPeriod(){
        // Needs quietTime set by loadSettings or showWeekPicker; the button drawn is the state
        // after the flip.
        if(!quietTime.enabled){
            view.updateLocPeriodBtnOnOffBackground(R.drawable.kaiguan_kai);
        }else {
            view.updateLocPeriodBtnOnOffBackground(R.drawable.kaiguan_guan);
        }
        quietTime.enabled = !quietTime.enabled;
    }

    public void showTimePicker(View view) {
        int hour = 0;
        int minute = 0;
        String s = ((TextView) view).getText().toString().trim();
        String m = s.replace(":", "");
        try {
            if (!"".equals(m)) {
                // Only a four-digit "HH:mm" text yields a time; anything else opens the picker at
                // 00:00.
                if (m.length() == 4) {
                    hour = Integer.parseInt(m.substring(0, 2));
                    minute = Integer.parseInt(m.substring(2, 4));
                }
            }
        } catch (Exception e) {
            // A failed parse can leave hour already set, so the picker opens at that hour with
            // minute 0.
            minute = 0;
        }
        this.view.notifyShowTimePickerDialog(view, hour, minute);
    }

    public void setPeriodRange(String textStart, String textend) {
        rangeValid = true;
        String[] split1 = textStart.split(":");
        String[] split2 = textend.split(":");
        // Start equal to end is the only rejected range; an end before the start, crossing
        // midnight, is accepted.
        if (Integer.parseInt(split1[0]) == Integer.parseInt(split2[0]) && Integer.parseInt(split1[1]) == Integer.parseInt(split2[1])) {
            rangeValid = false;
            view.notifyToast(context.getString(R.string.set_locatiointime_period_hint));
        }
        if(quietTime != null){
            // Stored as "HHmmHHmm", e.g. "07:00" and "19:00" give "07001900".
            quietTime.range = textStart.replace(":","") + textend.replace(":","");
        }
    }

    private void showWeekDialog(QuietTime quietTime) {// 选择何时安静
        weekSelection.clear();
        if(!TextUtils.isEmpty(quietTime.week)){
            char[] chars = quietTime.week.toCharArray();
            // The dialog opens only for a non-empty week string, with one entry per character
            // keyed by the matching label.
            if(chars != null && chars.length >= 1){
                for(int i = 0;i<chars.length;i++){
                    if(chars[i] == '1'){
                        weekSelection.put(weekNames[i],1);
                    }else {
                        weekSelection.put(weekNames[i], 0);
                    }
                }
                view.notifyShowLocAlertDialog(weekSelection, quietTime);
            }
        }
    }

    public void showWeekPicker() {
        if(quietTime == null){
            quietTime = new QuietTime(0,1,"0700","1900");
        }
        showWeekDialog(quietTime);
    }

    public void forceTurnOff() {
        // Sends the off packets using the fields that saveSettings last computed.
        String cmd = "kt*wzgz*gb*" + wearer.imei + "*";
        SocketManager.addCMDSendPkg(LongSocketCmd.CMD_WZGZ_GB, wearer.imei, cmd);
        if (FunUtils.isTrackerSupportWeekRepeat(wearer.imei)){
            SocketManager.addSetWorkModeHVPkg(wearer.imei, locMode, intervalSeconds, muteBegin, muteEnd, periodEnabled, locSwitchOn, quietTime);
        }else {
            SocketManager.addSetWorkModePkg(wearer.imei, locMode, intervalSeconds, muteBegin, muteEnd, periodEnabled);
        }
        view.notifyShowDialog(context.getString(R.string.setting));
        LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(wearer.imei,"locSwh", "0",-1);
    }

    public void saveWeekSelection(Map<String, Integer> selection, QuietTime quietTime) {
        weekSelection = selection;
        String week = "";
        String weekText = "";
        // Builds the week string in weekNames order, one '1' or '0' per day, e.g. only the first
        // day selected gives "1000000".
        for (int i = 0; i < weekSelection.size(); i++) {
            if (weekSelection.get(weekNames[i]) == 1){
                week += "1";
                if (weekText != ""){
                    weekText += "、"+weekNames[i];
                }else {
                    weekText += weekNames[i];
                }
            }else {
                week += "0";
            }
        }
        // Writes into the QuietTime passed in, which is the presenter's own object when it came
        // from showWeekPicker.
        quietTime.week = week;
        view.updateLocPeroidWeek(weekText);
    }

    public void release() {
        // Besides unregistering, the edit flags go back to their defaults, so a later load starts
        // without pending range or switch changes.
        context.unregisterReceiver(receiver);
        context = null;
        rangeValid = true;
        periodEnabled = false;
        switchChanged = false;

        view = null;
    }
}
