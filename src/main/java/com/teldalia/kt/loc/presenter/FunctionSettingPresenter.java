/*
 * Drives the function-settings screen for the current wearer: it builds the setting rows from
 * capability checks on the wearer's imei, pushes stored parameters into the view, and sends the
 * auto-answer toggle over the socket. Replies come back as broadcasts to a receiver registered in
 * the constructor, which dismisses dialogs, shows toasts and reloads the parameters. The wearer
 * field is set only by buildGetMoreItems, so sendAutoAnswerSet, checkBleUpdate and reset replies
 * depend on it having run first. release unregisters the receiver and clears the context and view,
 * so nothing should run after it.
 */
package com.teldalia.kt.loc.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.teldalia.kt.action.BleUpdateCheckAction;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.GetMoreData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.inf.IFunctionSettingView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.network.NetTask;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FunctionSettingPresenter {

    private Context context;
    private String targetActivity;
    private IFunctionSettingView view;

    /**
     * Null until buildGetMoreItems copies LoveSdk's currentWearer into it.
     */
    private Wearer wearer;
    /**
     * The same list is cleared, refilled and returned by each build, so a caller keeping the
     * returned list sees it change on the next build.
     */
    private List<GetMoreData> getMoreItems = new ArrayList<GetMoreData>();
    /**
     * Replaced outright by loadWearerSets; starting empty means nothing is pushed to the view
     * before a first load succeeds.
     */
    private List<WearerPara> wearerParas = new ArrayList<WearerPara>();

    /**
     * The value the last auto-answer request asked for; kept as a field because the autoanswerset
     * reply handler stores this value in trackerData on success.
     */
    private int autoAnswerStatus = 0;

    public FunctionSettingPresenter(Context context, String targetActivity,IFunctionSettingView view) {
        this.context = context;
        this.targetActivity = targetActivity;
        this.view = view;
        registerActions();
    }

    public Wearer getWearer() {
        return wearer;
    }

    private void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.wearerparaquery");
        filter.addAction("com.teldalia.kt.wearerparapush");
        filter.addAction("com.teldalia.kt.wearerparaset");
        filter.addAction("com.teldalia.kt.operationsend");
        filter.addAction("com.teldalia.kt.reset");
        filter.addAction("com.teldalia.kt.locsmsset");
        filter.addAction("com.teldalia.kt.locsmspush");
        filter.addAction("com.teldalia.kt.trackerldpush");
        filter.addAction("com.teldalia.kt.autoanswerset");
        filter.addAction("com.teldalia.kt.autoanswerpush");
        filter.addAction("com.teldalia.kt.whitelistset"); // 白名单设置
        filter.addAction("com.teldalia.kt.whitelistpush"); // 白名单推送
        filter.addAction("com.teldalia.kt.wearerboundpush"); // 添加设备推送
        filter.addAction("com.teldalia.kt.autopowerpush"); // 自动开关机推送
        // From API 33 the flag overload is used, and RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering these actions.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void loadWearerSets() {
        // trackerData is read only when a wearer with an imei is known; otherwise the list already
        // held is pushed again.
        if (wearer != null && wearer.imei != null && LoveSdk.getLoveSdk().trackerData != null) {
            wearerParas = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
        }
        // Null and empty results are both skipped, so the adapter keeps its current data.
        if (wearerParas != null && wearerParas.size() > 0) {
            view.notifyAdapterSetData(wearerParas);
        }
    }

    public List<GetMoreData> buildGetMoreItems() {
        // Re-read on every build, so the rows follow whichever wearer is current now.
        wearer = LoveSdk.getLoveSdk().currentWearer;
        if (wearer != null && wearer.imei != null) {
            // Requests the tracker's work mode as a side effect of building; the reply is not
            // awaited. Which packet goes out depends on isTrackerSupportWeekRepeat.
            if (FunUtils.isTrackerSupportWeekRepeat(wearer.imei)) {
                SocketManager.addGetTrackerWorkModeHVPkg(wearer.imei);
            } else {
                SocketManager.addGetTrackerWorkModePkg(wearer.imei);
            }
        }
        if (wearer != null && wearer.imei != null) {
            // Cleared first so repeated builds don't stack duplicate rows; rows then appear in the
            // order they are added.
            getMoreItems.clear();
            if (!FunUtils.isX2(wearer.imei)) {

                if (FunUtils.isTrackerSupportAutoPower(wearer.imei)) {
                    getMoreItems.add(new GetMoreData(-1, R.string.getmore_timingstart, R.drawable.icon_more_autopower, R.drawable.jiantou));
                } else {
                    getMoreItems.add(new GetMoreData(-1, R.string.setting_sleeptime, R.drawable.icon_setting_shuimian, R.drawable.jiantou));
                }
            }

            // The silent row's label defaults to quiet time and switches to silence time when that
            // mode is supported; it is used only when anti-addiction is not supported.
            int txt_position_silent = R.string.setting_quiettime;// 静音
            if (FunUtils.isTrackerSupportSilenceMode(wearer.imei)) {
                txt_position_silent = R.string.setting_silencetime;
            }
            if (!FunUtils.isX2(wearer.imei)) {
                if (FunUtils.isTrackerSupportAntiAddiction(wearer.imei)) {
                    getMoreItems.add(new GetMoreData(-1, R.string.setting_antiaddiction, R.drawable.icon_setting_anti_addition, R.drawable.jiantou));
                } else {
                    getMoreItems.add(new GetMoreData(-1, txt_position_silent, R.drawable.icon_setting_jingyin, R.drawable.jiantou));
                }
            }
            if (FunUtils.isTrackerSupportAppStatusSet(wearer.imei)) {
                getMoreItems.add(new GetMoreData(-1, R.string.setting_mode, R.drawable.icon_setting_app_mode, R.drawable.jiantou));
            }

            // The connect-mode row needs the per-imei setting string to contain "sms" in any
            // letter case, e.g. "TCP_SMS" matches, and is left out of the foreign build.
            String connectValue = LoveSdk.getLoveSdk().settingStringMap.get(wearer.imei);
            if (null != connectValue && connectValue.toLowerCase().indexOf("sms") != -1) {
                if (!Utils.IS_FOREIGN_VERSION) {
                    getMoreItems.add(new GetMoreData(-1, R.string.setting_connectmode, R.drawable.icon_setting_connectmode, R.drawable.jiantou));
                }
            }

            if (FunUtils.isTrackerSupportRingModeSet(wearer.imei)) {
                getMoreItems.add(new GetMoreData(-1, R.string.setting_callreminder, R.drawable.icon_setting_callreminder, R.drawable.jiantou));
            }
            if (FunUtils.isTrackerSupportConnectWifi(wearer.imei)) {
                getMoreItems.add(new GetMoreData(-1, R.string.setting_wificonnection, R.drawable.icon_setting_wifi, R.drawable.jiantou));
            }
            if (FunUtils.isTrackerSupportTimeCalibration(wearer.imei)) {
                getMoreItems.add(new GetMoreData(-1, R.string.setting_watchtime, R.drawable.icon_setting_time_reset, R.drawable.jiantou));
            }
            if (FunUtils.isTrackerSupportThemeSet(wearer.imei)) {
                getMoreItems.add(new GetMoreData(-1, R.string.setting_theme, R.drawable.icon_setting_theme, R.drawable.jiantou));
            }
            if (!FunUtils.isX2(wearer.imei) && FunUtils.isTrackerSupportAutoAnswer(wearer.imei)) {
                // This row's trailing drawable is kaiguan_guan instead of the jiantou every other
                // row uses.
                getMoreItems.add(new GetMoreData(-1, R.string.setting_watchflip, R.drawable.icon_setting_watch_flip, R.drawable.kaiguan_guan));
            }
            if (FunUtils.isTrackerSupportAutoTurnOnOff(wearer.imei)) {
                getMoreItems.add(new GetMoreData(-1, R.string.getmore_timingstart, R.drawable.icon_more_autopower, R.drawable.jiantou));
            }
            if (FunUtils.isTrackerSupportWalkToDisable(wearer.imei)) {
                getMoreItems.add(new GetMoreData(-1, R.string.walk_disable, R.drawable.walktodisable, R.drawable.jiantou));
            }
            // Needs both the tracker capability and a phone BLE feature check, and is hidden in
            // the foreign build.
            if (FunUtils.isTrackerCanBleUpdate(wearer.imei) && Utils.isHasBleSystemFeatureNoDialog(context)) {
                if (!Utils.IS_FOREIGN_VERSION) {
                    getMoreItems.add(new GetMoreData(-1, R.string.setting_watchbluetooth, R.drawable.icon_setting_updata_ota, R.drawable.jiantou));
                }
            }
            // A single row covers either kind of reset support.
            if (FunUtils.isTrackerSupportReset(wearer.imei) || FunUtils.isTrackerSupportOSReset(wearer.imei)) {
                getMoreItems.add(new GetMoreData(-1, R.string.setting_watchset, R.drawable.icon_setting_reset_factory, R.drawable.jiantou));
            }
            return getMoreItems;
        } else {
            // With no wearer a new empty list is returned and getMoreItems keeps its previous
            // rows.
            return new ArrayList<GetMoreData>();
        }
    }

    /**
     * Maps a connect-mode code to a label: 0, 1 and 2 give the tcp, sms and sms+tcp strings; any
     * other code gives the empty string.
     */
    public String getConnectModeText(int state) {
        String str_connectmode = "";
        switch (state) {
            case 0:
                str_connectmode = context.getString(R.string.set_connectmode_tcp);
                break;
            case 1:
                str_connectmode = context.getString(R.string.set_connectmode_sms);
                break;
            case 2:
                str_connectmode = context.getString(R.string.set_connectmode_smstcp);
                break;
            default:
                break;
        }
        return str_connectmode;
    }

    /**
     * 0 to 3 map to vibrate only, sound only, sound plus vibrate and silence; any other code gives
     * the empty string.
     */
    public String getRingModeText(int state) {
        String str_ringmode = "";
        switch (state) {
            case 0:
                str_ringmode = context.getString(R.string.set_only_vibrate);
                break;
            case 1:
                str_ringmode = context.getString(R.string.set_only_sound);
                break;
            case 2:
                str_ringmode = context.getString(R.string.set_sound_vibrate);
                break;
            case 3:
                str_ringmode = context.getString(R.string.set_only_silence);
                break;
            default:
                break;
        }
        return str_ringmode;
    }

    public void sendAutoAnswerSet() {

        int autoAnswerSet = 0;
        // Flips the stored autoAnswer value: stored 0 sends status 2 with set value 3; stored 2
        // sends status 0 with set value 0. Any other stored value keeps the previous
        // autoAnswerStatus and sends set value 0.
        int status = LoveSdk.getLoveSdk().trackerData.getWearerParaValue(wearer.imei, "autoAnswer");

        if (status == 0) {
            autoAnswerStatus = 2;
            autoAnswerSet = 3;
        } else if (status == 2) {
            autoAnswerStatus = 0;
        }

        // Offline, nothing is sent and only a network-error toast appears; online, the waiting
        // dialog stays up until the autoanswerset reply dismisses it.
        if (SocketUtils.hasNetwork(context)) {
            view.notifyShowDialog(context.getString(R.string.tips_network_waiting));
            SocketManager.addTrackerAutoAnswerSetPkg(wearer.imei, autoAnswerStatus, autoAnswerSet);
            // Records an analytics event named "PTS" only when the request is actually sent.
            MobclickAgent.onEvent(context, "PTS");
        } else {
            view.notifyToast(context.getString(R.string.err_network));
        }
    }

    /**
     * Dispatches on the action; registered actions with no branch below, such as wearerparaset or
     * locsmspush, have no effect here.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.autoanswerset")) {
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                // Status "0" means success: the requested autoAnswerStatus is stored for the
                // current wearer, then the parameters reload so the toggle shows the new value.
                if ("0".equals(status)) {
                    LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(LoveSdk.getLoveSdk().getCurrentWearer().imei, "autoAnswer", String.valueOf(autoAnswerStatus), -1);
                    if (TextUtils.isEmpty(msg)) {
                        context.getString(R.string.setting_success);
                    }
                    view.notifyToast(context.getString(R.string.setting_success));
                    loadWearerSets();
                } else if (Utils.isNotOnLine(status)) {
                    if (ActivityTaskUtil.isTopActivity(context, targetActivity)) {
                        String toast = String.format(context.getString(R.string.not_online), LoveSdk.getLoveSdk().getCurrentWearer().getWearerName());
                        view.notifyToast(toast);
                    }
                } else if (ActivityTaskUtil.isTopActivity(context, targetActivity)) {
                    if (!TextUtils.isEmpty(msg)) {
                        view.notifyToast(msg);
                    }
                }
                // Runs after every autoanswerset reply, whatever its status.
                view.notifyDataSetChanged();
            } else if (action.equals("com.teldalia.kt.autoanswerpush")) {
                loadWearerSets();
            } else if (action.equals("com.teldalia.kt.whitelistpush")) {
                loadWearerSets();
            } else if (action.equals("com.teldalia.kt.operationsend")) {
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                }
                // A non-empty msg is shown for any status, but only while the screen is on top.
                if (ActivityTaskUtil.isTopActivity(context, targetActivity)) {
                    String msg = intent.getStringExtra("msg");
                    if (null != msg && !msg.isEmpty()) {
                        view.notifyToast(msg);
                    }
                }
            } else if (action.equals("com.teldalia.kt.reset")) {
                String status = intent.getStringExtra("status");
                // On success the wearer's local data is reset via resetWearerData only while the
                // screen is on top; the success toast and a non-empty msg can both appear.
                if ("0".equals(status)) {
                    if (ActivityTaskUtil.isTopActivity(context, targetActivity)) {
                        view.notifyToast(context.getString(R.string.setting_success));
                        LoveSdk.getLoveSdk().resetWearerData(wearer.imei);
                    }
                }
                if (ActivityTaskUtil.isTopActivity(context, targetActivity)) {
                    String msg = intent.getStringExtra("msg");
                    if (null != msg && !msg.isEmpty()) {
                        view.notifyToast(msg);
                    }
                }
            } else if (action.equals("com.teldalia.kt.wearerparaquery")) {
                // Query replies dismiss the dialog whatever their status and reload parameters
                // only on "0".
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                    loadWearerSets();
                }
                if (ActivityTaskUtil.isTopActivity(context, targetActivity)) {
                    String msg = intent.getStringExtra("msg");
                    if (null != msg && !msg.isEmpty()) {
                        view.notifyToast(msg);
                    }
                }
            } else if (action.equals("com.teldalia.kt.wearerparapush")) {
                // An unrequested parameter push dismisses any dialog and reloads.
                view.notifyDismissDialog();
                loadWearerSets();
            }
        }
    };

    public void checkBleUpdate(Activity activity, NetTask.IHttpHandler handler) {
        try {
            int oemVerCode = 0;
            if (null != wearer && null != wearer.imei) {
                String imei = wearer.imei;
                String model = LoveSdk.getLoveSdk().deviceModelMap.get(imei);
                String setting = LoveSdk.getLoveSdk().settingStringMap.get(imei);
                String extra = LoveSdk.getLoveSdk().extraStringMap.get(imei);
                // version code follows "sv" in the setting string, up to the next "_"
                String sOemVerCode = setting.substring(setting.lastIndexOf("sv"));
                // For example "a_sv12_b" gives "sv12_b" after lastIndexOf, "sv12" after split, and
                // 12 once the two-letter prefix is dropped.
                String[] arrCode = sOemVerCode.split("_");
                if (arrCode.length > 0) {
                    oemVerCode = Integer.valueOf(arrCode[0].substring(2));
                }
                // The check request goes out only when model and extra are both non-empty and the
                // parsed code is positive; every other case shows the no-update toast.
                if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(extra) && oemVerCode > 0) {
                    new BleUpdateCheckAction(activity, handler, model, String.valueOf(oemVerCode), extra).sendMessage(false, context.getString(R.string.tips_network_waiting));
                    view.notifyToast(context.getString(R.string.check_ble_update));
                } else {
                    view.notifyToast(context.getString(R.string.no_ble_update));
                }
            } else {
                view.notifyToast(context.getString(R.string.no_ble_update));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Undoes the registration made in the constructor; context and view are null afterwards, so no
     * method may run after this.
     */
    public void release() {
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }

}
