/*
 * Lists the current wearer's per-app usage stored in the local database, sorts it by one of three
 * keys, and shows which app the wearer is using right now. init reads the wearer and its cached
 * app list, asks the device for the list if none is cached, then loads and sorts the usage under
 * the view's title. refreshUsage asks the device for the current app at most once a minute. The
 * reply arrives in the receiver, which hands it to the handler so the view receives the app name
 * and url on the presenter's thread. The constructor registers the receiver, and destroy must be
 * called once to unregister it and clear pending messages.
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
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.X2AppData;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.inf.IAppDailyUsageView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AppDailyUsagePresenter {
    private IAppDailyUsageView view;
    private Context context;
    private List<X2AppData> appList;
    /**
     * Replaced rather than merged by each sortUsage call with the database rows for the wearer and
     * title; getUsageList returns whichever instance is current.
     */
    private List<X2AppData> usageList = new ArrayList<X2AppData>();
    private Wearer wearer;
    private String title;
    /**
     * Time of the last current-use request in milliseconds. It starts at 0, so the first refresh
     * is always sent.
     */
    private long lastRequestTime;

    public List<X2AppData> getUsageList() {
        return usageList;
    }

    public AppDailyUsagePresenter(Context context, IAppDailyUsageView view) {
        this.context = context;
        this.view = view;
        registerReceiver();
    }

    /**
     * Expects a current wearer, since its imei is read without a check.
     */
    public void init() {
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        appList = LoveSdk.getLoveSdk().x2AppListMap.get(wearer.imei);
        if (appList == null) {
            SocketManager.addX2AppListGetPkg(wearer.imei);
            // The request is asynchronous, so this second read usually still returns null, and the
            // handler reads the cache again when it needs appList.
            appList = LoveSdk.getLoveSdk().x2AppListMap.get(wearer.imei);
        }

        // The view's title is the key passed to the database in sortUsage, so it is read before
        // the first sort, which uses order 1.
        title = view.notifyTitle();
        sortUsage(1);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                // A detail-record reply is parsed into usageList on status "0"; otherwise its msg
                // is shown.
                if (action.equals("com.teldalia.kt.x2detailrecordget")) {
                    view.notifyDismissDialog();
                    if (status.equals("0")) {
                        parseUsageList(msg);
                    } else {
                        view.notifyToast(msg);
                    }
                } else if (action.equals("com.teldalia.kt.x2detailcuruseget")) {
                    view.notifyDismissDialog();
                    if (status.equals("0")) {
                        // The reply's trimmed appName chooses the handler message. Non-blank sends
                        // 1 and blank sends 2, while a missing key throws and is swallowed by the
                        // catch below.
                        JSONObject object = new JSONObject(msg.toString());
                        appName = object.get("appName").toString().trim();
                        if (appName != null && !appName.equals("")) {
                            handler.sendEmptyMessage(1);// 显示当前使用
                        } else {
                            handler.sendEmptyMessage(2);// 不显示当前使用
                        }
                    } else {
                        // On failure, the current-use area is hidden after a toast: the not-online
                        // text with the wearer's name, or the reply msg if it has one.
                        if (Utils.isNotOnLine(status)) {
                            String content = context.getString(R.string.not_online);
                            if (LoveSdk.getLoveSdk().currentWearer != null) {
                                String name = LoveSdk.getLoveSdk().currentWearer.getWearerName();
                                content = String.format(context.getString(R.string.not_online), name);
                            }
                            view.notifyToast(content);
                        } else {
                            msg = intent.getStringExtra("msg");
                            if (!TextUtils.isEmpty(msg)) {
                                view.notifyToast(msg);
                            }

                        }
                        handler.sendEmptyMessage(2);// 不显示当前使用
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.x2detailcuruseget");
        context.registerReceiver(receiver, filter);
    }

    /**
     * Parses msg as a JSON array of usage entries. With a wearer and a cached list, each entry
     * whose appName equals a cached app's name takes that app's url and is appended to usageList;
     * otherwise the parsed list replaces usageList. sortUsage(1) follows, which reloads usageList
     * from the database before sorting.
     */
    private void parseUsageList(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Gson gson = new Gson();
            try {
                List<X2AppData> appList = gson.fromJson(msg, new TypeToken<List<X2AppData>>() {
                }.getType());
                if (appList != null) {

                    if (wearer != null) {
                        List<X2AppData> wearerAppList = LoveSdk.getLoveSdk().x2AppListMap.get(wearer.imei);
                        if (wearerAppList != null) {
                            for (X2AppData appData : appList) {
                                for (X2AppData x2App : wearerAppList) {
                                    if (appData.appName.equals(x2App.name)) {
                                        appData.url = x2App.url;
                                        break;
                                    }
                                }
                                usageList.add(appData);
                            }

                        }else{
                            usageList = appList;
                        }

                    }else{
                        usageList  =appList;
                    }

                    sortUsage(1);
                }
            } catch (Exception e) {

            }
        }
    }

    public void refreshUsage() {
        if (wearer != null) {
            // Throttles requests to one per 60,000 ms. A request at t=0 blocks refreshes until t
            // passes 60,000, and in between only the loading text is toasted, without a dialog.
            if (System.currentTimeMillis() - lastRequestTime > 60 * 1000) {
                SocketManager.addX2UsageDetailUseGetPkg(wearer.imei);
                lastRequestTime = System.currentTimeMillis();
                view.notifyShowDialog(context.getString(R.string.common_loading));
            } else {
                view.notifyToast(context.getString(R.string.common_loading));
            }
        }
    }

    /**
     * filterType 1 sorts by durationDate, 2 by duration and 3 by durationCount, each descending;
     * any other value keeps the database order. The filter button is updated before the empty
     * check, so an empty result still changes the button but leaves the view's list as it was.
     */
    public void sortUsage(int filterType) {
        usageList = LoveAroundDataBase.getInstance(context.getApplicationContext()).getAppUsageList(wearer.imei, title);
        view.updateFilterBtnBg(filterType);
        if (usageList == null || usageList.size() < 1) {
            return;
        }
        if (filterType == 1) {
            Collections.sort(usageList, new Comparator<X2AppData>() {
                @Override
                public int compare(X2AppData lhs, X2AppData rhs) {
                    return compareApp(lhs, rhs);
                }

                /**
                 * 按 durationDate 降序排列
                 */
                public int compareApp(X2AppData left, X2AppData right) {
                    // Swapping left and right reverses the natural order, giving descending
                    // results: values 5 and 9 sort as 9, 5.
                    return right.durationDate.compareTo(left.durationDate);
                }

            });
        } else if (filterType == 2) {
            Collections.sort(usageList, new Comparator<X2AppData>() {
                @Override
                public int compare(X2AppData lhs, X2AppData rhs) {
                    return compareApp(lhs, rhs);
                }

                /**
                 * 按 duration 降序排列
                 */
                public int compareApp(X2AppData left, X2AppData right) {
                    // Both durations are compared as Integers with right first, so larger values
                    // lead: durations 30, 120, 45 sort as 120, 45, 30.
                    Integer lastcode = new Integer(right.duration);
                    return lastcode.compareTo(new Integer(left.duration));
                }

            });
        } else if (filterType == 3) {
            Collections.sort(usageList, new Comparator<X2AppData>() {
                @Override
                public int compare(X2AppData lhs, X2AppData rhs) {
                    return compareApp(lhs, rhs);
                }

                /**
                 * 按 durationCount 降序排列
                 */
                public int compareApp(X2AppData left, X2AppData right) {
                    // Same descending Integer order, applied to durationCount.
                    Integer lastcode = new Integer(right.durationCount);
                    return lastcode.compareTo(new Integer(left.durationCount));
                }

            });

        }
        view.notifyDataSetChanged(usageList);
    }

    /**
     * Set by the receiver before message 1 is sent; the handler reads it to find the matching
     * cached app's url.
     */
    private String appName;
    private String appUrl;
    /**
     * Created without a Looper argument, so its messages run on the thread that built the
     * presenter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // If no cached app matches the name, appUrl keeps its previous value, which is
                    // null before any match.
                    if (appList == null && wearer != null) {
                        appList = LoveSdk.getLoveSdk().x2AppListMap.get(wearer.imei);
                    }
                    for (int i = 0; appList != null && i < appList.size(); i++) {
                        X2AppData app = appList.get(i);
                        if (appName.equals(app.name)) {
                            appUrl = app.url;
                            break;
                        }
                    }
                    view.notifyCurUserInfo(appUrl, appName);
                    break;
                case 2:
                    view.updateCurInfoVisibility();
                    break;
            }

        }
    };

    /**
     * Today's date formatted as yyyy-MM-dd in the default time zone.
     */
    public String getCurrentDate() {
        Date d = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        return sdf.format(d);
    }

    /**
     * Removing all queued messages stops the handler from calling the view after it is nulled. It
     * must run only once, because context is nulled afterwards.
     */
    public void destroy() {
        context.unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);
        view = null;
        context = null;
    }
}
