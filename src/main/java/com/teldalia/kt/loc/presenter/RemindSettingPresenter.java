/*
 * Lists the reminder settings the current wearer supports and reacts to wearer-parameter
 * broadcasts. The constructor registers paraReceiver, so destroy must be called to unregister it.
 * loadSettingItems reads the current wearer from the SDK and queues a work-mode query through
 * SocketManager. It then adds alarm, fall-off, collision and post-remind entries as each
 * capability check allows. onItemClick maps a clicked title back to a navigation call. When a
 * parameter-query broadcast reports status "0", loadWearerSets passes the stored parameters for
 * the wearer to the view.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.GetMoreData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.inf.IRemindSettingView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RemindSettingPresenter {
    private Context context;
    /**
     * Compared against the top activity so broadcast messages are toasted only while this screen
     * is in front.
     */
    private String activityClassName;
    private IRemindSettingView view;
    private List<GetMoreData> settingItems = new ArrayList<>();
    // 当前手表信息
    private Wearer currentWearer;
    // 手表参数信息
    private List<WearerPara> wearerParas = new ArrayList<>();


    public RemindSettingPresenter(Context context, String activityClassName, IRemindSettingView view){
        this.context = context;
        this.activityClassName = activityClassName;
        this.view = view;

        registerReceivers();
    }

    /**
     * Registered on the constructor's context; destroy unregisters from the same context, so that
     * field must not be replaced in between.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.wearerparaquery");//手表参数（设备状态）
        filter.addAction("com.teldalia.kt.wearerparapush");//手表参数状态推送
        filter.addAction("com.teldalia.kt.wearerparaset");//手表参数设置回应
        filter.addAction("com.teldalia.kt.operationsend"); //手表重启、关机、恢复出厂设置
        filter.addAction("com.teldalia.kt.reset");
        filter.addAction("com.teldalia.kt.locsmsset");//定位开关机详情
        filter.addAction("com.teldalia.kt.locsmspush");//定位开关机推送
        filter.addAction("com.teldalia.kt.trackerldpush");
        filter.addAction("com.teldalia.kt.autoanswerset");//定时接听手表回应
        filter.addAction("com.teldalia.kt.autoanswerpush");//定时接听手表推送
        filter.addAction("com.teldalia.kt.whitelistset");//白名单手表回应
        filter.addAction("com.teldalia.kt.whitelistpush");//更新白名单推送
        filter.addAction("com.teldalia.kt.wearerboundpush");//手表绑定接口
        filter.addAction("com.teldalia.kt.autopowerpush");
        context.registerReceiver(paraReceiver, filter);
    }

    /**
     * Depends on currentWearer set by loadSettingItems; before that, wearerParas keeps its initial
     * empty list and the view is not updated. A null or empty result also leaves the view
     * untouched.
     */
    public void loadWearerSets(){
        //获取手表设置
        if(currentWearer != null && currentWearer.imei !=null)
            wearerParas = LoveSdk.getLoveSdk().trackerData.getWearerSets(currentWearer.imei);

        if(wearerParas != null && wearerParas.size() > 0)
            view.notifyAdapterDateChanged(wearerParas);
    }


    public void loadSettingItems(){
        // Read again on every call, so a wearer switch in the SDK is picked up.
        currentWearer = LoveSdk.getLoveSdk().currentWearer;
        if (currentWearer != null && currentWearer.imei != null) {
            // Wearers that support weekly repeat get the HV variant of the work-mode query.
            if (FunUtils.isTrackerSupportWeekRepeat(currentWearer.imei)) {
                SocketManager.addGetTrackerWorkModeHVPkg(currentWearer.imei);
            } else {
                SocketManager.addGetTrackerWorkModePkg(currentWearer.imei);
            }
        }

        if (currentWearer != null && currentWearer.imei != null) {

            // Cleared first so repeated calls do not duplicate entries; the order of the adds
            // below is the order shown. Collision also requires that Utils.IS_FOREIGN_VERSION is
            // false.
            settingItems.clear();
            if (FunUtils.isTrackerSupportAlarm(currentWearer.imei))
                settingItems.add(new GetMoreData(-1, R.string.set_alarm_title,
                        R.drawable.icon_setting_alarm, R.drawable.jiantou));

            if (FunUtils.isTrackerSupportOffAlarm(currentWearer.imei))
                settingItems.add(new GetMoreData(-1, R.string.setting_lose,
                        R.drawable.falloff, R.drawable.jiantou));

            if (FunUtils.isTrackerSupportCrashAlarm(currentWearer.imei) && !Utils.IS_FOREIGN_VERSION)
                settingItems.add(new GetMoreData(-1, R.string.function_collision,
                        R.drawable.collisiondetection, R.drawable.jiantou));

            if (FunUtils.isTrackerSupportPostRemind(currentWearer.imei))
                settingItems.add(new GetMoreData(-1, R.string.post_remind,
                        R.drawable.posetoremind, R.drawable.jiantou));

            view.notifyCreateAdapter(settingItems);
        }
    }

    /**
     * Matches the shown title against the same string resources used in loadSettingItems; a title
     * that matches none of them does nothing.
     */
    public void onItemClick(String name){
        if (name.equals(context.getString(R.string.set_alarm_title))) {
            view.notifyGo2SettingAlarmRingActivity();
        } else if (name.equals(context.getString(R.string.function_collision))) {
            view.notifyGo2SettingCrashActivity();
        } else if (name.equals(context.getString(R.string.setting_lose))) {
            view.notifyGo2SettingFallOffSwitchActivity();
        } else if (name.equals(context.getString(R.string.post_remind))) {
            view.notifyGo2PostRemindActivity();
        }
    }

    /**
     * Must run exactly once: unregistering an unregistered receiver throws
     * IllegalArgumentException, and context is null after the first call.
     */
    public void destroy(){
        context.unregisterReceiver(paraReceiver);
        context = null;
        view = null;

    }

    /**
     * The field initializer runs before the constructor body, so paraReceiver already exists when
     * the constructor registers it.
     */
    BroadcastReceiver paraReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            // Of the registered actions, only the parameter query is handled. It always dismisses
            // the view's dialog, reloads settings when status is "0", and shows any non-empty msg
            // when this screen is on top.
            if (intent.getAction().equals("com.teldalia.kt.wearerparaquery")) {
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                    loadWearerSets();
                }

                // Uses the receiver's own context parameter, which shadows the presenter's field.
                if(ActivityTaskUtil.isTopActivity(context, activityClassName)){
                    String msg = intent.getStringExtra("msg");
                    if(msg != null && msg != ""){
                        view.notifyToast(msg);
                    }
                }
            }
        };
    };
}
