/*
 * Lets the user pick a quick-setting template for the current wearer and send it to the server.
 * loadSettings takes a clone of the wearer's X2SettingData from LoveSdk's x2SettingMap, or builds
 * a new one for the wearer's imei. submitSettings shows a progress dialog and queues the data on
 * SocketManager. The receiver registered in the constructor handles the
 * "com.teldalia.kt.x2settingset" reply. On status "0" it puts the working copy into the map and
 * refreshes the selection. Toasts appear only while topActivityName is the top activity, and
 * release must be called to unregister the receiver.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.X2SettingData;
import com.teldalia.kt.loc.inf.IFastTemplateView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.Utils;

/**
 * 快捷设置presenter
 */
public class FastTemplatePresenter {

    /** 学期模式*/
    public static final int SEMESTER_TEMPLATE = 1;
    /** 假期模式*/
    public static final int VOCATION_TEMPLATE = 2;
    /** 失学儿童*/
    public static final int DIFFICULTY_TEMPLATE = 3;
    /** 听话孩子*/
    public static final int GOOD_CHILD_TEMPLATE = 4;
    /** 野孩子*/
    public static final int WILD_CHILD_TEMPLATE = 5;

    private Context context;
    /**
     * Compared with the foreground activity so replies only toast while this screen is showing.
     */
    private String topActivityName;
    private IFastTemplateView view;

    private Wearer wearer;
    /**
     * Working copy; the shared map receives it only after a successful reply.
     */
    private X2SettingData settingData;

    public FastTemplatePresenter(Context context, String topActivityName, IFastTemplateView view){
        this.context = context;
        this.topActivityName = topActivityName;
        this.view = view;
        registerSettingReceiver();
    }

    /**
     * 注册监听服务器响应广播
     */
    private void registerSettingReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.x2settingset");
        context.registerReceiver(settingReceiver, filter);
    }

    public void loadSettings(){
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if(wearer != null) {
            try {
                // A wearer with no map entry makes this throw; the exception is caught so the
                // fallback below can create a fresh object.
                settingData = (X2SettingData) LoveSdk.getLoveSdk().x2SettingMap.get(wearer.imei).clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (settingData == null) {
                settingData = new X2SettingData();
                settingData.imei = wearer.imei;
            }
        }
    }

    /**
     * Types 1 to 4 select their matching constant; any other value selects WILD_CHILD_TEMPLATE,
     * e.g. 0 or 7.
     */
    public void updateTemplateSelection(){
        if(settingData.template_type == 1){
            view.updateSelectTemplate(SEMESTER_TEMPLATE);
        }else if(settingData.template_type == 2){
            view.updateSelectTemplate(VOCATION_TEMPLATE);
        }else if(settingData.template_type == 3){
            view.updateSelectTemplate(DIFFICULTY_TEMPLATE);
        }else if(settingData.template_type == 4){
            view.updateSelectTemplate(GOOD_CHILD_TEMPLATE);
        }else{
            view.updateSelectTemplate(WILD_CHILD_TEMPLATE);
        }
    }

    public void submitSettings(){
        settingData.template_type = 0;
        view.notifyShowDialog(context.getString(R.string.setting));
        // The dialog stays up until the receiver gets the reply broadcast.
        SocketManager.addX2SettingSetPkg(settingData.getJSONData());
    }

    /**
     * 重新赋值
     */
    public void reloadSettings(){
        try {
            // Replaces the working copy with a new clone of the map entry; needs wearer, which
            // loadSettings sets.
            settingData = (X2SettingData) LoveSdk.getLoveSdk().x2SettingMap.get(wearer.imei).clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateTemplateSelection();
    }

    /**
     * 监听广播接收响应
     */
    BroadcastReceiver settingReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.teldalia.kt.x2settingset")) {
                // The dialog is closed for every reply, whatever its status.
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                // Status "0" is success; an empty server message falls back to the setting_success
                // text.
                if ("0".equals(status)) {
                    if (TextUtils.isEmpty(msg)) {
                        msg = context.getString(R.string.setting_success);
                    }
                    if (ActivityTaskUtil.isTopActivity(context, topActivityName)) {
                        view.notifyToast(msg);
                    }
                    // The map now holds this same working-copy object.
                    LoveSdk.getLoveSdk().x2SettingMap.put(wearer.imei, settingData);
                    updateTemplateSelection();
                }else if(Utils.isNotOnLine(status)){
                    if(LoveSdk.getLoveSdk().currentWearer != null){
                        msg = String.format(context.getString(R.string.not_online), LoveSdk.getLoveSdk().currentWearer.getWearerName());
                    }
                    if (ActivityTaskUtil.isTopActivity(context, topActivityName)) {
                        view.notifyToast(msg);
                    }
                } else {
                    // Any other status toasts the server message only when it is non-empty.
                    String stateStr = intent.getStringExtra("msg");
                    if (!TextUtils.isEmpty(stateStr) && ActivityTaskUtil.isTopActivity(context, topActivityName)) {
                        view.notifyToast(stateStr);
                    }
                }
            }
        }
    };

    public void release(){
        // Unregistering needs the context, so it is done before the context is cleared.
        context.unregisterReceiver(settingReceiver);
        context = null;
        view = null;
    }

}
