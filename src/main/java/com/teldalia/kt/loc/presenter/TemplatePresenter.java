/*
 * Applies one of four preset setting templates to the current wearer over the socket and reports
 * the device's answers to an ITemplateView. applyTemplate() writes the template's values into a
 * copy of the wearer's cached X2SettingData and sends the white list first. Each step's success
 * broadcast triggers the next: white list, then quiet times when the template changes them, then
 * the full settings. Only a successful x2settingset answer stores the edited settings in
 * x2SettingMap and sends the view back with the template type. sendTemplateRequest() is a separate
 * path whose x2templateset answer only gives a toast. loadSettings() must run before
 * applyTemplate(), and release() unregisters the receiver added in the constructor.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.QuietTime;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.data.X2SettingData;
import com.teldalia.kt.loc.inf.ITemplateView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TemplatePresenter {
    private Context context;
    private ITemplateView view;
    private String imei;
    /**
     * Read from the intent's "type" extra; 1 to 4 pick a template in applyTemplate() and
     * sendSettings(), and any other value keeps the settings unchanged.
     */
    private int templateType;
    private Wearer wearer;
    /**
     * Quiet times sent in the current step; stored in quietTimeMap only when the device accepts
     * them.
     */
    private List<QuietTime> quietTimes = new ArrayList<>();
    /**
     * Sent in the white-list step and written to the tracker's "whiteList" parameter on success;
     * it starts at 0.
     */
    private int whiteListStatus = 0;
    /**
     * Working copy of the wearer's settings, edited by applyTemplate() and sent as JSON in the
     * last step.
     */
    private X2SettingData settingData;


    public TemplatePresenter(Context context, String imei,ITemplateView view) {
        this.context = context;
        this.imei=imei;
        this.view=view;
        registerSettingReceiver();
    }


    /**
     * Starts from a clone of the cached settings so the cached entry changes only when the device
     * accepts the new ones.
     */
    public void loadSettings(Intent intent){
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (wearer != null) {
            try {
                // If no entry is cached for this imei the call throws, the exception is printed,
                // and settingData stays null.
                settingData = (X2SettingData) LoveSdk.getLoveSdk().x2SettingMap.get(wearer.imei).clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Without a cached entry, fresh default settings for this wearer's imei are used.
        if (settingData == null) {
            settingData = new X2SettingData();
            settingData.imei = wearer.imei;
        }
        // A missing "type" extra gives 0, which matches no template.
        templateType = intent.getIntExtra("type", 0);
    }



    private void registerSettingReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teldalia.kt.x2templateset");
        // Applying a template answers step by step: white list, quiet times, then the settings.
        intentFilter.addAction("com.teldalia.kt.whitelistset");
        intentFilter.addAction("com.teldalia.kt.quiettimeset");
        intentFilter.addAction("com.teldalia.kt.x2settingset");
        context.registerReceiver(settingReceiver, intentFilter);
    }

    /**
     * Every answer shares this receiver, and the action picks the branch; a "status" of "0" means
     * success in each branch.
     */
    BroadcastReceiver settingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.x2settingset")) {
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                String m = "";
                // On success an empty "msg" falls back to the generic success string, otherwise
                // the device's message is shown.
                if ("0".equals(status)) {
                    if (TextUtils.isEmpty(msg)) {
                        m = context.getString(R.string.setting_success);
                    } else {
                        m = msg;
                    }
                    view.notifyToast(m);
                    // The edited copy replaces the cached settings only now that the device has
                    // accepted them.
                    LoveSdk.getLoveSdk().x2SettingMap.put(wearer.imei, settingData);
                    // Last step of applying a template, so the view is sent back with the template
                    // type.
                    returnToCaller();
                } else {
                    // For an offline device the message names the current wearer when one is set;
                    // any other error shows the device's message only when it is not empty.
                    if (Utils.isNotOnLine(status)) {
                        m = context.getString(R.string.not_online);
                        if (LoveSdk.getLoveSdk().currentWearer != null) {
                            m = String.format(context.getString(R.string.not_online), LoveSdk.getLoveSdk().currentWearer.getWearerName());
                        }
                        view.notifyToast(m);
                    } else {
                        msg = intent.getStringExtra("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            view.notifyToast(msg);
                        }
                    }
                }
            } else if (action.equals("com.teldalia.kt.x2templateset")) {
                // Answer to sendTemplateRequest(); it only toasts success or failure and changes
                // no cached data.
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                String m = "";
                if ("0".equals(status)) {
                    if (TextUtils.isEmpty(msg)) {
                        m = context.getString(R.string.setting_success);
                    } else {
                        m = msg;
                    }
                    view.notifyToast(m);
                } else {
                    if (Utils.isNotOnLine(status)) {
                        m = context.getString(R.string.not_online);
                        if (LoveSdk.getLoveSdk().currentWearer != null) {
                            m = String.format(context.getString(R.string.not_online), LoveSdk.getLoveSdk().currentWearer.getWearerName());
                        }
                        view.notifyToast(m);
                    } else {
                        msg = intent.getStringExtra("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            view.notifyToast(msg);
                        }
                    }
                }
            } else if (action.equals("com.teldalia.kt.quiettimeset")) {
                // Quiet-time step: on success the quiet times are cached and the full settings are
                // sent as the last step.
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                if ("0".equals(status)) {
                    LoveSdk.getLoveSdk().quietTimeMap.put(wearer.imei, quietTimes);
                    // Sends the settings already edited by applyTemplate(), whose answer arrives
                    // in the x2settingset branch.
                    SocketManager.addX2SettingSetPkg(settingData.getJSONData());
                } else {
                    if (Utils.isNotOnLine(status)) {
                        view.notifyDismissDialog();
                        String m = String.format(context.getString(R.string.not_online), wearer.getWearerName());
                        view.notifyToast(m);
                    } else {
                        view.notifyDismissDialog();
                        if (!TextUtils.isEmpty(msg)) {
                            view.notifyToast(msg);
                        }
                    }
                }
            } else if (action.equals("com.teldalia.kt.whitelistset")) {
                // White-list step, the first answer after applyTemplate().
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                if ("0".equals(status)) {
                    // Updates the tracker's "whiteList" parameter for this imei if it exists,
                    // otherwise adds a new WearerPara with -1 as its last argument.
                    if (LoveSdk.getLoveSdk().trackerData.isWearerSetExist(LoveSdk.getLoveSdk().getCurrentWearer().imei, "whiteList")) {
                        LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(LoveSdk.getLoveSdk().getCurrentWearer().imei, "whiteList", String.valueOf(whiteListStatus), -1);
                    } else {
                        LoveSdk.getLoveSdk().trackerData.mWearerSets.add(new WearerPara(LoveSdk.getLoveSdk().getCurrentWearer().imei, "whiteList", String.valueOf(whiteListStatus), -1));
                    }
                    // Moves on to the quiet-time or settings step.
                    sendSettings();
                } else {
                    if (Utils.isNotOnLine(status)) {
                        view.notifyDismissDialog();
                        // Errors in this step are toasted only when
                        // ActivityTaskUtil.isTopActivity(context, imei) returns true; the dialog
                        // is dismissed either way.
                        if (ActivityTaskUtil.isTopActivity(context, imei)) {
                            String m = String.format(context.getString(R.string.not_online), LoveSdk.getLoveSdk().getCurrentWearer().getWearerName());
                            view.notifyToast(m);
                        }
                    } else {
                        view.notifyDismissDialog();
                        if (ActivityTaskUtil.isTopActivity(context, imei)) {
                            if (!TextUtils.isEmpty(msg)) {
                                view.notifyToast(msg);
                            }
                        }
                    }
                }
            }
        }
    };


    /**
     * Hands the template type back so the view can finish and report which template was applied.
     */
    private void returnToCaller() {
        view.notifyToBack(templateType);
    }

    /**
     * Does nothing until loadSettings() has set settingData; the later steps are started by the
     * receiver.
     */
    public void applyTemplate(){
        if (settingData!=null) {
            // Intent type 4 stores template_type 1, type 3 stores 2, type 1 stores 3 and type 2
            // stores 4, so the two numbers differ for each template.
            if (templateType == 4) {
                settingData.enabled_down_app = 0;
                settingData.enabled_duration_app = 0;
                settingData.enabled_duration_phone = 0;
                settingData.enabled_on_off = 0;
                settingData.enabled_walk = 1;
                settingData.enabled_dis_warn = 1;
                settingData.enabled_sit_posture = 1;
                settingData.template_type = 1;
                settingData.phone_call_time = -1;
            } else if (templateType == 3) {
                settingData.enabled_down_app = 1;
                settingData.enabled_duration_app = 1;
                settingData.enabled_duration_phone = 1;
                // Templates 3 and 1 write the same values here, 3600 and 2400 (60 * 60 and 40 *
                // 60), differing only in template_type; template 2 writes 7200 and 1800 with an
                // off time of "2300".
                settingData.phone_once_time = 60 * 60;
                settingData.phone_rest_time = 40 * 60;
                settingData.enabled_on_off = 1;
                settingData.phone_on_time = "0700";
                settingData.phone_off_time = "2200";
                settingData.enabled_walk = 1;
                settingData.enabled_dis_warn = 1;
                settingData.enabled_sit_posture = 1;
                settingData.template_type = 2;
                settingData.phone_call_time = -1;
            } else if (templateType == 1) {
                settingData.enabled_down_app = 1;
                settingData.enabled_duration_app = 1;
                settingData.enabled_duration_phone = 1;
                settingData.phone_once_time = 60 * 60;
                settingData.phone_rest_time = 40 * 60;
                settingData.enabled_on_off = 1;
                settingData.phone_on_time = "0700";
                settingData.phone_off_time = "2200";
                settingData.enabled_walk = 1;
                settingData.enabled_dis_warn = 1;
                settingData.enabled_sit_posture = 1;
                settingData.template_type = 3;
                settingData.phone_call_time = -1;
            } else if (templateType == 2) {
                settingData.enabled_down_app = 0;
                settingData.enabled_duration_app = 0;
                settingData.enabled_duration_phone = 1;
                settingData.phone_once_time = 120 * 60;
                settingData.phone_rest_time = 30 * 60;
                settingData.enabled_on_off = 1;
                settingData.phone_on_time = "0700";
                settingData.phone_off_time = "2300";
                settingData.enabled_walk = 1;
                settingData.enabled_dis_warn = 1;
                settingData.enabled_sit_posture = 1;
                settingData.template_type = 4;
                settingData.phone_call_time = -1;
            }

            view.notifyShowDialog(context.getString(R.string.setting));
            // The chain begins with the white list, and its answer calls sendSettings().
            SocketManager.addTrackerWhiteListSetPkg(wearer.imei, whiteListStatus);
        }
    }

    /**
     * Sends only the imei and type as JSON; the loading dialog is shown only while a view is
     * attached, and any exception is ignored.
     */
    public void sendTemplateRequest(int templateType) {
        try {
            JSONObject tObject = new JSONObject();
            tObject.put("imei", LoveSdk.getLoveSdk().getCurrentWearer().imei);
            tObject.put("templateType", templateType);
            SocketManager.addX2TemplateSetReq(tObject.toString());
            if (view != null) {
                view.notifyShowDialog("");
            }
        } catch (Exception e) {
        }
    }


    /**
     * Chooses the quiet-time step for templates 1, 2 and 4, and goes straight to the settings for
     * any other type.
     */
    private void sendSettings() {
        if (wearer != null) {
            if (templateType == 1) {
                quietTimes.clear();
                // Template 1 replaces the quiet times with two enabled periods, 0800 to 1200 and
                // 1400 to 1700, each with the pattern "1111100".
                quietTimes.add(new QuietTime(0, 1, "0800", "1200", "1111100"));
                quietTimes.add(new QuietTime(1, 1, "1400", "1700", "1111100"));
                SocketManager.addForbinTimeSetPkg(wearer.imei, quietTimes);
            } else if (templateType == 2 || templateType == 4) {
                // Disable any existing quiet times before sending the settings
                if (LoveSdk.getLoveSdk().quietTimeMap.get(wearer.imei) != null && LoveSdk.getLoveSdk().quietTimeMap.get(wearer.imei).size() > 0) {
                    // Templates 2 and 4 send the cached quiet times with each one disabled; this
                    // list is the cached one, so it is changed in place before the device answers.
                    quietTimes = LoveSdk.getLoveSdk().quietTimeMap.get(wearer.imei);
                    for (QuietTime quietTime : quietTimes) {
                        quietTime.enabled = false;
                    }
                    SocketManager.addForbinTimeSetPkg(wearer.imei, quietTimes);
                } else {
                    // With no cached quiet times there is nothing to disable, so the settings are
                    // sent at once.
                    SocketManager.addX2SettingSetPkg(settingData.getJSONData());
                }
            } else {
                SocketManager.addX2SettingSetPkg(settingData.getJSONData());
            }
        }
    }

    public int getTemplateType(){
        return templateType;
    }

    /**
     * Must be called once, because the receiver was registered in the constructor and
     * unregistering it twice throws.
     */
    public void release(){
        context.unregisterReceiver(settingReceiver);
        context=null;
        view=null;
    }



}
