/*
 * Presenter for a location-alert time screen. It reads four stored alert-time entries for the
 * current wearer from LoveSdk (types 1 to 4). It shows their times, the weekday selection and an
 * on/off switch in the view, and lets the user edit the weekdays and the switch. saveAlertTimes
 * packs four NewLocalertTimeData records into one list and sends them through SocketManager, as an
 * update or as a new set. A receiver registered at construction handles the set, update and query
 * results: a successful set or update triggers a query, and a successful query sends the view
 * back. loadAlertData must run before saveAlertTimes, and release must be called to unregister the
 * receiver.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.NewLocalertTimeData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.INewLocAlertSetTimeView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.LocAleartUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定位提醒时间设置的presenter
 */

public class NewLocAlertSetTimePresenter {

    /**
     * Used for resources and receiver registration; release sets it to null, so no method that
     * reads it should run after that.
     */
    private Context context;
    /**
     * Every LoveSdk lookup and every outgoing record is keyed by this wearer's imei; it is null
     * until loadAlertData runs.
     */
    private Wearer wearer;
    private INewLocAlertSetTimeView view;
    // 开关状态0/1
    private int alertSwitchState = 1;
    /**
     * Holds the last hasEachEnabledTimeAlert result; only updateUiFromData reads it, to pick the
     * switch state.
     */
    private boolean alertEnabled = true;

    /**
     * Field initializers, alertReceiver among them, run before this body, so the receiver already
     * exists when it is registered here.
     */
    public NewLocAlertSetTimePresenter(Context context, INewLocAlertSetTimeView view) {
        this.context = context;
        this.view = view;
        registerReceiver();
    }

    public Wearer getWearer() {
        return this.wearer;
    }


    /**
     * Subscribes to the set, update and query result actions. On API 33 (TIRAMISU) and above,
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.newlocalerttimeset");
        filter.addAction("com.teldalia.kt.newlocalerttimeupdate");
        filter.addAction("com.teldalia.kt.newlocalertquery");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(alertReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(alertReceiver, filter);
        }
    }


    /**
     * 设置wearer的地理围栏数据(newlocalert 服务器)
     */
    private List<NewLocalertTimeData> ndtList_noonbreak = new ArrayList<>(); // 中休
    /**
     * loadAlertData replaces each list with the LoveSdk query for its type: 1 inschoolam, 2
     * inschoolpm, 3 inhome, 4 noonbreak. A list may come back null or empty, and only element 0 of
     * each is ever read.
     */
    private List<NewLocalertTimeData> ndtList_inhome = new ArrayList<>(); // 回家晚时
    private List<NewLocalertTimeData> ndtList_inschoolam = new ArrayList<>(); // 上学早时
    private List<NewLocalertTimeData> ndtList_inschoolpm = new ArrayList<>(); // 上课晚时

    /**
     * Rebuilt on each saveAlertTimes call with four records in type order 1, 2, 3, 4.
     */
    private List<NewLocalertTimeData> ndtList = new ArrayList<>(); // 提交的list

    /**
     * Resets the weekday map to its default before anything is loaded: week_text entries 1 to 5
     * are selected and entries 0 and 6 are not, which encodes as "0111110". updateUiFromData may
     * then override this from the stored type-1 entry.
     */
    public void loadAlertData() {
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();

        weekSelection = new HashMap<>();
        weekSelection.clear();
        weekTexts = context.getResources().getStringArray(R.array.week_text);
        // Assumes the week_text array has at least seven entries; a shorter array throws here.
        for (int i = 0; i < 7; i++) {
            if (i == 0 || i >= 6) {
                weekSelection.put(weekTexts[i], 0);
            } else {
                weekSelection.put(weekTexts[i], 1);
            }
        }

        // Joins the selected names in array order with the 、 separator; for the default map this
        // is entries 1 to 5 joined.
        String newStr = "";
        for (int i = 0; i < weekSelection.size(); i++) {
            if (weekSelection.get(weekTexts[i]) == 1) {
                newStr = newStr != "" ? newStr + "、" + weekTexts[i] : newStr + weekTexts[i];
            }
        }
        view.updateTvToSWeek(newStr);

        ndtList_inschoolam = new ArrayList<>();
        ndtList_inschoolam.clear();
        // Needs a current wearer; a null wearer from getCurrentWearer makes this dereference
        // throw.
        ndtList_inschoolam = LoveSdk.getLoveSdk().getLocalertTimesByType(wearer.imei, 1);
        ndtList_inschoolpm = new ArrayList<>();
        ndtList_inschoolpm.clear();
        ndtList_inschoolpm = LoveSdk.getLoveSdk().getLocalertTimesByType(wearer.imei, 2);
        ndtList_inhome = new ArrayList<>();
        ndtList_inhome.clear();
        ndtList_inhome = LoveSdk.getLoveSdk().getLocalertTimesByType(wearer.imei, 3);
        ndtList_noonbreak = new ArrayList<>();
        ndtList_noonbreak.clear();
        ndtList_noonbreak = LoveSdk.getLoveSdk().getLocalertTimesByType(wearer.imei, 4);

        // ui
        updateUiFromData();
    }

    /**
     * Becomes true only when all four lists are non-empty, and nothing in this class sets it back
     * to false. saveAlertTimes uses it to choose between the update packet with existing ids and
     * the set packet without them.
     */
    private boolean hasUpdateData;
    /**
     * When true, the next successful update result skips initLocationStatus; the receiver then
     * clears it, so it covers one update only.
     */
    private boolean skipLocationReset = false;

    public void setSkipLocationReset(boolean skipLocationReset) {
        this.skipLocationReset = skipLocationReset;
    }

    /**
     * 从数据初始化AlertTime页面数据
     */
    private void updateUiFromData() {
        //不显示开关
        if (FunUtils.isAlarmByServer(wearer.imei)) {
            // Runs whenever alarms are server-driven, before any list is examined.
            view.notifyBtnNbAMUI();
        }

        // inschoolam
        if (ndtList_inschoolam != null && ndtList_inschoolam.size() > 0) {
            // formatTime is evaluated twice; a null result (empty or unparsable time) falls back
            // to the shown default.
            view.updateTvInSAM(formatTime(ndtList_inschoolam.get(0).startTime) != null ? formatTime(ndtList_inschoolam.get(0).startTime) : "07:00");
            view.updateTvNbAM(formatTime(ndtList_inschoolam.get(0).endTime) != null ? formatTime(ndtList_inschoolam.get(0).endTime) : "12:00");

            // The stored type-1 entry's bit string replaces the default weekday map; the other
            // entries' weekType values are not read.
            parseWeekString(ndtList_inschoolam.get(0).weekType);

            String newStr = "";
            for (int i = 0; i < weekSelection.size(); i++) {
                if (weekSelection.get(weekTexts[i]) == 1) {
                    newStr = newStr != "" ? newStr + "、" + weekTexts[i] : newStr + weekTexts[i];
                }
            }

            // hadWeekDay becomes 1 as soon as any day is unselected. With all seven selected
            // ("1111111") the hint20 string is shown; otherwise the joined names are shown, e.g.
            // "0111110" gives entries 1 to 5.
            int hadWeekDay = 0;
            for (int i = 0; i < weekSelection.size(); i++) {
                if (weekSelection.get(weekTexts[i]) == 0) {
                    hadWeekDay = 1;
                }
            }
            if (hadWeekDay == 0) {
                view.updateTvToSWeek(context.getString(R.string.new_localert_tv_hint20));
            } else {
                view.updateTvToSWeek(newStr);
            }

        } else {
            // 默认
            view.updateTvInSAM("07:00");
            view.updateTvNbAM("12:00");
        }

        // inschoolpm
        if (ndtList_inschoolpm != null && ndtList_inschoolpm.size() > 0) {
            view.updateTvInSPM(formatTime(ndtList_inschoolpm.get(0).startTime) != null ? formatTime(ndtList_inschoolpm.get(0).startTime) : "14:00");
            view.updateTvOutSPM(formatTime(ndtList_inschoolpm.get(0).endTime) != null ? formatTime(ndtList_inschoolpm.get(0).endTime) : "17:00");
        } else {
            // 默认
            view.updateTvInSPM("14:00");
            view.updateTvOutSPM("17:00");
        }

        // inhome
        if (ndtList_inhome != null && ndtList_inhome.size() > 0) {
            // Only the inhome entry's end time is displayed; its start time is not shown.
            view.updateTvInHPM(formatTime(ndtList_inhome.get(0).endTime) != null ? formatTime(ndtList_inhome.get(0).endTime) : "19:00");
        } else {
            // 默认
            view.updateTvInHPM("19:00");
        }

        // noonbreak
        if (ndtList_noonbreak != null && ndtList_noonbreak.size() > 0) {
            // When a noonbreak entry exists, the switch follows hasEachEnabledTimeAlert for this
            // imei, not the entry's own enabled field. True sets state 1 with kaiguan_kai, false
            // sets 0 with kaiguan_guan.
            alertEnabled = LoveSdk.getLoveSdk().hasEachEnabledTimeAlert(wearer.imei);
            if (alertEnabled) {
                alertSwitchState = 1;
                view.updateBtnNBOn(R.drawable.kaiguan_kai);
            } else {
                alertSwitchState = 0;
                view.updateBtnNBOn(R.drawable.kaiguan_guan);
            }
        } else {
            // 默认 开
            alertSwitchState = 1;
            view.updateBtnNBOn(R.drawable.kaiguan_kai);
        }

        // 是否更新数据
        if (ndtList_inschoolam != null && ndtList_inschoolpm != null && ndtList_inhome != null && ndtList_noonbreak != null
                && ndtList_inschoolam.size() > 0 && ndtList_inschoolpm.size() > 0 && ndtList_inhome.size() > 0 && ndtList_noonbreak.size() > 0) {
            // The only place the update mode is enabled, and it requires every one of the four
            // lists to be non-empty.
            hasUpdateData = true;
        }
    }


    /**
     * 周名称
     */
    public String[] weekTexts;
    /**
     * Maps each week_text name to 0 or 1. It is replaced wholesale by loadAlertData,
     * parseWeekString and applyWeekSelection. Loops elsewhere run up to its size and index
     * weekTexts, so every key must be a weekTexts entry and the map must hold no more entries than
     * weekTexts.
     */
    public Map<String, Integer> weekSelection = new HashMap<>();

    /**
     * @param workDays 形如1111100的位图参数
     */
    private void parseWeekString(String workDays) {
        // Character i sets weekTexts[i]: "1111100" selects entries 0 to 4 and clears 5 and 6. A
        // null string leaves the map unchanged, and a non-digit character throws
        // NumberFormatException.
        if (workDays != null) {
            weekSelection = new HashMap<>();
            weekSelection.clear();

            for (int i = 0; i < workDays.length(); i++) {
                String dayStr = workDays.substring(i, i + 1);
                int day = Integer.parseInt(dayStr);
                weekSelection.put(weekTexts[i], day);
            }
        }
    }

    /**
     * The dialog receives the live map itself, so changes made to it affect this presenter
     * directly.
     */
    public void showWeekDialog() {
        view.notifyShowMyDialog(weekSelection);
    }

    /**
     * Adopts the caller's map as the new selection and applies the same display rule as
     * updateUiFromData: all seven selected shows hint20, otherwise the joined names.
     */
    public void applyWeekSelection(Map<String, Integer> workDays) {
        this.weekSelection = workDays;
        String newStr = "";
        for (int i = 0; i < weekSelection.size(); i++) {
            if (weekSelection.get(weekTexts[i]) == 1) {
                newStr = newStr != "" ? newStr + "、" + weekTexts[i] : newStr + weekTexts[i];
            }
        }

        int hadWeekDay = 0;
        for (int i = 0; i < weekSelection.size(); i++) {
            if (weekSelection.get(weekTexts[i]) == 0) {
                hadWeekDay = 1;
            }
        }
        if (hadWeekDay == 0) {
            view.updateTvToSWeek(context.getString(R.string.new_localert_tv_hint20));
        } else {
            view.updateTvToSWeek(newStr);
        }
    }

    /**
     * 存储对应的时间
     *
     * @param s1 inschoolam starttime
     * @param s2 inschoolam endtime
     * @param s3 inschoolpm starttime
     * @param s4 inschoolpm endtime
     * @param s5 inhome endtime
     */
    public void saveAlertTimes(String s1, String s2, String s3, String s4, String s5, String s6) {

        // starttime
        if (s1 == null || s1 == "" || s1.length() <= 0) {
            // Validation stops at the first empty field, showing that field's hint. The order is
            // s1, then s2 and s3 only when alarms are not server-driven, then s4 and s5.
            view.notifyToast(context.getString(R.string.new_localert_tv_hint7));
            return;
        }

        // 走服务器时间时不校验s2、s3
        if (!FunUtils.isAlarmByServer(wearer.imei)) {
            // endtime
            if (s2 == null || s2 == "" || s2.length() <= 0) {
                view.notifyToast(context.getString(R.string.new_localert_tv_hint8));
                return;
            } else if (s3 == null || s3 == "" || s3.length() <= 0) {
                view.notifyToast(context.getString(R.string.new_localert_tv_hint9));
                return;
            }
        }

        // inschoolpm endtime
        if (s4 == null || s4 == "" || s4.length() <= 0) {
            view.notifyToast(context.getString(R.string.new_localert_tv_hint10));
            return;

        }
        // inhome endtime
        if (s5 == null || s5 == "" || s5.length() <= 0) {
            view.notifyToast(context.getString(R.string.new_localert_tv_hint11));
            return;

        }

        // 提交到服务器，先封装为list，一次提交
        ndtList = new ArrayList<>();
        // The list is recreated before filling, so a failed or skipped branch below leaves it
        // empty and nothing is sent.
        ndtList.clear();


        // In update mode every record reuses the stored entry's id. If the lists emptied after
        // hasUpdateData was set, the guard below fails and no packet is built.
        if (hasUpdateData) {
            // 更新
            if (ndtList_inschoolam != null && ndtList_inschoolpm != null && ndtList_inhome != null && ndtList_noonbreak != null
                    && ndtList_inschoolam.size() > 0 && ndtList_inschoolpm.size() > 0 && ndtList_inhome.size() > 0 && ndtList_noonbreak.size() > 0) {
                // In server-driven mode s2 and s3 are ignored: inschoolam runs s1 to s4, inhome
                // runs s4 to s5, and inschoolpm and noonbreak both get s4 for start and end.
                if (FunUtils.isAlarmByServer(wearer.imei)) {
                    // 获取原有的alertID
                    NewLocalertTimeData d1 = new NewLocalertTimeData(
                            ndtList_inschoolam.get(0).id, // id
                            "inschoolam", // name
                            wearer.imei, // imei
                            wearer.id, // wearerId
                            1,// type,1inschoolam 2 inschoolpm，3 inhome，4noonbreak
                            ndtList_noonbreak.get(0).enabled,
                            alertSwitchState,
                            encodeWeekMap(weekSelection),
                            s1,
                            s4);
                    NewLocalertTimeData d2 = new NewLocalertTimeData(
                            ndtList_inschoolpm.get(0).id, // id inschoolpm 一下午
                            "inschoolpm", // name
                            wearer.imei, // imei
                            wearer.id, // wearerId
                            2,// type,1inschoolam 2 inschoolpm，3 inhome，4noonbreak
                            ndtList_noonbreak.get(0).enabled,
                            alertSwitchState,
                            encodeWeekMap(weekSelection),
                            s4,
                            s4);
                    NewLocalertTimeData d3 = new NewLocalertTimeData(
                            ndtList_inhome.get(0).id, // id inhome 回家晚点
                            "inhome", // name
                            wearer.imei, // imei
                            wearer.id, // wearerId
                            3,// type,1inschoolam 2 inschoolpm，3 inhome，4noonbreak
                            ndtList_noonbreak.get(0).enabled,
                            alertSwitchState,
                            encodeWeekMap(weekSelection),
                            s4,
                            s5);
                    // All four update records carry the noonbreak entry's enabled flag, the shared
                    // alertSwitchState and the same encoded weekday string.
                    NewLocalertTimeData d4 = new NewLocalertTimeData(
                            ndtList_noonbreak.get(0).id, // id noonbreak 中晚休
                            "noonbreak", // name
                            wearer.imei, // imei
                            wearer.id, // wearerId
                            4,// type,1inschoolam 2 inschoolpm，3 inhome，4noonbreak
                            ndtList_noonbreak.get(0).enabled,
                            alertSwitchState,
                            encodeWeekMap(weekSelection),
                            s4,
                            s4);
                    ndtList.add(d1);
                    ndtList.add(d2);
                    ndtList.add(d3);
                    ndtList.add(d4);
                } else {
                    // 获取原有的alertID
                    NewLocalertTimeData d1 = new NewLocalertTimeData(
                            ndtList_inschoolam.get(0).id, // id
                            "inschoolam", // name
                            wearer.imei, // imei
                            wearer.id, // wearerId
                            1,// type,1inschoolam 2 inschoolpm，3 inhome，4noonbreak
                            ndtList_noonbreak.get(0).enabled,
                            alertSwitchState,
                            encodeWeekMap(weekSelection),
                            s1,
                            s2);
                    // With the defaults 07:00, 12:00, 14:00, 17:00 and 19:00 this branch yields
                    // inschoolam 07:00–12:00, inschoolpm 14:00–17:00, inhome 17:00–19:00 and
                    // noonbreak 12:00–14:00.
                    NewLocalertTimeData d2 = new NewLocalertTimeData(
                            ndtList_inschoolpm.get(0).id, // id inschoolpm 一下午
                            "inschoolpm", // name
                            wearer.imei, // imei
                            wearer.id, // wearerId
                            2,// type,1inschoolam 2 inschoolpm，3 inhome，4noonbreak
                            ndtList_noonbreak.get(0).enabled,
                            alertSwitchState,
                            encodeWeekMap(weekSelection),
                            s3,
                            s4);
                    NewLocalertTimeData d3 = new NewLocalertTimeData(
                            ndtList_inhome.get(0).id, // id inhome 回家晚点
                            "inhome", // name
                            wearer.imei, // imei
                            wearer.id, // wearerId
                            3,// type,1inschoolam 2 inschoolpm，3 inhome，4noonbreak
                            ndtList_noonbreak.get(0).enabled,
                            alertSwitchState,
                            encodeWeekMap(weekSelection),
                            s4,
                            s5);
                    // Noonbreak spans the gap between the morning end (s2) and the afternoon start
                    // (s3).
                    NewLocalertTimeData d4 = new NewLocalertTimeData(
                            ndtList_noonbreak.get(0).id, // id noonbreak 中晚休
                            "noonbreak", // name
                            wearer.imei, // imei
                            wearer.id, // wearerId
                            4,// type,1inschoolam 2 inschoolpm，3 inhome，4noonbreak
                            ndtList_noonbreak.get(0).enabled,
                            alertSwitchState,
                            encodeWeekMap(weekSelection),
                            s2,
                            s3);
                    ndtList.add(d1);
                    ndtList.add(d2);
                    ndtList.add(d3);
                    ndtList.add(d4);
                }
            }
        } else {
            // 新增
            if (FunUtils.isAlarmByServer(wearer.imei)) {
                // New records have no id and are always sent with enabled set to 1; the switch
                // state travels separately as alertSwitchState.
                NewLocalertTimeData d1 = new NewLocalertTimeData(
                        "inschoolam", // name
                        wearer.imei, // imei
                        wearer.id, // wearerId
                        1,// type,1inschoolam 2 inschoolpm，3 inhome，4noonbreak
                        1, // enable
                        alertSwitchState,
                        encodeWeekMap(weekSelection),
                        s1,
                        s4);
                NewLocalertTimeData d2 = new NewLocalertTimeData(
                        "inschoolpm", // name
                        wearer.imei, // imei
                        wearer.id, // wearerId
                        2,// type,1inschoolam 2 inschoolpm，3 inhome，4noonbreak
                        1, // enable
                        alertSwitchState,
                        encodeWeekMap(weekSelection),
                        s4,
                        s4);
                NewLocalertTimeData d3 = new NewLocalertTimeData(
                        "inhome", // name
                        wearer.imei, // imei
                        wearer.id, // wearerId
                        3,// type,1inschoolam 2 inschoolpm，3 inhome，4noonbreak
                        1, // enable
                        alertSwitchState,
                        encodeWeekMap(weekSelection),
                        s4,
                        s5);
                NewLocalertTimeData d4 = new NewLocalertTimeData(
                        "noonbreak", // name
                        wearer.imei, // imei
                        wearer.id, // wearerId
                        4,// type,1inschoolam 2 inschoolpm，3 inhome，4noonbreak
                        1, // enable
                        alertSwitchState,
                        encodeWeekMap(weekSelection),
                        s4,
                        s4);
                ndtList.add(d1);
                ndtList.add(d2);
                ndtList.add(d3);
                ndtList.add(d4);
            } else {
                NewLocalertTimeData d1 = new NewLocalertTimeData(
                        "inschoolam", // name
                        wearer.imei, // imei
                        wearer.id, // wearerId
                        1,// type,1inschoolam 2 inschoolpm，3 inhome，4noonbreak
                        1, // enable
                        alertSwitchState,
                        encodeWeekMap(weekSelection),
                        s1,
                        s2);
                NewLocalertTimeData d2 = new NewLocalertTimeData(
                        "inschoolpm", // name
                        wearer.imei, // imei
                        wearer.id, // wearerId
                        2,// type,1inschoolam 2 inschoolpm，3 inhome，4noonbreak
                        1, // enable
                        alertSwitchState,
                        encodeWeekMap(weekSelection),
                        s3,
                        s4);
                NewLocalertTimeData d3 = new NewLocalertTimeData(
                        "inhome", // name
                        wearer.imei, // imei
                        wearer.id, // wearerId
                        3,// type,1inschoolam 2 inschoolpm，3 inhome，4noonbreak
                        1, // enable
                        alertSwitchState,
                        encodeWeekMap(weekSelection),
                        s4,
                        s5);
                NewLocalertTimeData d4 = new NewLocalertTimeData(
                        "noonbreak", // name
                        wearer.imei, // imei
                        wearer.id, // wearerId
                        4,// type,1inschoolam 2 inschoolpm，3 inhome，4noonbreak
                        1, // enable
                        alertSwitchState,
                        encodeWeekMap(weekSelection),
                        s2,
                        s3);

                ndtList.add(d1);
                ndtList.add(d2);
                ndtList.add(d3);
                ndtList.add(d4);
            }
        }

        // The waiting dialog stays up until the receiver dismisses it on a failed set or update,
        // or on the query result.
        if (ndtList != null && ndtList.size() > 0) {
            view.notifyShowDialog(context.getString(R.string.tips_network_waiting));
            if (hasUpdateData) {
                SocketManager.addNewLocAlertTimeUpdatePkg(ndtList);
            } else {
                SocketManager.addNewLocAlertTimeSetPkg(ndtList);
            }
        }

    }


    // 将星期选择编码为0/1字符串
    private String encodeWeekMap(Map<String, Integer> weekMap) {
        // Concatenates the 0/1 values in weekTexts order, so the default map becomes "0111110". A
        // null or empty map gives an empty string.
        String newStr = "";
        if (weekMap != null) {
            if (weekMap.size() > 0) {
                for (int i = 0; i < weekMap.size(); i++) {
                    newStr += String.valueOf(weekMap.get(weekTexts[i]));
                }
            }
        }
        return newStr;
    }

    /**
     * 变换成正常格式
     */
    public String formatTime(String time) {
        // Strips any colons, parses the digits as HHmm and reformats them as HH:mm, e.g. "0730"
        // and "07:30" both give "07:30". An empty string or a parse failure returns null after
        // printing the stack trace.
        String result = null;

        if (!time.isEmpty()) {
            Calendar cal = Calendar.getInstance();
            DateFormat df_init = new SimpleDateFormat("HHmm");
            DateFormat df_m = new SimpleDateFormat("HH:mm");

            try {
                cal.setTime(df_init.parse(time.contains(":") ? time.replace(":", "").toString().trim() : time.toString().trim()));

                result = String.valueOf(df_m.format(cal.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 切换开关状态
     */
    public void toggleNbSwitch() {
        // Flips only between 1 and 0 and updates the switch icon to match; the new state is sent
        // with the next save.
        if (alertSwitchState == 1) {
            alertSwitchState = 0;
            view.updateBtnNBOn(R.drawable.kaiguan_guan);
        } else if (alertSwitchState == 0) {
            alertSwitchState = 1;
            view.updateBtnNBOn(R.drawable.kaiguan_kai);
        }
    }

    /**
     * 回调处理广播(结果)
     */
    BroadcastReceiver alertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Status "0" means success for every action. Any action whose non-empty "msg" extra is
            // present also shows that text as a toast after the branch runs.
            String action = intent.getAction();

            // 设置
            if (action.equals("com.teldalia.kt.newlocalerttimeset")) {
                String status = intent.getStringExtra("status");
                //设置时间参数
                if ("0".equals(status)) {
                    // An empty string stands in for the imei when no wearer is loaded. The set
                    // flow clears the log type and resets the location status before querying.
                    LocAleartUtil.clearLogType(context, wearer!=null?wearer.imei:"");
                    LocAleartUtil.initLocationStatus(context,wearer!=null?wearer.imei:"");
                    // 请求list
                    SocketManager.addNewLocAlertQueryPkg();
                } else {
                    view.notifyDismissDialog();
                }
            } else if (action.equals("com.teldalia.kt.newlocalerttimeupdate")) {
                // 修改
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                    if(!skipLocationReset){
                        // After a successful update, only the location status is reset (unless
                        // skipped); the log type is kept.
                        LocAleartUtil.initLocationStatus(context, wearer!=null?wearer.imei:"");
                    }
                    skipLocationReset = false;
                    // 请求list
                    SocketManager.addNewLocAlertQueryPkg();
                } else {
                    view.notifyDismissDialog();
                }
            } else if (action.equals("com.teldalia.kt.newlocalertquery")) {

                // The query result always closes the waiting dialog, and a successful query also
                // takes the view back.
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {

                    view.notifyToBack();
                }
            }


            String resultMsg = intent.getStringExtra("msg");
            if (resultMsg != null && resultMsg != "") {
                view.notifyToast(resultMsg);
            }
        }
    };


    /**
     * After this, broadcasts are no longer delivered and context and view are cleared, so no other
     * method should be called.
     */
    public void release() {
        context.unregisterReceiver(alertReceiver);
        context = null;
        view = null;
    }
}
