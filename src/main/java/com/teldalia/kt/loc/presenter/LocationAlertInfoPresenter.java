/*
 * Drives the location-alert (fence) info screen for the current wearer: today's date, home and
 * school times, the on/off switch icon, and the day's arrival log state. The constructor registers
 * a broadcast receiver, and release unregisters it and drops context and view. Toggling the switch
 * pushes both the home and school fence records in a single update package. Broadcasts then drive
 * the refresh: an update reply re-queries the fences, a query reply re-runs refreshView, and a
 * location-log broadcast reloads the logs.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.LocationAlert;
import com.teldalia.kt.loc.data.LocationAlertData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.notice;
import com.teldalia.kt.loc.inf.ILocationAlertInfoView;
import com.teldalia.kt.loc.longsocket.LongSocketCmd;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.service.LoveAroundService;
import com.teldalia.kt.utils.LocationAlertUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 电子围栏信息
 *
 */
public class LocationAlertInfoPresenter {

    private Context context;
    private ILocationAlertInfoView view;

    /**
     * Passed unchanged into both notice objects built by pushAlertUpdate.
     */
    private int mode = 0;
    /**
     * Formatted as "yyyy-MM-dd" plus the locale's day name; refreshView derives the log-clearing
     * key from it.
     */
    private String today;
    private LocationAlert alert;
    private Wearer wearer;

    /**
     * Raw log strings for the current wearer, each split on ";" into a time (field 0) and a log
     * type (field 1).
     */
    private List<String> logs = new ArrayList<>();
    private List<String> arrivalLogs = new ArrayList<>();
    private List<Map<String, String>> logInfos = new ArrayList<Map<String, String>>();

    public LocationAlertInfoPresenter(Context mContext, ILocationAlertInfoView view) {

        this.context = mContext;
        this.view = view;

        registerReceiver();
    }

    /**
     * 注册广播
     */
    private void registerReceiver () {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.localertupdateloc");
        filter.addAction("com.teldalia.kt.localertget");
        filter.addAction("com.teldalia.kt.localertupdate");
        context.registerReceiver(receiver, filter);
    }

    /**
     * 刷新数据
     */
    public void refreshView() {
        // Reads the wearer and today's date on every call, so the screen follows a change of
        // current wearer.
        wearer = LoveSdk.getLoveSdk().currentWearer;

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd E");

        today = format.format(cal.getTime());
        view.updateTvToday(today);

        if (wearer != null && wearer.imei != null) {
            alert = LoveSdk.getLoveSdk().getLocationAlertByImei(wearer.imei);

            if (alert != null) {
                view.updateTvInScl(formatTime(alert.inSchoolTime, 0));
                view.updateTvOutScl(formatTime(alert.outSchoolTime, 0));
                view.updateTvInHome(formatTime(alert.inHomeTime, 0));
                view.updateTvHintVisible(true);

                // Only switch values 1 and 0 change the icon; any other value leaves it as it was.
                if (LoveSdk.getLoveSdk().getLocationAlertSwitch(wearer.imei) == 1) {
                    view.updateLocAlertOn(R.drawable.kaiguan_kai);
                } else if (LoveSdk.getLoveSdk().getLocationAlertSwitch(wearer.imei) == 0) {
                    view.updateLocAlertOn(R.drawable.kaiguan_guan);
                }

                // Removing the dashes and taking characters 2 to 7 gives a six-digit yyMMdd key:
                // the two-digit year, month and day.
                LocationAlertUtil.clearLogType(context, wearer.imei,
                        today.replace("-", "").substring(2, 8));

                updateLogs();
            }
        }
    }

    /**
     * 时间格式化
     *
     * @param time
     * @return
     */
    public String formatTime(String time, int type) {
        // Returns null for a null time. Type 0 formats the first four characters, so "0730" gives
        // "07:30"; type 1 formats characters 6 to 9, so a string ending "1230" at those positions
        // gives "12:30". Any other type returns the input unchanged.
        String timeForm = null;
        if (time != null) {
            switch (type) {
                case 0:
                    timeForm = time.substring(0, 2) + ":" + time.substring(2, 4);
                    break;
                case 1:
                    timeForm = time.substring(6, 8) + ":" + time.substring(8, 10);
                    break;
                default:
                    timeForm = time;
                    break;
            }
        }

        return timeForm;
    }

    /**
     * 更新日志
     */
    private void updateLogs() {

        logInfos.clear();
        // Each returned map is keyed by IMEI, and only entries for the current wearer's IMEI are
        // collected into logs.
        logInfos = LocationAlertUtil.getLogTypeInfo(context, wearer.id);

        if (logInfos != null && logInfos.size() > 0) {
            logs.clear();
            arrivalLogs.clear();
            for (int j = 0; j < logInfos.size(); j++) {
                if (logInfos.get(j).containsKey(wearer.imei)) {
                    logs.add(logInfos.get(j).get(wearer.imei));
                }
            }

            if (logs != null && logs.size() > 0) {
                // 初始化日志界面
                updateLogViews(logs);

                arrivalLogs.clear();
                if (logs != null && logs.size() > 0) {
                    for (int i = 0; i < logs.size(); i++) {
                        // Because "contains" is used, a LATE entry also matches the plain arrival
                        // check before it; every entry of the four arrival kinds lands in
                        // arrivalLogs either way.
                        if (logs.get(i).contains("LOG_ARRIVED_SCHOOL")) {
                            arrivalLogs.add(logs.get(i));
                        } else if (logs.get(i).contains("LOG_ARRIVED_SCHOOL_LATE")) {
                            arrivalLogs.add(logs.get(i));
                        } else if (logs.get(i).contains("LOG_ARRIVED_HOME_LATE")) {
                            arrivalLogs.add(logs.get(i));
                        } else if (logs.get(i).contains("LOG_ARRIVED_HOME")) {
                            arrivalLogs.add(logs.get(i));
                        }
                    }
                }
            }

            // With no arrival logs the adapter is reset. Otherwise the list is handed to the
            // adapter only when the first arrival entry's time passes LocationAlertUtil.checkTime.
            if (arrivalLogs == null || arrivalLogs.size() <= 0) {
                view.updateLocAlertAdapter();
            } else {
                boolean changeTime = LocationAlertUtil.checkTime(arrivalLogs.get(0).split(";")[0]);
                if (changeTime) {
                    view.changeLocAlertAdapterInfo(arrivalLogs);
                }
            }
        } else {
            // With no log data at all, the view is set to state 1 and given an empty arrival list.
            arrivalLogs.clear();

            // 初始化日志界面
            view.updateAllView(1);

            view.changeLocAlertAdapterInfo(arrivalLogs);
        }
    }

    /**
     * 开关控制
     */
    public void toggleAlert() {

        // Switch 1 turns the alert off immediately. Switch 0 turns it on only if the wearer's
        // "locSwh" parameter is set; otherwise a dialog is shown instead. With no fence
        // configured, only a hint toast appears.
        if (alert != null) {
            // 开
            if (LoveSdk.getLoveSdk().getLocationAlertSwitch(wearer.imei) == 1) {
                view.updateLocAlertOn(R.drawable.kaiguan_guan);
                pushAlertUpdate(false);
            }
            // 关
            else if (LoveSdk.getLoveSdk().getLocationAlertSwitch(wearer.imei) == 0) {
                boolean locSwh = LoveSdk.getLoveSdk().trackerData.
                        getWearerParaStatus(LoveSdk.getLoveSdk().currentWearer.imei, "locSwh");
                if (!locSwh) {
                    view.notifyShowMyDialog();
                } else {
                    view.updateLocAlertOn(R.drawable.kaiguan_kai);
                    pushAlertUpdate(true);
                }
            }
        } else {
            // 未设置
            view.notifyToast(context.getString(R.string.localert_sethint));
        }
    }

    /**
     * 打开围栏设置开关
     */
    public void enableAlert() {

        // Sends the enable command for the wearer's IMEI before pushing the fence records with the
        // switch on.
        String code = "kt*wzgz*kq*" + wearer.imei + "*";
        SocketManager.addCMDSendPkg(LongSocketCmd.CMD_WZGZ_KQ, wearer.imei, code);
        pushAlertUpdate(true);
    }

    /**
     * 更新电子围栏信息
     *
     * @param open
     */
    private void pushAlertUpdate(boolean open) {
        // The home record uses inHomeTime as both of its times, while the school record uses the
        // separate in and out times. Both share the switch state, noticeTrigger and mode, and are
        // sent together in one package.
        notice noticeHome = new notice(
                open, alert.noticeTrigger, alert.inHomeTime, alert.inHomeTime, mode);
        LocationAlertData alertHome = new LocationAlertData(
                alert.jxtxID1, wearer.getWearerId(), context.getString(R.string.localert_home),
                alert.homeAddresss, 1, alert.homeLat, alert.homeLon, noticeHome);

        notice noticeSchool = new notice(
                open, alert.noticeTrigger, alert.inSchoolTime, alert.outSchoolTime, mode);
        LocationAlertData alertData = new LocationAlertData(
                alert.jxtxID2, wearer.getWearerId(), context.getString(R.string.localert_school),
                alert.schoolAddress, 2, alert.schoolLat, alert.schoolLon, noticeSchool);
        List<LocationAlertData> alerts = new ArrayList<LocationAlertData>();
        alerts.clear();
        alerts.add(alertHome);
        alerts.add(alertData);

        // The progress dialog opened here is dismissed in the receiver's localertget branch.
        view.notifyShowDialog(context.getString(R.string.localert_updateing));

        SocketManager.addLocAlertUpdatePkg(alerts);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals("com.teldalia.kt.localertupdateloc")) {
                // 更新日志
                if (wearer != null) {
                    updateLogs();
                }
            } else if (action.equals("com.teldalia.kt.localertget")) {
                // 关闭进度条
                view.notifyDismissDialog();

                // 刷新界面
                refreshView();

                // After a fence query reply, a "cxwz" command is also sent for the wearer while
                // LoveAroundService.isActivityPager is set.
                if (LoveAroundService.isActivityPager && wearer != null) {
                    SocketManager.addCMDSendPkg("cxwz", wearer.imei,
                            "kt*cxwz*" + wearer.imei + "*");
                }
            } else if (action.equals("com.teldalia.kt.localertupdate")) {
                // An update reply triggers a fresh fence query, whose reply refreshes the screen
                // through the localertget branch.
                SocketManager.addLocAlertQueryPkg(wearer.id);
                view.notifyToast(context.getString(R.string.localert_updateingok));
            }

        }
    };

    /**
     * 列表控件赋值
     *
     * @param logs
     */
    private void updateLogViews(List<String> logs) {

        // Runs only when the first log's time passes checkTime. It then makes one updateAllView
        // call per log, in list order, choosing codes 2 to 6 from the exact log type in field 1.
        boolean isToday = LocationAlertUtil.checkTime(logs.get(0).split(";")[0]);
        if (isToday) {
            for (int i = 0; i < logs.size(); i++) {
                if (logs.get(i).split(";")[1].equals("LOG_ARRIVED_SCHOOL_LATE") ||
                        logs.get(i).split(";")[1].equals("LOG_ON_WAY_SCHOOL")) {
                    view.updateAllView(2);

                } else if (logs.get(i).split(";")[1].equals("LOG_ARRIVED_HOME_LATE") ||
                        logs.get(i).split(";")[1].equals("LOG_ON_WAY_HOME")) {
                    view.updateAllView(3);

                } else if (logs.get(i).split(";")[1].equals("LOG_ARRIVED_SCHOOL")) {
                    // 到校
                    view.updateAllView(4);
                } else if (logs.get(i).split(";")[1].equals("LOG_ARRIVED_HOME")) {
                    view.updateAllView(5);
                } else {
                    view.updateAllView(6);
                }
            }
        }
    }

    /**
     * 今天是否开启提醒
     *
     * @return
     */
    private boolean isNoticeActive() {
        String noticeTrigger = alert.noticeTrigger;
        boolean isActive = false;
        if (!TextUtils.isEmpty(noticeTrigger)) {
            // DAY_OF_WEEK minus 1 gives 0 for Sunday through 6 for Saturday; for Monday, 1, the
            // character at index 0 of noticeTrigger is checked.
            int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            String isToday = "";

            if (day == -1) {
                isToday += noticeTrigger.charAt(7);
            } else {
                isToday += noticeTrigger.charAt(day - 1);
            }

            // Active only when today's trigger character is "1" and the fence's own switcher is 1;
            // an empty trigger string yields false.
            if (isToday.equals("1") && alert.switcher == 1) {
                isActive = true;
            } else {
                isActive = false;
            }
        }

        return isActive;
    }

    public String getToday() {
        return today;
    }

    public void release() {
        context.unregisterReceiver(receiver);

        context = null;
        view = null;
    }
}
