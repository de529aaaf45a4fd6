/*
 * Edits a tracker's alarm list: it reads the current wearer's alarms from the shared LoveSdk map,
 * shows them in the view, lets the user add rows (at most four) and change weekday masks, then
 * sends the list through SocketManager. Device replies arrive as broadcasts, which alarmReceiver
 * turns into shared-map updates, toasts or a list reload. The receiver is registered in the
 * constructor and stays registered until release() runs. init must run before loadWeekTexts,
 * because the query uses the imei that init sets, and weekNames must be loaded before either
 * week-dialog method is used.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.AlarmRing;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.ISettingAlarmRingView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//设置闹钟点
public class SettingAlarmRingPresenter {
    private Context context;
    private ISettingAlarmRingView view;
    private Wearer wearer;
    private String imei;
    /**
     * Starts empty, but init may swap in the list instance held in LoveSdk.alarmRingMap, so the
     * clear/addAll in saveAlarms then changes that shared list as well.
     */
    private List<AlarmRing> alarmRings;
    /**
     * Filled by loadWeekTexts; name i pairs with character i of an AlarmRing week string.
     */
    public String weekNames[];
    /**
     * Weekday name to 1 (selected) or 0, cleared and rebuilt for each dialog.
     */
    public Map<String, Integer> weekMap;

    public SettingAlarmRingPresenter(Context context, ISettingAlarmRingView view) {
        this.alarmRings = new ArrayList<>();
        this.weekMap = new HashMap<>();
        this.context = context;
        this.view = view;
        // Registering here ties the receiver to the context until release() unregisters it.
        registerReceiver();
    }

    public void init() {
        wearer = LoveSdk.getLoveSdk().currentWearer;

        //初始化AlarmRingList
        if (wearer != null) {
            imei = wearer.imei;
            // Only a non-empty stored list replaces the default; an empty stored list is ignored.
            if (imei != null && LoveSdk.getLoveSdk().alarmRingMap.get(imei) != null && LoveSdk.getLoveSdk().alarmRingMap.get(imei).size() > 0)
                alarmRings = LoveSdk.getLoveSdk().alarmRingMap.get(imei);
        }

        // With nothing stored, one default alarm at "0630" is added so the view shows a row.
        if (alarmRings == null || alarmRings.size() < 1) {
            alarmRings.add(new AlarmRing("0630"));
        }
        refreshAdapter();
        //init神隐右边保存当前状态
        view.updateRightViewText(context.getString(R.string.btn_save));
        view.updateRightViewTextVisible(View.VISIBLE);
    }

    public void loadWeekTexts() {
        weekNames = context.getResources().getStringArray(R.array.week_text2);
        //点击查询提醒
        SocketManager.addTrackerAlarmRingQueryPkg(imei);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teldalia.kt.alarmringquery");
        intentFilter.addAction("com.teldalia.kt.alarmringset");
        intentFilter.addAction("com.teldalia.kt.alarmringpush");
        context.registerReceiver(alarmReceiver, intentFilter);
    }

    //点击时增加一个闹钟
    public void addAlarm(List<AlarmRing> rings) {
        // Works on a copy, so the caller's list is not changed; the copy becomes alarmRings only
        // when a row is added.
        List<AlarmRing> rings2 = new ArrayList<AlarmRing>();
        rings2.clear();
        if (rings != null && rings.size() > 0) {
            for (AlarmRing r : rings) {
                rings2.add(r);
            }
        }
        //最多4个闹钟
        if (rings2.size() < 4) {
            rings2.add(new AlarmRing("0001"));
            view.notifyAdapterDataChanged(rings2);
            alarmRings = rings2;
            //修改神隐右边保存为当前状态
            view.updateRightViewText(context.getString(R.string.btn_save));
        } else {
            String message = context.getString(R.string.set_alarm_hint1);
            view.notifyToast(message);
        }
    }

    //增加或删除一个闹钟刷新adapter
    private void refreshAdapter() {
        if (alarmRings != null && alarmRings.size() > 0) {
            view.notifyAdapterDataChanged(alarmRings);
        }
    }

    public String[] getWeekNames() {
        return weekNames;
    }

    //保存闹钟提醒
    public void saveAlarms(List<AlarmRing> rings) {
        //判断网络，有网络才可操作
        if (SocketUtils.hasNetwork(context)) {

            List<AlarmRing> newRings = new ArrayList<AlarmRing>();
            for (int i = 0; i < rings.size(); i++) {
                // Each row is rebuilt from its time, enabled flag and week, and these copies are
                // what get sent.
                newRings.add(new AlarmRing(rings.get(i).time, rings.get(i).isEnabled(), rings.get(i).week, 3));
            }
            //判断提醒时间不能一样
            //转long，看是否有相同的数字，有就说明一样
            boolean isSame = false;
            // Every pair is compared as numbers, so "0630" and "630" count as equal. For
            // ["0630","0700","0630"], i=0 matches j=2, a toast is shown and nothing is sent.
            for (int i = 0; i < newRings.size(); i++) {
                long time = Long.valueOf(newRings.get(i).time);
                for (int j = 0; j < newRings.size(); j++) {
                    if (i == j) continue;
                    if (time == Long.valueOf(newRings.get(j).time)) {
                        isSame = true;
                    }
                }
                if (isSame) {
                    String message = context.getString(R.string.set_alarm_hint2);
                    view.notifyToast(message);
                    return;
                }
            }

            //点击保存设置提醒
            view.notifyShowDialog(context.getString(R.string.setting));
            // The local list is replaced right after sending, before any reply, so a later success
            // reply stores these rows.
            SocketManager.addTrackerAlarmRingSetPkg(imei, newRings);
            alarmRings.clear();
            alarmRings.addAll(newRings);
        } else {
            view.notifyToast(context.getString(R.string.err_network));
        }
    }

    //显示星期的对话框
    public void showWeekDialog(final AlarmRing ring) {
        weekMap.clear();
        // A null or empty mask shows no dialog. For "1100000", the first two names map to 1 and
        // the rest to 0.
        if (!TextUtils.isEmpty(ring.week)) {
            char[] chars = ring.week.toCharArray();
            if (chars == null || chars.length < 1) return;
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == '1') {
                    weekMap.put(weekNames[i], 1);
                } else {
                    weekMap.put(weekNames[i], 0);
                }
            }
            view.notifyShowMyDialog(weekMap,ring);
        }
    }

    public void onWeekSelected(Map<String, Integer> weekSelects, final AlarmRing ring) {
        //将对应的状态返回
        weekMap = weekSelects;
        String weekString = "";
        // Rebuilds the mask in weekNames order; if only the first of seven names is 1, the result
        // is "1000000".
        for (int i = 0; i < weekMap.size(); i++) {
            int state = weekMap.get(weekNames[i]);
            weekString = state == 1 ? weekString + "1" : weekString + "0";
        }
        ring.week = weekString;
        view.notifyAdapterFresh();
    }

    //修改神隐中右边为保存设置
    private void updateSaveText() {
        view.updateRightViewText(context.getString(R.string.setting_save));
    }

    BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.alarmringset")) {
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                // Status "0" means success: the current rows go into the shared map under imei,
                // and a query is sent so the device's stored alarms come back.
                if ("0".equals(status)) {
                    //返回成功，更新当前wearer的alarm状态map,点击监听设置提醒返回，
                    LoveSdk.getLoveSdk().alarmRingMap.put(imei, alarmRings);
                    //保存成功，发闹钟查询命令
                    SocketManager.addTrackerAlarmRingQueryPkg(imei);
                    view.notifyToBack();
                    view.notifyToast(context.getString(R.string.setting_success));
                } else  if (Utils.isNotOnLine(status)) {
                    String message = String.format(context.getString(R.string.not_online), wearer.getWearerName());
                    view.notifyToast(message);
                }else{
                    // Any other status shows the message sent with it, unless that text is empty
                    // or the literal "null".
                    String message = intent.getStringExtra("msg");
                    if(message != null && !message.isEmpty() && !message.equals("null"))
                        view.notifyToast(message);
                }
            } else if (action.equals("com.teldalia.kt.alarmringquery") || action.equals("com.teldalia.kt.alarmringpush")) {
                view.notifyDismissDialog();
                try {
                    // Query and push replies reload rows only when the shared map holds a
                    // non-empty list for imei; otherwise the view keeps its rows, and any
                    // exception here is ignored.
                    if (imei != null && LoveSdk.getLoveSdk().alarmRingMap.get(imei) != null && LoveSdk.getLoveSdk().alarmRingMap.get(imei).size() > 0) {
                        alarmRings = LoveSdk.getLoveSdk().alarmRingMap.get(imei);
                        view.notifyAdapterDataChanged(alarmRings);
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    public void release() {
        // After this, context and view are null, so the presenter cannot be used again.
        context.unregisterReceiver(alarmReceiver);
        context = null;
        view = null;
    }
}
