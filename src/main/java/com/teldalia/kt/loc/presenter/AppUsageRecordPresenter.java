/*
 * Builds a seven-day usage trend for the current wearer. loadRecords starts a background thread
 * that asks the device for usage over the last seven days, requests the app list if none is
 * cached, and fills the trend from the local database at once. When the x2usagerecordget reply
 * arrives with status "0", the trend is rebuilt from the database again. Both paths share dateList
 * and trendList and are synchronized on the presenter, and results are posted to the main looper
 * before the view sees them.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.UseTrendData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.X2AppData;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.inf.IAppUsageRecordView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AppUsageRecordPresenter {
    private Wearer wearer;
    private IAppUsageRecordView view;
    private Context context;
    /**
     * Rebuilt in place by fillTrendData; getTrendList returns this same list, so callers see later
     * rebuilds.
     */
    private List<UseTrendData> trendList = new ArrayList<>();
    private List<String> dateList = new ArrayList<>();

    public List<UseTrendData> getTrendList() {
        return trendList;
    }

    public AppUsageRecordPresenter(Context context, IAppUsageRecordView iAppUsageRecordView) {
        this.context = context;
        this.view = iAppUsageRecordView;

        registerReceiver();
    }

    /**
     * Does nothing when there is no current wearer; otherwise each call starts a new thread, and
     * prepareDates is synchronized so calls do not interleave on dateList.
     */
    public void loadRecords() {
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();

        if (wearer != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    prepareDates();
                }
            }).start();
        }
    }

    private synchronized void prepareDates() {
        JSONObject obj = new JSONObject();
        try {
            Calendar cal = Calendar.getInstance();
            Date curDate = new Date();
            cal.setTime(curDate);
            long curTime = cal.getTimeInMillis();
            // Whole days in milliseconds: one day is 86400000 ms, so six days is 6 × 86400000 =
            // 518400000.
            long sixTime = 518400000; //6 days
            long fiveTime = 432000000; //5days
            long fourTime = 345600000;//4days
            long threeTime = 259200000;//3days
            long twoTime = 172800000;//2days
            long oneTime = 86400000;//1 day

            // The range runs from now minus six days to now, so a run on the 10th covers the 4th
            // to the 10th, seven dates inclusive.
            Date minDate = new Date(curTime - sixTime);
            Date maxDate = new Date(curTime);

            String dateSt = DisplayUtil.formatString2(minDate);
            String dateEn = DisplayUtil.formatString2(maxDate);

            obj.put("imei", wearer.imei);
            obj.put("durationDateSt", dateSt);
            obj.put("durationDateEn", dateEn);

            // dateList holds seven entries, from now minus 6 days up to today, and fillTrendData
            // lines them up by index. The list is cleared first so that calling loadRecords again
            // does not append seven more entries.
            dateList.clear();
            dateList.add(dateSt);
            dateList.add(DisplayUtil.formatString2(new Date(curTime - fiveTime)));
            dateList.add(DisplayUtil.formatString2(new Date(curTime - fourTime)));
            dateList.add(DisplayUtil.formatString2(new Date(curTime - threeTime)));
            dateList.add(DisplayUtil.formatString2(new Date(curTime - twoTime)));
            dateList.add(DisplayUtil.formatString2(new Date(curTime - oneTime)));
            dateList.add(dateEn);
            // The reply to this request arrives as the x2usagerecordget broadcast.
            SocketManager.addX2UsageDataGetPkg(obj.toString());

        } catch (Exception e) {
        }
        // Runs even when the block above threw, in which case no usage request was sent.
        List<X2AppData> apps = LoveSdk.getLoveSdk().x2AppListMap.get(wearer.imei);
        if (apps == null) {
            SocketManager.addX2AppListGetPkg(wearer.imei);
        }
        // Shows what the database already holds before the device replies.
        fillTrendData(null);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.x2usagerecordget");
        context.registerReceiver(receiver, filter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");

                if (action.equals("com.teldalia.kt.x2usagerecordget")) {
                    // Only status "0" closes the dialog and refills from the database; any other
                    // status shows msg and leaves the dialog open.
                    if (status.equals("0")) {
                        view.notifyDismissDialog();
                        fillTrendData(msg);
                    } else {
                        view.notifyToast(msg);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    private synchronized void fillTrendData(String msg) {

        // Needs the wearer that loadRecords sets.
        if (wearer == null) return;

        // Records come from the local database, not from the broadcast; a null result leaves
        // trendList and the view unchanged.
        List<UseTrendData> records = LoveAroundDataBase.getInstance(context.getApplicationContext()).getDailyUseTrend(wearer.imei);//获取数据

        if (records != null) {
            final List<Integer> minutes = new ArrayList<>();
            final List<String> dates = new ArrayList<>();

            // rebuild so that trendList lines up with dateList by index
            trendList.clear();
            // For each date, the first record with a matching app_date is used, otherwise a zero
            // entry, so trendList ends with exactly dateList.size() entries and index i matches
            // dateList.
            for (int i = 0; i < dateList.size(); i++) {
                boolean find = false;
                for (UseTrendData trendData : records) {
                    if (dateList.get(i).equals(trendData.app_date)) {
                        trendList.add(trendData);
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    trendList.add(new UseTrendData(dateList.get(i), 0, 0, 0));
                }
                // Math.ceil is applied to total_time divided by 60 to give that day's minutes;
                // minutes and dates stay parallel to trendList.
                minutes.add((int) Math.ceil(trendList.get(i).total_time / 60));
                dates.add(trendList.get(i).app_date);
            }
            // fillTrendData runs on a worker thread or in the receiver, so the view update is
            // posted to the main looper, and view is checked there because onDestroy may clear it
            // before the post runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.notifyInfo(minutes, dates);
                    }
                }
            });
        }
    }


    /**
     * Unregisters the receiver first; a post still queued afterwards finds view null and skips.
     */
    public void onDestroy() {
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }
}
