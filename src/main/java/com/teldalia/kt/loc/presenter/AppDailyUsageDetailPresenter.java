/*
 * Shows and edits one app on the current wearer: its stored usage for a date, its settings fetched
 * from the device, and the freeze and uninstall actions. The constructor registers a receiver for
 * three socket result broadcasts through refresh. The caller sets the package name and optionally
 * date, then calls load, which merges the database record with the wearer's cached app list,
 * pushes the result to the view, sends an info request, and reads day and weekly usage. Replies
 * arrive in the receiver, which copies fresh settings into appData and reports results. stop
 * unregisters the receiver and drops the view.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.DayUseInfoData;
import com.teldalia.kt.loc.data.UseTrendData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.X2AppData;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.inf.AppDailyUsageDetailView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.DateUtil;
import com.teldalia.kt.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AppDailyUsageDetailPresenter implements BasePresenter {

    private AppDailyUsageDetailView view;

    /**
     * The app shown on screen. It stays null until load finds a record, and it is read and updated
     * in place by the receiver and by the actions below.
     */
    private X2AppData appData;
    public ArrayList<X2AppData> appUsages;
    public ArrayList<DayUseInfoData> dayUseInfos;
    private Context context;
    private String packageName;

    private Wearer wearer;
    /**
     * Date whose usage is loaded; if it is left empty, load fills in today's date from DateUtil.
     */
    public String date;

    public AppDailyUsageDetailPresenter(Context context, AppDailyUsageDetailView view) {
        this.context = context;
        this.view = view;
        // Registers the receiver right away, so stop is needed to unregister it even if load is
        // never called.
        refresh();
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        // Guarded so a later stop does not unregister again; view is nulled so the load helpers
        // that check it skip view updates.
        if (this.context != null) {
            this.context.unregisterReceiver(this.receiver);
        }
        this.context = null;
        this.view = null;
    }

    @Override
    public void load() {

        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        // Without a current wearer or a package name nothing is loaded and the view is not
        // notified.
        if (wearer == null || TextUtils.isEmpty(packageName) || wearer == null) {
            return;
        }
        if (TextUtils.isEmpty(date)) {
            date = DateUtil.getTodayDate();
        }

        // The database row for this date is consulted first, and its first entry becomes appData.
        List<X2AppData> todayAppList = LoveAroundDataBase.getInstance(context.getApplicationContext()).getAppUsageByPackage(wearer.imei, date, packageName);
        if (todayAppList != null && todayAppList.size() > 0) {
            appData = todayAppList.get(0);
        }

        // The wearer's cached app list is then searched by package name. If the database gave a
        // named record, only its system flag is copied from the cache; otherwise the cached entry
        // replaces appData entirely.
        List<X2AppData> appList = LoveSdk.getLoveSdk().x2AppListMap.get(wearer.imei);
        if (appList != null) {
            for (X2AppData app : appList) {
                if (app.packageName.equals(packageName)) {
                    if (appData != null && !TextUtils.isEmpty(appData.name)) {
                        appData.system = app.system;
                    } else {
                        appData = app;
                    }
                    break;
                }
            }
        }

        if (view != null) {
            view.notifyAppData(appData);
        }

        // Reads appData's package name and imei, so load expects one of the two lookups above to
        // have found the app.
        sendAppInfoRequest();

        loadDayUseInfos();

        loadHourlyUsages();
    }

    @Override
    public void refresh() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.x2appaloneinfoget");
        filter.addAction("com.teldalia.kt.x2appaloneset");
        filter.addAction("com.teldalia.kt.x2appset");
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void destroy() {

    }

    /**
     * Every reply to the three actions registered in refresh dismisses the dialog first. Any
     * exception thrown while handling a reply is caught and ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                view.notifyDismissDialog();
                if (action.equals("com.teldalia.kt.x2appaloneinfoget")) {
                    if ("0".equals(status)) {
                        // Settings returned by the info request are read from the SDK's
                        // per-package cache and copied field by field into appData. The object
                        // shared with the view therefore keeps its identity and its other fields.
                        X2AppData newAppData = LoveSdk.getLoveSdk().x2AppMap.get(appData.packageName);
                        if (newAppData != null) {

                            appData.enabledTimeLock = newAppData.enabledTimeLock;
                            appData.startWarn = newAppData.startWarn;
                            appData.frozenEnabled = newAppData.frozenEnabled;
                            appData.description = newAppData.description;
                            appData.typeName = newAppData.typeName;
                            appData.appType = newAppData.appType;
                            appData.useTime = newAppData.useTime;

                            view.notifyAppData(appData);
                            checkTrendData();
                        }
                    }
                } else if (action.equals("com.teldalia.kt.x2appaloneset")) {
                    if ("0".equals(status)) {
                        // A successful single-app setting change is reported only when the detail
                        // screen is on top. The settings are then fetched again, and the new
                        // frozen flag is written back into the wearer's cached app list.
                        if (ActivityTaskUtil.isTopActivity(context, "com.teldalia.kt.loc.activity.AppDailyUsageDetailActivity")) {
                            view.notifyToast(msg);
                            sendAppInfoRequest();
                            syncFrozenState();
                        }
                    } else {
                        // If LoveSdk has no current wearer, the not-online format string is shown
                        // without formatting.
                        if (Utils.isNotOnLine(status)) {
                            String content = context.getString(R.string.not_online);
                            if (LoveSdk.getLoveSdk().currentWearer != null) {
                                String name = LoveSdk.getLoveSdk().currentWearer.getWearerName();
                                content = String.format(context.getString(R.string.not_online), name);
                            }
                            view.notifyToast(content);
                        } else {
                            if (!TextUtils.isEmpty(msg)) {

                                view.notifyToast(msg);
                            }
                        }
                    }
                } else if (action.equals("com.teldalia.kt.x2appset")) {
                    // On success, shows msg or the default success text and asks the view to
                    // finish; on failure, shows the same offline or msg toast as the branch above.
                    if ("0".equals(status)) {
                        if (TextUtils.isEmpty(msg)) {
                            msg = context.getString(R.string.setting_success);
                        }
                        view.notifyToast(msg);
                        view.notifyFinish();
                    } else {
                        if (Utils.isNotOnLine(status)) {
                            String content = context.getString(R.string.not_online);
                            if (LoveSdk.getLoveSdk().currentWearer != null) {
                                String name = LoveSdk.getLoveSdk().currentWearer.getWearerName();
                                content = String.format(context.getString(R.string.not_online), name);
                            }
                            view.notifyToast(content);
                        } else {
                            if (!TextUtils.isEmpty(msg)) {
                                view.notifyToast(msg);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Formats seconds as a two-digit minute field. Any time up to 60 seconds, including zero or
     * negative values, gives "01". Above that, the seconds become a Date in milliseconds formatted
     * with "mm", which keeps only the minutes within the hour (in a whole-hour time zone): 150
     * gives "02", while 3700 gives "01" because the full hour is dropped.
     */
    public String formatMinute(int time) {
        String result = "";
        try {
            DateFormat f = new SimpleDateFormat("mm");
            if (time <= 60) {
                result = "01";
            } else if (time > 60) {
                result = f.format(new Date(((long) time * 1000)));
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Sends the package name and imei of appData. If a put throws, the request is still queued
     * with whatever keys were already added.
     */
    public void sendAppInfoRequest() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("package_name", appData.packageName);
            jsonData.put("imei", appData.imei);
        } catch (Exception e) {

        }
        SocketManager.addX2AppInfoGetReq(jsonData.toString());
    }

    /**
     * Copies the current frozen flag from appData into the matching cached entry, so the wearer's
     * app list agrees with the change.
     */
    private void syncFrozenState() {
        List<X2AppData> appList = LoveSdk.getLoveSdk().x2AppListMap.get(wearer.imei);
        if (appList != null) {
            for (X2AppData app : appList) {
                if (app.packageName.equals(appData.packageName)) {
                    app.frozenEnabled = appData.frozenEnabled;
                    break;
                }
            }
        }
    }

    private void loadDayUseInfos() {
        if (wearer != null) {
            dayUseInfos = LoveAroundDataBase.getInstance(context.getApplicationContext()).getDayUseInfoByPackage(wearer.imei, date, packageName);
        }
    }

    private void loadHourlyUsages() {
        // Weekly usage rows for this package. The first row's startTime must parse as an integer
        // hour, and the label spans that hour: startTime "9" gives "9:00-10:00".
        appUsages = LoveAroundDataBase.getInstance(context.getApplicationContext()).getWeeklyAppUsage(wearer.imei, packageName);
        if (appUsages != null && appUsages.size() > 0 && view != null) {
            int time = Integer.valueOf(appUsages.get(0).startTime);
            String dateStr = appUsages.get(0).startTime + ":00-" + (time + 1) + ":00";
            view.notifyDateText(dateStr);
        }
    }

    private void checkTrendData() {
        // Asks the database for four trend entries; the view's loading flag is set only when
        // exactly four come back.
        List<UseTrendData> trendDataList = LoveAroundDataBase.getInstance(context.getApplicationContext()).getUseTrendForApp(wearer.imei, appData.appType, 4, appData.packageName);

        if (trendDataList != null && trendDataList.size() == 4 && view != null) {
            view.notifyLoading(true);
        }
    }

    /**
     * Flips frozenEnabled locally first, with any non-zero value becoming 0, then sends the whole
     * app as JSON. An empty progress dialog is shown until a reply dismisses it.
     */
    public void toggleFrozen() {
        if (appData != null) {
            if (appData.frozenEnabled == 0) {
                appData.frozenEnabled = 1;
            } else {
                appData.frozenEnabled = 0;
            }

            SocketManager.addX2AppSettingSetReq(appData.toJson());

            if (view != null) {
                view.notifyShowDialog("");
            }
        }
    }

    /**
     * Sends an uninstall flag of 1 together with the app's id, package name and imei, then shows
     * an empty progress dialog.
     */
    public void uninstallApp() {
        if (appData != null) {
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("id", appData.id);
                jsonData.put("packageName", appData.packageName);
                jsonData.put("imei", appData.imei);
                jsonData.put("uninstall", 1);
            } catch (Exception e) {

            }
            SocketManager.addX2AppSettingSetPkg(jsonData.toString());

            if (view != null) {
                view.notifyShowDialog("");
            }
        }
    }

    /**
     * Must be set before load, which returns early on an empty package name.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public X2AppData getAppData() {
        return this.appData;
    }
}
