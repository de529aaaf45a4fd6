/*
 * Keeps the location-alert setup for the current wearer: home and school places plus four time
 * windows (school morning, school afternoon, back home, noon break). It reads them from the
 * LoveSdk local store and pushes labels, switch states, a day-progress seek bar and the latest log
 * line to the view. The constructor registers a broadcast receiver for five socket actions, whose
 * handlers reload through refreshData and refreshLog or start a new query. Switching the alert
 * goes through sendTimeUpdate, which rebuilds the four time entries with one shared enabled flag,
 * queues them on SocketManager and, when enabling, also sets the work mode. A Timer posts to a
 * Handler every five seconds to move the seek bar, and destroy stops it and unregisters the
 * receiver.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.NewLocalertData;
import com.teldalia.kt.loc.data.NewLocalertTimeData;
import com.teldalia.kt.loc.data.QuietTime;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.inf.INewLocAlertView;
import com.teldalia.kt.loc.longsocket.LongSocketCmd;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Utils;
import com.umeng.socialize.utils.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class NewLocAlertPresenter {
    private Context context;
    private INewLocAlertView view;
    private Wearer wearer;
    /**
     * Last known state of the time alert, refreshed from hasEnabledTimeAlert in updateView and set
     * just before each sendTimeUpdate.
     */
    private boolean alertEnabled;
    /**
     * True only after updateView found all six lists non-empty; it gates switchAlert and decides
     * whether updateSeekBar shows real progress or 0.
     */
    private boolean remindOpen = false;
    /**
     * Log lines from buildAlertLogLines; only entry 0 is read, split at "&+" into a time part and
     * a text part.
     */
    private List<String> logItems = new ArrayList<>();

    /**
     * Seven day labels; index i matches character i of a weekType string in parseWeekRepeat.
     */
    private String[] weekTexts;
    /**
     * Day label to 1 (selected) or 0 (not selected), replaced wholesale by parseWeekRepeat.
     */
    public Map<String, Integer> weekStatus = new HashMap<>();
    /**
     * Each list holds what the store returned for one type, and only element 0 of each is read.
     * Time types are 1 school morning, 2 school afternoon, 3 in home, 4 noon break; place types
     * are 1 home, 2 school.
     */
    private List<NewLocalertTimeData> noonBreakTimes = new ArrayList<>();
    private List<NewLocalertTimeData> inHomeTimes = new ArrayList<>();
    private List<NewLocalertData> homeLocs = new ArrayList<>();
    private List<NewLocalertData> schoolLocs = new ArrayList<>();
    private List<NewLocalertTimeData> schoolAmTimes = new ArrayList<>();
    private List<NewLocalertTimeData> schoolPmTimes = new ArrayList<>();

    /**
     * The receiver is registered before any wearer is loaded, so early replies meet a null wearer
     * and are mostly ignored until refreshData runs.
     */
    public NewLocAlertPresenter(Context context, INewLocAlertView view) {
        this.context = context;
        this.view = view;
        registerReceiver();
        // The week_text array needs at least seven entries, or the loop below throws
        // ArrayIndexOutOfBoundsException.
        weekTexts = context.getResources().getStringArray(R.array.week_text);
        weekStatus = new HashMap<>();
        weekStatus.clear();
        // Default week: indexes 1 to 5 are selected and indexes 0 and 6 are cleared, until a
        // stored weekType replaces the map.
        for (int i = 0; i < 7; i++) {
            if (i == 0 || i >= 6) {
                weekStatus.put(weekTexts[i], 0);
            } else {
                weekStatus.put(weekTexts[i], 1);
            }
        }

    }


    /**
     * The actions are plain strings, so senders must broadcast exactly these; destroy undoes this
     * registration.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.newlocalertquery");
        filter.addAction("com.teldalia.kt.newlocalerttimeupdate");
        filter.addAction("com.teldalia.kt.localertupdateloc");
        filter.addAction("com.teldalia.kt.newlocalertlogpush");
        filter.addAction("com.teldalia.kt.newlocalertlogquery");
        context.registerReceiver(actionReceiver, filter);
    }

    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Query reply: status "0" means success, and only then are the six lists reloaded by
            // type. updateView still runs on any status, once a wearer is loaded, so the dialog
            // and state labels get refreshed.
            if (action.equals("com.teldalia.kt.newlocalertquery")) {
                // The waiting dialog is dismissed on every query reply, whatever its status.
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                    if (wearer == null) {
                        // This return leaves onReceive entirely, so the msg toast at the end is
                        // skipped as well.
                        return;
                    }
                    // An exception from any lookup is swallowed, so lists fetched before it keep
                    // their new values and the rest keep their previous ones.
                    try {
                        homeLocs = new ArrayList<>();
                        homeLocs.clear();
                        // Places are read by type here, while refreshData reads them through
                        // getHomeAlerts and getSchoolAlerts.
                        homeLocs = LoveSdk.getLoveSdk().getLocalertsByType(wearer.imei, 1);

                        schoolLocs = new ArrayList<>();
                        schoolLocs.clear();
                        schoolLocs = LoveSdk.getLoveSdk().getLocalertsByType(wearer.imei, 2);

                        schoolAmTimes = new ArrayList<>();
                        schoolAmTimes.clear();
                        schoolAmTimes = LoveSdk.getLoveSdk().getLocalertTimesByType(wearer.imei, 1);

                        schoolPmTimes = new ArrayList<>();
                        schoolPmTimes.clear();
                        schoolPmTimes = LoveSdk.getLoveSdk().getLocalertTimesByType(wearer.imei, 2);

                        inHomeTimes = new ArrayList<>();
                        inHomeTimes.clear();
                        inHomeTimes = LoveSdk.getLoveSdk().getLocalertTimesByType(wearer.imei, 3);

                        noonBreakTimes = new ArrayList<>();
                        noonBreakTimes.clear();
                        noonBreakTimes = LoveSdk.getLoveSdk().getLocalertTimesByType(wearer.imei, 4);

                    } catch (Exception e) {
                    }
                }
                if (wearer != null) {
                    updateView();
                }
            } else if (action.equals("com.teldalia.kt.newlocalerttimeupdate")) {
                String status = intent.getStringExtra("status");
                // A successful time update starts a fresh query; its reply then reloads the lists
                // and dismisses the dialog opened by sendTimeUpdate.
                if ("0".equals(status)) {
                    SocketManager.addNewLocAlertQueryPkg();
                }
            } else if (action.equals("com.teldalia.kt.localertupdateloc")) {
                //位置有更新
                refreshData();
                refreshLog();
            } else if ("com.teldalia.kt.newlocalertlogpush".equals(action)) {
                String imei = intent.getStringExtra("imei");
                // Pushes for another wearer, with no imei, or arriving before a wearer is loaded
                // change nothing; only the msg toast below can still show.
                if (TextUtils.isEmpty(imei) || wearer == null || !imei.equals(wearer.imei)) {
                    //其他人的推送
                } else {
                    refreshData();
                    refreshLog();
                }
            } else if ("com.teldalia.kt.newlocalertlogquery".equals(action)) {
                refreshData();
                refreshLog();
            }
            // Runs after every action branch: any reply or push carrying a msg extra also shows it
            // as a toast.
            String msg = intent.getStringExtra("msg");
            if (msg != null && msg != "") {
                view.notifyToast(msg);
            }
        }
    };

    /**
     * 读本地数据，并更新界面
     */
    public void refreshData() {
        // The wearer is re-read on each call, so a change of current wearer is picked up here;
        // requestQuery, updateView and the log depend on this field.
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (wearer == null || wearer.imei == null) {
            // With no wearer or imei the lists and the view keep whatever they held before.
            return;
        }
        homeLocs = new ArrayList<>();
        homeLocs.clear();
        homeLocs = LoveSdk.getLoveSdk().getHomeAlerts(wearer.imei);

        schoolLocs = new ArrayList<>();
        schoolLocs.clear();
        schoolLocs = LoveSdk.getLoveSdk().getSchoolAlerts(wearer.imei);

        schoolAmTimes = new ArrayList<>();
        schoolAmTimes.clear();
        schoolAmTimes = LoveSdk.getLoveSdk().getLocalertTimesByType(wearer.imei, 1);

        schoolPmTimes = new ArrayList<>();
        schoolPmTimes.clear();
        schoolPmTimes = LoveSdk.getLoveSdk().getLocalertTimesByType(wearer.imei, 2);

        inHomeTimes = new ArrayList<>();
        inHomeTimes.clear();
        inHomeTimes = LoveSdk.getLoveSdk().getLocalertTimesByType(wearer.imei, 3);

        noonBreakTimes = new ArrayList<>();
        noonBreakTimes.clear();
        noonBreakTimes = LoveSdk.getLoveSdk().getLocalertTimesByType(wearer.imei, 4);
        // updateView ends with refreshLog, so callers that also call refreshLog afterwards run it
        // twice.
        updateView();
    }

    /**
     * 发送NewLocAlert查询命令
     */
    public void requestQuery() {
        // The wearer field is set only by refreshData, so a query requested before it runs is
        // dropped without any feedback.
        if (wearer == null || wearer.imei == null) {
            return;
        }
        // The dialog stays up until the newlocalertquery reply arrives and dismisses it.
        view.notifyShowDialog(context.getString(R.string.tips_network_waiting));
        SocketManager.addNewLocAlertQueryPkg();
        // The log is queried from the server only for wearers whose alarms the server computes, as
        // FunUtils decides.
        if (FunUtils.isAlarmByServer(wearer.imei)) {
            //触发service查询log信息
            SocketManager.addNewLocAlertLogQueryPkg(wearer.imei);
        }
    }

    /**
     * Runs on the Timer's background thread and only posts a message, so updateSeekBar touches the
     * view on the Handler's thread. A TimerTask can be scheduled once, which matches timer being
     * created only once.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);
        }
    };


    private Timer timer;
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that builds the
     * presenter; messages with what 0 refresh the seek bar from remindOpen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {//更新进度条
            switch (msg.what) {
                case 0:
                    Log.e("timer", "timer");
                    updateSeekBar(remindOpen);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * The timer field is not cleared, so later updateView calls see it non-null and never start a
     * new timer.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }

    }

    /**
     * 执行查询
     */
    public void refreshLog() {
        // The list stays empty when no wearer is loaded, which leads to the hidden branch below.
        logItems = new ArrayList<>();
        logItems.clear();
        if (wearer != null) {
            logItems = LoveSdk.getLoveSdk().buildAlertLogLines(context, wearer.imei);
        }
        if (logItems != null && logItems.size() > 0) {
            // The time part is what comes before "&+"; longer than 12 characters, its first two
            // are dropped. For a 14-character prefix "12345678901234" the result is
            // "345678901234", giving date "345678". The time part needs at least six characters
            // for the substring below.
            String time = StringUtils.substringBefore(logItems.get(0), "&+").length() > 12 ? StringUtils.substringBefore(logItems.get(0), "&+").substring(2, StringUtils.substringBefore(logItems.get(0), "&+").length()) : StringUtils.substringBefore(logItems.get(0), "&+");
            String date = time.toString().trim().substring(0, 6);
            // Hidden first, so an entry from an earlier day never stays on screen.
            view.notifyLogItemRlVisible(false);
            // Shown only when the first six characters match those of Utils.getCurrentTime() and
            // text follows "&+"; the wearer name is put in front of that text.
            if (date.equals(Utils.getCurrentTime().substring(0, 6))) {
                if (StringUtils.substringAfter(logItems.get(0), "&+") != null && StringUtils.substringAfter(logItems.get(0), "&+") != "") {
                    view.notifyLogItemRlVisible(true);
                    view.updateLogItem(wearer.name + "   " + StringUtils.substringAfter(logItems.get(0), "&+"));
                }
            }
        } else {
            view.notifyLogItemRlVisible(false);
        }
    }


    /**
     * 根据数据更新界面内容
     */
    private void updateView() {
        // Needs a non-null wearer; both callers only reach here with one loaded.
        if (FunUtils.isAlarmByServer(wearer.imei)) {
            view.notifyAlarmByServer();
        }
        // Any missing or empty list means the setup is incomplete: state label 1, reminders off,
        // and an enabled alert gets switched off.
        if (homeLocs == null || schoolLocs == null || schoolAmTimes == null || schoolPmTimes == null || inHomeTimes == null || noonBreakTimes == null || homeLocs.size() <= 0 || schoolLocs.size() <= 0 || schoolAmTimes.size() <= 0 || schoolPmTimes.size() <= 0 || inHomeTimes.size() <= 0 || noonBreakTimes.size() <= 0) {
            view.updateTvLocAlertState(1);
            remindOpen = false;
            notifyRemind(remindOpen);
            alertEnabled = LoveSdk.getLoveSdk().hasEnabledTimeAlert(wearer.imei);
            // setAlertOff clears alertEnabled, and its sendTimeUpdate meets the same incomplete
            // lists and returns without sending anything.
            if (alertEnabled) {
                setAlertOff();
            }
            if (alertEnabled) {
                view.updateBtnOnAlertUI(1);
            } else {
                view.updateBtnOnAlertUI(2);
            }
        } else {
            if (!(homeLocs != null && schoolLocs != null && schoolAmTimes != null && schoolPmTimes != null && noonBreakTimes != null && inHomeTimes != null && homeLocs.size() > 0 && schoolLocs.size() > 0 && schoolAmTimes.size() > 0 && schoolPmTimes.size() > 0 && inHomeTimes.size() > 0 && noonBreakTimes.size() > 0)) {
                return;
            }
            // Complete setup: state 2 with button 1 when the alert is enabled, state 3 with button
            // 3 when it is not.
            remindOpen = true;
            notifyRemind(remindOpen);
            alertEnabled = LoveSdk.getLoveSdk().hasEnabledTimeAlert(wearer.imei);
            if (alertEnabled) {
                //已启用
                view.updateTvLocAlertState(2);
                view.updateBtnOnAlertUI(1);
            } else {
                view.updateTvLocAlertState(3);
                view.updateBtnOnAlertUI(3);
            }
        }
        updateSeekBar(remindOpen);

        // Progress 120 is the last stage of the day, so the five-second timer starts only before
        // it, on the first updateView that finds a lower value.
        if (timer == null && view.getSeekBarProgress() < 120) {
            timer = new Timer(true);
            timer.schedule(timerTask, 5000, 5000);
        }


        if (schoolAmTimes != null && schoolAmTimes.size() > 0) {

            // Start and end come from the first morning entry; formatTime returns null for empty
            // or unparsable values, shown as "--:--".
            String morningStart = formatTime(schoolAmTimes.get(0).startTime) != null ? formatTime(schoolAmTimes.get(0).startTime) : "--:--";
            String morningEnd = formatTime(schoolAmTimes.get(0).endTime) != null ? formatTime(schoolAmTimes.get(0).endTime) : "--:--";

            view.updateInSchoolAM(morningStart, morningEnd);
            String toSchoolWeek = schoolAmTimes.get(0).weekType;
            // The morning entry's weekType sets the selected days; a null weekType leaves the
            // previous map in place.
            parseWeekRepeat(toSchoolWeek);
            String weekRepeat = "";
            // Joins selected labels in index order with "、"; weekType "0111110" yields the labels
            // at indexes 1 to 5.
            for (int i = 0; i < weekStatus.size(); i++) {
                if (weekStatus.get(weekTexts[i]) == 1) {
                    if (weekRepeat != "") {
                        weekRepeat += "、" + weekTexts[i];
                    } else {
                        weekRepeat += weekTexts[i];
                    }

                }
            }
            // no turns 1 when any day is unselected; with all seven selected the hint20 string
            // replaces the list of days.
            int no = 0;
            for (int i = 0; i < weekStatus.size(); i++) {
                if (weekStatus.get(weekTexts[i]) == 0) {
                    no = 1;
                }
            }
            if (no == 0) {//全选中
                view.updateToSchoolWeek(context.getResources().getString(R.string.new_localert_time_week_toschool) + "：" + context.getResources().getString(R.string.new_localert_tv_hint20));
            } else {
                view.updateToSchoolWeek(context.getResources().getString(R.string.new_localert_time_week_toschool) + "：" + weekRepeat);
            }
        } else {
            view.updateInSchoolAM("--:--", "--:--");
        }


        if (schoolPmTimes != null && schoolPmTimes.size() > 0) {
            String afterStart = formatTime(schoolPmTimes.get(0).startTime) != null ? formatTime(schoolPmTimes.get(0).startTime) : "--:--";
            String afterEnd = formatTime(schoolPmTimes.get(0).endTime) != null ? formatTime(schoolPmTimes.get(0).endTime) : "--:--";
            view.updateInSchoolPM(afterStart, afterEnd);
        } else {
            view.updateInSchoolPM("--:--", "--:--");
        }

        // The in-home row shows only the end time of the back-home window.
        if (inHomeTimes != null && inHomeTimes.size() > 0) {
            String inHome = formatTime(inHomeTimes.get(0).endTime) != null ? formatTime(inHomeTimes.get(0).endTime) : "--:--";
            view.updateTvInHomePM(inHome);
        } else {
            view.updateTvInHomePM("--:--");
        }


        if (homeLocs != null && homeLocs.size() > 0) {
            String homeAddr = homeLocs.get(0).address != null ? homeLocs.get(0).address : "";
            view.updateTvHomeAddress(homeAddr);
        } else {
            view.updateTvHomeAddress("");
        }

        if (schoolLocs != null && schoolLocs.size() > 0) {
            // A null school address shows "-", while an empty list shows an empty string.
            String schoolAddr = schoolLocs.get(0).address != null ? schoolLocs.get(0).address : "-";
            view.updateTvSchoolAddress(schoolAddr);
        } else {
            view.updateTvSchoolAddress("");
        }

        refreshLog();
    }

    /**
     * 更改进度条
     */
    public void updateSeekBar(boolean j) {
        // The current time is compared as a four-digit HHmm integer against stored times with any
        // colon removed; an empty time leaves the bar unchanged.
        String time = Utils.getHourMinute();
        if (!TextUtils.isEmpty(time)) {
            try {
                if (j) {
                    // Stages: before morning start 0, morning window 25, noon break 60, afternoon
                    // window 80, afternoon end to back-home end 100, back-home end to 2359 gives
                    // 120. With morning 0800–1130 and noon 1200–1330, the time 1245 fails the
                    // first two tests and passes the noon test, giving 60.
                    if (Integer.parseInt(time) >= Integer.parseInt("0000") && Integer.parseInt(time) < Integer.parseInt(schoolAmTimes.get(0).startTime.contains(":") ? schoolAmTimes.get(0).startTime.replace(":", "") : schoolAmTimes.get(0).startTime)) {
                        view.updateSeekBar(0);
                    } else if (Integer.parseInt(time) >= Integer.parseInt(schoolAmTimes.get(0).startTime.contains(":") ? schoolAmTimes.get(0).startTime.replace(":", "") : schoolAmTimes.get(0).startTime) && Integer.parseInt(time) < Integer.parseInt(schoolAmTimes.get(0).endTime.contains(":") ? schoolAmTimes.get(0).endTime.replace(":", "") : schoolAmTimes.get(0).endTime)) {
                        view.updateSeekBar(25);
                    } else if (Integer.parseInt(time) >= Integer.parseInt(noonBreakTimes.get(0).startTime.contains(":") ? noonBreakTimes.get(0).startTime.replace(":", "") : noonBreakTimes.get(0).startTime) && Integer.parseInt(time) < Integer.parseInt(noonBreakTimes.get(0).endTime.contains(":") ? noonBreakTimes.get(0).endTime.replace(":", "") : noonBreakTimes.get(0).endTime)) {
                        view.updateSeekBar(60);
                    } else if (Integer.parseInt(time) >= Integer.parseInt(schoolPmTimes.get(0).startTime.contains(":") ? schoolPmTimes.get(0).startTime.replace(":", "") : schoolPmTimes.get(0).startTime) && Integer.parseInt(time) < Integer.parseInt(schoolPmTimes.get(0).endTime.contains(":") ? schoolPmTimes.get(0).endTime.replace(":", "") : schoolPmTimes.get(0).endTime)) {
                        view.updateSeekBar(80);
                    } else if (Integer.parseInt(time) >= Integer.parseInt(schoolPmTimes.get(0).endTime.contains(":") ? schoolPmTimes.get(0).endTime.replace(":", "") : schoolPmTimes.get(0).endTime) && Integer.parseInt(time) < Integer.parseInt(inHomeTimes.get(0).endTime.contains(":") ? inHomeTimes.get(0).endTime.replace(":", "") : inHomeTimes.get(0).endTime)) {
                        view.updateSeekBar(100);
                    } else if (Integer.parseInt(time) >= Integer.parseInt(inHomeTimes.get(0).endTime.contains(":") ? inHomeTimes.get(0).endTime.replace(":", "") : inHomeTimes.get(0).endTime) && Integer.parseInt(time) <= Integer.parseInt("2359")) {
                        view.updateSeekBar(120);
                    } else {
                        view.updateSeekBar(0);
                    }
                } else {
                    // With reminders off the bar sits at 0 whatever the time.
                    view.updateSeekBar(0);
                }
            } catch (NumberFormatException e) {
                // A non-numeric current or stored time resets the bar to 0 instead of crashing.
                view.updateSeekBar(0);
            }
        }


    }


    private void setAlertOff() {
        alertEnabled = false;
        sendTimeUpdate(alertEnabled);
    }

    /**
     * Enabled: turn off. Disabled: when the locSwh status is off and frequent positioning is on,
     * only a dialog is shown and nothing is sent; otherwise it is enabled directly.
     */
    private void toggleAlert() {
        if (LoveSdk.getLoveSdk().hasEnabledTimeAlert(wearer.imei)) {
            alertEnabled = false;
            sendTimeUpdate(alertEnabled);
        } else {
            if (!LoveSdk.getLoveSdk().trackerData.getWearerParaStatus(LoveSdk.getLoveSdk().currentWearer.imei, "locSwh")) {
                if (!FunUtils.isOpenFrequentlyPosition(wearer.imei)) {
                    alertEnabled = true;
                    sendTimeUpdate(alertEnabled);
                } else {
                    view.notifyShowMyDialog();
                }
            } else {
                alertEnabled = true;
                sendTimeUpdate(alertEnabled);
            }
        }
    }

    /**
     * 发送位置跟踪开启命令，并打开全部提醒
     */
    public void sendKqCommand() {
        // Needs a loaded wearer; queues the location-tracking command before enabling every time
        // alert.
        String content = "kt*wzgz*kq*" + wearer.imei + "*";
        SocketManager.addCMDSendPkg(LongSocketCmd.CMD_WZGZ_KQ, wearer.imei, content);
        alertEnabled = true;
        sendTimeUpdate(alertEnabled);
    }

    /**
     * 发送NewLocAlert开关命令
     *
     * @param enabled 为true时，全部打开；为false时，全部关闭
     */
    private void sendTimeUpdate(boolean enabled) {
        // Returns without feedback when any list is missing or empty, so nothing is sent and no
        // dialog appears.
        if (homeLocs == null || schoolLocs == null || schoolAmTimes == null || schoolPmTimes == null || inHomeTimes == null || noonBreakTimes == null || homeLocs.size() <= 0 || schoolLocs.size() <= 0 || schoolAmTimes.size() <= 0 || schoolPmTimes.size() <= 0 || inHomeTimes.size() <= 0 || noonBreakTimes.size() <= 0) {
            return;

        }
        List<NewLocalertTimeData> timeUpdateList = new ArrayList<>();
        timeUpdateList.clear();
        if (schoolAmTimes == null || schoolPmTimes == null || inHomeTimes == null || noonBreakTimes == null || schoolAmTimes.size() <= 0 || schoolPmTimes.size() <= 0 || inHomeTimes.size() <= 0 || noonBreakTimes.size() <= 0) {
            view.notifyToast(context.getString(R.string.new_localert_tv_hint4));
        } else {
            // Each entry keeps element 0's id, eachEnabled, weekType and times, with a fixed name
            // and type code 1 to 4; only the overall enabled flag is set to 1 or 0 from the
            // argument.
            NewLocalertTimeData schoolTimeAm = new NewLocalertTimeData(schoolAmTimes.get(0).id, "inschoolam", wearer.imei, wearer.id, 1, enabled ? 1 : 0, schoolAmTimes.get(0).eachEnabled, schoolAmTimes.get(0).weekType, schoolAmTimes.get(0).startTime, schoolAmTimes.get(0).endTime);
            NewLocalertTimeData schoolTimePm = new NewLocalertTimeData(schoolPmTimes.get(0).id, "inschoolpm", wearer.imei, wearer.id, 2, enabled ? 1 : 0, schoolPmTimes.get(0).eachEnabled, schoolPmTimes.get(0).weekType, schoolPmTimes.get(0).startTime, schoolPmTimes.get(0).endTime);
            NewLocalertTimeData homeTime = new NewLocalertTimeData(inHomeTimes.get(0).id, "inhome", wearer.imei, wearer.id, 3, enabled ? 1 : 0, inHomeTimes.get(0).eachEnabled, inHomeTimes.get(0).weekType, inHomeTimes.get(0).startTime, inHomeTimes.get(0).endTime);
            NewLocalertTimeData noonBreakTime = new NewLocalertTimeData(noonBreakTimes.get(0).id, "noonbreak", wearer.imei, wearer.id, 4, enabled ? 1 : 0, noonBreakTimes.get(0).eachEnabled, noonBreakTimes.get(0).weekType, noonBreakTimes.get(0).startTime, noonBreakTimes.get(0).endTime);

            timeUpdateList.add(schoolTimeAm);
            timeUpdateList.add(schoolTimePm);
            timeUpdateList.add(homeTime);
            timeUpdateList.add(noonBreakTime);
        }
        if (timeUpdateList != null && timeUpdateList.size() > 0) {
            // The dialog is dismissed by the query reply, which the time-update handler asks for
            // only on status 0.
            view.notifyShowDialog(context.getString(R.string.tips_network_waiting));
            SocketManager.addNewLocAlertTimeUpdatePkg(timeUpdateList);
            // Work mode is sent only when enabling, after the time update has been queued.
            if (enabled) {
                setWorkMode();
            }
        }

    }


    /**
     * Accepts "HHmm" or "HH:mm" and returns "HH:mm", so "0830" and "08:30" both give "08:30".
     * Returns null for empty or unparsable input, and callers replace null with "--:--".
     */
    public String formatTime(String tt) {
        String time = null;
        if (!TextUtils.isEmpty(tt)) {
            Calendar valueTime = Calendar.getInstance();
            DateFormat f = new SimpleDateFormat("HHmm");
            DateFormat bf = new SimpleDateFormat("HH:mm");
            try {
                String source = tt.contains(":") ? tt.replace(":", "").toString().trim() : tt.toString().trim();
                valueTime.setTime(f.parse(source));
                time = String.valueOf(bf.format(valueTime.getTime()));
            } catch (ParseException e) {

            }

        }
        return time;
    }


    /**
     * 通知开启状态
     *
     * @param openState
     */

    public void notifyRemind(boolean openState) {
        if (openState) {//开着
            view.notifyIsOpenRemind(true);
        } else {//未开
            view.notifyIsOpenRemind(false);
        }
    }


    /**
     * 开启进阶版才发送定位模式
     */
    private void setWorkMode() {
        // Runs only for wearers with frequent positioning open that support week repeat; otherwise
        // nothing is sent.
        if (wearer != null && FunUtils.isOpenFrequentlyPosition(wearer.imei) && FunUtils.isTrackerSupportWeekRepeat(wearer.imei)) {
            // Defaults used when the stored parameters lack a key: mode "0", a 300-second interval
            // and sleep period "00010600".
            String locMode = "0";
            String locInterval = String.valueOf(300);
            String sleepPeriod = "00010600";
            String locationTimeStart = "";
            String locationTimeEnd = "";
            boolean sleepPeriodSwitch = false;
            QuietTime quietTime = null;
            List<WearerPara> list = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
            if (list != null && list.size() > 0) {
                for (WearerPara para : list) {
                    if (para.key.equals("sleepPeriod")) {
                        sleepPeriod = para.value;
                    }
                    if (para.key.equals("locMode")) {
                        locMode = para.value;
                    }
                    if (para.key.equals("locInterval")) {
                        // The stored interval is in minutes and is sent in seconds, so "5" becomes
                        // "300"; the value must be numeric or parseInt throws.
                        locInterval = String.valueOf(Integer.parseInt(para.value) * 60);
                    }
                }
            }
            sleepPeriodSwitch = LoveSdk.getLoveSdk().trackerData.getWearerParaEnable(wearer.imei, "sleepPeriod") == 1 ? true : false;

            // An eight-character period splits into start and end HHmm: "00010600" gives "0001"
            // and "0600". Other lengths leave both empty.
            if (sleepPeriod.length() == 8) {
                locationTimeStart = sleepPeriod.substring(0, 4);
                locationTimeEnd = sleepPeriod.substring(4, 8);
            }
            quietTime = new QuietTime(0, 1, "0000", "2359", "1111111");
            String content = "kt*wzgz*kq*" + wearer.imei + "*";
            // The location-tracking command is queued again before the work-mode packet.
            SocketManager.addCMDSendPkg(LongSocketCmd.CMD_WZGZ_KQ, wearer.imei, content);
            if (FunUtils.isTrackerSupportWeekRepeat(wearer.imei)) {
                SocketManager.addSetWorkModeHVPkg(wearer.imei, locMode, locInterval, locationTimeStart, locationTimeEnd, sleepPeriodSwitch, true, quietTime);
            } else {
                SocketManager.addSetWorkModePkg(wearer.imei, locMode, locInterval, locationTimeStart, locationTimeEnd, sleepPeriodSwitch);
            }
            // Records locSwh as "1" locally, the parameter toggleAlert checks before deciding
            // whether to show the dialog.
            LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(wearer.imei, "locSwh", "1",-1);
        }
    }


    /**
     * 解析每周
     * 1表示选中。0表示不选
     *
     * @param weeks
     */
    private void parseWeekRepeat(String weeks) {
        // A null string leaves the previous map in place.
        if (weeks == null) {
            return;
        }
        // The new map holds only days covered by the string; each character must be a digit, and a
        // string longer than weekTexts throws.
        weekStatus = new HashMap<>();
        weekStatus.clear();
        for (int i = 0; i < weeks.length(); i++) {//重复周的长度
            weekStatus.put(weekTexts[i], Integer.parseInt(weeks.substring(i, i + 1)));
        }
    }

    /**
     * Passes the current list itself to the view, which may be null if the store returned none.
     */
    public void showSchoolLocs() {
        view.notifyLocalertSchool(schoolLocs);
    }

    public void switchAlert() {
        // When the setup is incomplete the user is only told so, and no command is sent.
        if (remindOpen) {//已经开启提醒
            toggleAlert();
        } else {
            //未开提醒
            view.notifyToast(context.getString(R.string.new_localert_tv_hint4));
        }

    }

    public void destroy() {
        // Pending ticks are dropped and the timer stopped before context and view are cleared; any
        // presenter call after this that reaches view or context throws NullPointerException.
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }
        context.unregisterReceiver(actionReceiver);
        context = null;
        view = null;
    }
}
