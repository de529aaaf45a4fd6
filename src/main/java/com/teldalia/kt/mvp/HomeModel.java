/*
 * Works out which functions each wearer supports and hands the matching title and icon resource
 * lists to an IHomeModel view. updateWearers reads the wearers from the LoveSdk singleton, filters
 * the 22 paired title and icon ids through capability checks into per-IMEI lists, and shows the
 * current wearer; without a socket connection or wearers it shows a placeholder and the 12 default
 * functions. selectWearer changes LoveSdk's current wearer, queues supported socket requests and
 * shows the lists cached under the given IMEI, so those lists exist only after updateWearers.
 * detach nulls context and view, so the methods that use them must not run afterwards.
 */
package com.teldalia.kt.mvp;

import android.content.Context;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.FunUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HomeModel {
    private Context context;
    private IHomeModel view;
    /**
     * Per-IMEI lists of title string ids, rebuilt on each connected updateWearers; each position
     * pairs with the same position in functionIconsByImei.
     */
    private HashMap<String, List<Integer>> functionTitlesByImei = new HashMap<>();
    private HashMap<String, List<Integer>> functionIconsByImei = new HashMap<>();
    /**
     * One wearer-model icon per wearer, in the order getWearers() returns them.
     */
    private ArrayList<Integer> wearerIcons = new ArrayList<>();
    private List<Integer> defaultTitles = new ArrayList<>();
    private List<Integer> defaultIcons = new ArrayList<>();
    /**
     * Index last accepted by selectWearer; out-of-range indexes leave it unchanged.
     */
    private int selectedIndex;

    /**
     * All 22 functions in display order; entry i pairs with entry i of functionIconIds, so both
     * arrays must be edited together and keep equal lengths.
     */
    private int[] functionTitleIds = {
            R.string.function_loc, R.string.function_call, R.string.function_monitor,
            R.string.function_pic_rec, R.string.function_hci, R.string.setting_bluetooth,
            R.string.video_chat, R.string.set_familynum_ctts, R.string.function_record,
            R.string.function_app_manager, R.string.function_time_manager, R.string.function_usagerecord,
            R.string.setting_area, R.string.locationalert_title, R.string.setting_positionto,
            R.string.getmore_story, R.string.getmore_step, R.string.getmore_history,
            R.string.function_game, R.string.function_collision, R.string.setting_lose,
            R.string.function_more};

    private int[] functionIconIds = {
            R.drawable.btn_fun_loc_selector, R.drawable.btn_fun_call_selector, R.drawable.btn_fun_monitor_selector,
            R.drawable.btn_fun_pic_rec_selector, R.drawable.btn_fun_hci_selector, R.drawable.btn_fun_ble_selector,
            R.drawable.btn_fun_videochat_selector, R.drawable.btn_fun_ctts_selector, R.drawable.btn_fun_record_selector,
            R.drawable.btn_fun_app_selector, R.drawable.btn_fun_time_selector, R.drawable.btn_fun_ur_selector,
            R.drawable.btn_fun_railings_selector, R.drawable.btn_fun_locationalert_selector, R.drawable.btn_fun_arrival_colse_selector,
            R.drawable.btn_story_selector, R.drawable.btn_fun_sport_selector, R.drawable.btn_fun_history_selector,
            R.drawable.btn_fun_game_selector, R.drawable.btn_fun_collision_selector, R.drawable.btn_fun_drop_selector,
            R.drawable.btn_fun_more_selector};
    // if nodeviceselected
    private int[] defaultTitleIds = {
            R.string.function_loc, R.string.function_call, R.string.function_monitor,
            R.string.function_pic_rec, R.string.video_chat, R.string.set_familynum_ctts,
            R.string.function_record, R.string.setting_area, R.string.locationalert_title,
            R.string.getmore_story, R.string.getmore_step, R.string.function_more
    };
    /**
     * Paired by position with defaultTitleIds; loadDefaultFunctions reads it using that array's
     * length, so it must hold at least 12 entries.
     */
    private int[] defaultIconIds = {
            R.drawable.btn_fun_loc_selector, R.drawable.btn_fun_call_selector, R.drawable.btn_fun_monitor_selector,
            R.drawable.btn_fun_pic_rec_selector, R.drawable.btn_fun_videochat_selector, R.drawable.btn_fun_ctts_selector,
            R.drawable.btn_fun_record_selector, R.drawable.btn_fun_railings_selector, R.drawable.btn_fun_locationalert_selector,
            R.drawable.btn_story_selector,R.drawable.btn_fun_sport_selector, R.drawable.btn_fun_more_selector
    };

    public HomeModel(Context context, IHomeModel view){
        this.context = context;
        this.view = view;
    }

    public void detach(){
        this.context = null;
        this.view = null;
    }

    public void updateWearers(){
        // Real lists are built only when all four conditions hold: socket connected, tracker data
        // present, and a wearer list that is non-null and non-empty. Otherwise the cached per-IMEI
        // maps are left as they were.
        if(SocketManager.isConnected.get() && LoveSdk.getLoveSdk().trackerData != null && LoveSdk.getLoveSdk().getWearers() != null && LoveSdk.getLoveSdk().getWearers().size() > 0) {
            // Clearing first means a wearer that has left the list loses its entry instead of
            // keeping stale lists.
            functionTitlesByImei.clear();
            functionIconsByImei.clear();
            wearerIcons.clear();
            List<Wearer> wearers = new ArrayList<>();
            Wearer wearer;
            Iterator<Wearer> it = LoveSdk.getLoveSdk().getWearers().iterator();
            while (it.hasNext()) {
                wearer = it.next();
                // Each wearer's lists are stored under its IMEI, so when two wearers share an IMEI
                // only the later one's lists remain.
                buildFunctionsForWearer(wearer);
                // The model checks run in this order and the first match picks the icon, so an
                // IMEI matching several checks gets the earliest; KT04SE and KT04 share one icon,
                // and anything unmatched gets btn_wear3_selector.
                if (FunUtils.isB200(wearer.imei)) {
                    wearerIcons.add(R.drawable.btn_wearb200_selector);
                } else if (FunUtils.isV118(wearer.imei)) {
                    wearerIcons.add(R.drawable.btn_wearv118_selector);
                } else if (FunUtils.isX2(wearer.imei)) {
                    wearerIcons.add(R.drawable.btn_phonex2_selector);
                } else if (FunUtils.isT1601(wearer.imei)) {
                    wearerIcons.add(R.drawable.btn_wear1601_selector);
                } else if (FunUtils.isT1506(wearer.imei)) {
                    wearerIcons.add(R.drawable.btn_wear1506_selector);
                } else if (FunUtils.isKT04SE(wearer.imei)) {
                    wearerIcons.add(R.drawable.btn_wear4_selector);
                } else if (FunUtils.isKT04(wearer.imei)) {
                    wearerIcons.add(R.drawable.btn_wear4_selector);
                } else {
                    wearerIcons.add(R.drawable.btn_wear3_selector);
                }
            }

            // Device info and history are shown only when LoveSdk has a current wearer;
            // updateHeadImage below shows device info again either way.
            if (LoveSdk.getLoveSdk().getCurrentWearer() != null) {
                view.showDeviceInfo(LoveSdk.getLoveSdk().getCurrentWearer().getWearerName(), LoveSdk.getLoveSdk().deviceModelMap.get(LoveSdk.getLoveSdk().getCurrentWearer().imei).toLowerCase());
                view.showHistory(functionTitlesByImei.get(LoveSdk.getLoveSdk().currentWearer.imei), functionIconsByImei.get(LoveSdk.getLoveSdk().currentWearer.imei));
            }
        } else {
            // Placeholder text for the no-device case, paired with the default function set.
            view.showDeviceInfo(context.getString(R.string.tracker_text), "设备型号");
            loadDefaultFunctions();
        }
        updateHeadImage();
    }

    /**
     * Rebuilds the 12-entry default lists from the paired id arrays and shows them as pending;
     * clearing first keeps repeated calls from doubling the entries.
     */
    public void loadDefaultFunctions(){
        defaultTitles.clear();
        defaultIcons.clear();
        for (int i = 0; i < defaultTitleIds.length; i++) {
            defaultTitles.add(defaultTitleIds[i]);
            defaultIcons.add(defaultIconIds[i]);
        }
        view.showPending(defaultTitles, defaultIcons);
    }

    /**
     * Keeps function i when isFunctionSupported accepts the localized text of its title id, and
     * adds the title id and icon id together so both lists stay aligned; for example, a wearer
     * that fails only the game check gets 21 entries.
     */
    private void buildFunctionsForWearer(Wearer wearer){
        List<Integer> allFunctionTitles;
        List<Integer> allFunctionIcons;
        allFunctionTitles = new ArrayList<>();
        allFunctionIcons = new ArrayList<>();
        for (int i = 0; i < functionTitleIds.length; i++) {
            // Support is decided by comparing localized strings rather than ids, so this needs a
            // live context.
            if (isFunctionSupported(wearer, context.getString(functionTitleIds[i]))) {
                allFunctionTitles.add(functionTitleIds[i]);
                allFunctionIcons.add(functionIconIds[i]);
            }
        }
        functionTitlesByImei.put(wearer.imei, allFunctionTitles);
        functionIconsByImei.put(wearer.imei, allFunctionIcons);
    }

    /**
     * Starts from true and lets a single matching branch turn it false; titles with no branch,
     * such as function_loc, function_call, function_monitor and function_more, are always allowed
     * for a non-null wearer. Example: a V118 wearer passes video_chat but fails getmore_history
     * and setting_positionto, whatever its other capabilities.
     */
    private boolean isFunctionSupported(Wearer wearer, String title){
        boolean isValid = true;
        if(wearer == null || title == null){
            isValid = false;
        } else {
            // If two titles have the same localized text, the first branch that matches decides.
            if (title.equals(context.getString(R.string.function_game))) {  // 游戏
                if(!FunUtils.isTrackerSupportGame(wearer.imei)){
                    isValid = false;
                }
            } else if (title.equals(context.getString(R.string.function_record))) {  // 录音
                if(!FunUtils.isTrackerSupportVoiceMsg(wearer.imei)){
                    isValid = false;
                }
            } else if (title.equals(context.getString(R.string.setting_positionto))) {  // 到达提醒
                // setting_positionto is refused for X2 and V118 before the general position
                // capability check; locationalert_title below uses that check alone.
                if(FunUtils.isX2(wearer.imei) || FunUtils.isV118(wearer.imei)){
                    isValid = false;
                } else if(!FunUtils.isTrackerSupportPositionTo(wearer.imei)){
                    isValid = false;
                }
            } else if (title.equals(context.getString(R.string.locationalert_title))) { // 位置提醒
                if(!FunUtils.isTrackerSupportPositionTo(wearer.imei)){
                    isValid = false;
                }
            } else if (title.equals(context.getString(R.string.getmore_step))) {    // 运动步数
                if(!FunUtils.isTrackerSupportPedometer(wearer.imei)){
                    isValid = false;
                }
            } else if (title.equals(context.getString(R.string.setting_bluetooth))) {    // 蓝牙
                if(!FunUtils.isTrackerSupportAntiLost(wearer.imei)){
                    isValid = false;
                }
            } else if (title.equals(context.getString(R.string.getmore_story))) {    // 故事
                if(!FunUtils.isTrackerSupportStory(wearer.imei)){
                    isValid = false;
                }
            } else if (title.equals(context.getString(R.string.video_chat))) {    // 视频聊天
                if(!FunUtils.isV118(wearer.imei)){
                    isValid = false;
                }
            } else if (title.equals(context.getString(R.string.set_familynum_ctts))) {
                if(!FunUtils.isTrackerSupportCTTS(wearer.imei)){
                    isValid = false;
                }
            } else if (title.equals(context.getString(R.string.getmore_history))) { // 历史轨迹
                if(FunUtils.isV118(wearer.imei) || FunUtils.isX2(wearer.imei)){
                    isValid = false;
                }
            } else if (title.equals(context.getString(R.string.setting_area))) {    // 安全区域
                if(FunUtils.isX2(wearer.imei)){
                    isValid = false;
                }
            } else if (title.equals(context.getString(R.string.function_collision))) {    // 碰撞
                if(!FunUtils.isTrackerSupportCrashAlarm(wearer.imei)){
                    isValid = false;
                }
            } else if (title.equals(context.getString(R.string.setting_lose))) {
                if(!FunUtils.isTrackerSupportOffAlarm(wearer.imei)){
                    isValid = false;
                }
            } else if (title.equals(context.getString(R.string.function_pic_rec))) {    // 图片识别
                if(!FunUtils.isTrackerSupportPicRec(wearer.imei)){
                    isValid = false;
                }
            } else if (title.equals(context.getString(R.string.function_hci))) {
                if(!FunUtils.isX2(wearer.imei)){
                    isValid = false;
                }
            } else if (title.equals(context.getString(R.string.function_app_manager))) {    // 应用管理
                if(!FunUtils.isX2(wearer.imei)){
                    isValid = false;
                }
            } else if (title.equals(context.getString(R.string.function_time_manager))) {    // 时间管理
                if(!FunUtils.isX2(wearer.imei)){
                    isValid = false;
                }
            } else if (title.equals(context.getString(R.string.function_usagerecord))) {    // 使用记录
                if(!FunUtils.isX2(wearer.imei)){
                    isValid = false;
                }
            }
        }
        return isValid;
    }

    /**
     * imei picks the cached lists that are shown, while index picks the wearer that becomes
     * current; the lists come from the last connected updateWearers, so an unknown IMEI passes
     * null lists to showSelected.
     */
    public void selectWearer(String imei, int index){
        // The wearer is read only inside the bounds-checked branch below.
        if(LoveSdk.getLoveSdk().trackerData != null && LoveSdk.getLoveSdk().trackerData.mWearers != null && LoveSdk.getLoveSdk().trackerData.mWearers.size() > index){
            LoveSdk.getLoveSdk().currentWearer = LoveSdk.getLoveSdk().getWearers().get(index);
            view.showDeviceInfo(LoveSdk.getLoveSdk().currentWearer.getWearerName(), LoveSdk.getLoveSdk().deviceModelMap.get(LoveSdk.getLoveSdk().currentWearer.imei).toLowerCase());
            selectedIndex = index;
            view.notifyMain();

            // Each follow-up socket request is queued only when the newly current wearer's IMEI
            // supports that feature; none are queued for an out-of-range index.
            if (FunUtils.isTrackerSupportMagicLamp(LoveSdk.getLoveSdk().currentWearer.imei))
                SocketManager.addTrackerWishesGetPkg(LoveSdk.getLoveSdk().currentWearer.imei);

            if (FunUtils.isTrackerSupportUpgradeWatch(LoveSdk.getLoveSdk().currentWearer.imei))
                SocketManager.addTrackerInfoGetPkg(LoveSdk.getLoveSdk().currentWearer.imei);

            if (FunUtils.isTrackerSupportTuCao(LoveSdk.getLoveSdk().currentWearer.imei)){
                // The taunt query is keyed by the IMEI prefixed with T.
                SocketManager.addTauntQueryPkg("T" + LoveSdk.getLoveSdk().currentWearer.imei, "1", "0");
            }
        }else{
            view.showDeviceInfo(context.getString(R.string.tracker_text), "设备型号");
        }
        updateHeadImage();
        view.showSelected(functionTitlesByImei.get(imei), functionIconsByImei.get(imei));
    }

    /**
     * Shows the cached head image for the current wearer's id if one exists, otherwise index 1 for
     * gender 1 and index 2 for any other gender; with no current wearer it shows index 1 and the
     * placeholder device text. It also repeats showDeviceInfo, so callers that ran it earlier see
     * it shown twice.
     */
    public void updateHeadImage(){
        if (LoveSdk.getLoveSdk().currentWearer != null) {
            if (LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().currentWearer.getWearerId()) != null) {
                view.showAvatar(LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().currentWearer.getWearerId()));
            } else if (LoveSdk.getLoveSdk().currentWearer.gender == 1) {
                view.showIndex(1);
            } else {
                view.showIndex(2);
            }
            view.showDeviceInfo(LoveSdk.getLoveSdk().currentWearer.getWearerName(), LoveSdk.getLoveSdk().deviceModelMap.get(LoveSdk.getLoveSdk().currentWearer.imei).toLowerCase());
        } else {
            view.showIndex(1);
            view.showDeviceInfo(context.getString(R.string.tracker_text), "设备型号");
        }
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }

    /**
     * Returns the live map rather than a copy, so its contents change when the next connected
     * updateWearers clears and refills it.
     */
    public HashMap<String, List<Integer>> getFunctionTitlesByImei(){
        return functionTitlesByImei;
    }
}
