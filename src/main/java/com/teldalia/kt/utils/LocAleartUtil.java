/*
 * Tracks one wearer through a school day. For each position report it places the report's clock
 * time in the morning, noon, afternoon or home slots, and places the position at home, at school
 * or outside using safe-zone distances and home Wi-Fi. It then advances a per-day status kept in
 * SharedPreferences. checkLocAlert runs getTimeStatus, getPositionStatus, getLocationStatus,
 * getLogType and saveLogType in that order and passes results through static fields, so the zone
 * and slot lists must be loaded by checkLocAlert before the classifiers run. Stored history is a
 * JSON array of one-key maps whose value reads "date;StatusName?part", and the helpers that change
 * it read and rewrite the whole array. A status that is new for the day is appended to that
 * history, added to the SDK's alert log list, sent through SocketManager and, when it has text and
 * alerts are enabled, announced by broadcast or notification.
 */
package com.teldalia.kt.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.LocAlertLogData;
import com.teldalia.kt.loc.data.NewLocalertData;
import com.teldalia.kt.loc.data.NewLocalertTimeData;
import com.teldalia.kt.loc.data.TrackerLeastData;
import com.teldalia.kt.loc.data.WiFiData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.service.LoveAroundService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so every caller shares the same zone lists, time-slot lists and status
 * fields, which checkLocAlert overwrites for the wearer it is given.
 */
public class LocAleartUtil {

    /**
     * 记录上学时间区间数据
     **/
    private static List<NewLocalertTimeData> SchoolTimeAM = new ArrayList<>();
    /**
     * 记录下学时间区间数据
     **/
    private static List<NewLocalertTimeData> SchoolTimePM = new ArrayList<>();
    /**
     * 记录其他时间数据
     **/
    private static List<NewLocalertTimeData> HomeTime = new ArrayList<>();
    /**
     * 记录午休时间数据
     **/
    private static List<NewLocalertTimeData> NBTime = new ArrayList<>();

    /**
     * Set inside getTimeStatus as well as returned by it. checkLocAlert passes it to getLogType,
     * and it keeps its last value until a later call recomputes it.
     */
    private static TimeStatus timeState;
    /**
     * Place of the latest report as worked out by getPositionStatus, one of the three inputs of
     * getLogType.
     */
    private static PostionStatus postionStatus;
    /**
     * mainLogStatus holds the previous status read back from stored history. logTypeStatus holds
     * the status getLogType derives from it, which saveLogType then stores and reports.
     */
    private static LocAlertLogData mainLogStatus, logTypeStatus;


    //存放区间类型Log提示语
    private static int[] logString = {
            R.string.new_localert_log_hint0,
            R.string.new_localert_log_hint1,
            R.string.new_localert_log_hint2,
            R.string.new_localert_log_hint3,
            R.string.new_localert_log_hint4,
            R.string.new_localert_log_hint5,
            R.string.new_localert_log_hint6,
            R.string.new_localert_log_hint7,
            R.string.new_localert_log_hint8,
            R.string.new_localert_log_hint9,
            R.string.new_localert_log_hint10,
            R.string.new_localert_log_hint11,
            R.string.new_localert_log_hint12,
            R.string.new_localert_log_hint13,
            R.string.new_localert_log_hint14
    };

    /**
     * Looks up the reminder text for a main status code. The array holds fifteen ids, so positions
     * 0 to 14 line up with the codes from getMainLogStatus. A negative code yields an empty
     * string, and a code above 14 throws ArrayIndexOutOfBoundsException. The text is trimmed, and
     * getLogReminderString uses some entries as String.format patterns.
     */
    public static String getLogString(Context context, int index) {
        return index < 0 ? "" : context.getResources().getText(logString[index]).toString().trim();
    }

    /**
     * Processes one position report. Nothing is done when FunUtils.isAlarmByServer reports that
     * the server raises alarms for this imei. Otherwise the zone and slot lists are reloaded, and
     * the state machine runs only if all six lists are non-null, the report has a time, its first
     * six characters (the date part) equal those of Utils.getCurrentTime, and today's flag in the
     * first noon slot's weekType is set. clearLogWeek runs before the stored status is read, so
     * getLocationStatus and saveLogType only see entries from the current week.
     */
    public static void checkLocAlert(Context context, TrackerLeastData trackerLeast, String imei) {
        /** 由服务器报警时不在本地计算 **/
        if (!FunUtils.isAlarmByServer(imei)){
            /**记录安全地带数据**/
            listAlertHomeData = new ArrayList<>();
            // Each list is replaced by a fresh copy from LoveSdk on every call that gets past the
            // server check, so the classifiers work on the data of the wearer most recently passed
            // in.
            listAlertHomeData.clear();
            /**记录安全地带数据**/
            listAlertHomeData = LoveSdk.getLoveSdk().getHomeAlerts(imei);

            /**记录上学放学安全地带数据**/
            listAlertSchoolData = new ArrayList<>();
            listAlertSchoolData.clear();
            /**记录上学放学安全地带数据**/
            listAlertSchoolData = LoveSdk.getLoveSdk().getSchoolAlerts(imei);

            /**记录上学时间区间数据**/
            SchoolTimeAM = new ArrayList<>();
            // Slot type codes requested here are 1 for morning school, 2 for afternoon school, 3
            // for the home slot and 4 for noon rest.
            SchoolTimeAM.clear();
            /**记录上学时间区间数据**/
            SchoolTimeAM = LoveSdk.getLoveSdk().getLocalertTimesByType(imei, 1);

            /**记录下学时间区间数据**/
            SchoolTimePM = new ArrayList<>();
            SchoolTimePM.clear();
            /**记录下学时间区间数据**/
            SchoolTimePM = LoveSdk.getLoveSdk().getLocalertTimesByType(imei, 2);

            /**记录其他时间区间数据**/
            HomeTime = new ArrayList<>();
            HomeTime.clear();
            /**记录其他时间区间数据**/
            HomeTime = LoveSdk.getLoveSdk().getLocalertTimesByType(imei, 3);

            /**记录午休时间区间数据**/
            NBTime = new ArrayList<>();
            // The noon list must hold an entry, because its first element supplies weekType for
            // the weekday test and lastUpdatedTime for the packet sent in saveLogType.
            // getTimeStatus dereferences the last entry of each list whose check it reaches, so an
            // empty list there throws NullPointerException.
            NBTime.clear();
            /**记录午休时间区间数据**/
            NBTime = LoveSdk.getLoveSdk().getLocalertTimesByType(imei, 4);

            /**判断上学，放学，在家，午休提示间区间和安全地带是否存在**/
            if (!((listAlertHomeData == null)
                    || (listAlertSchoolData == null)
                    || (SchoolTimeAM == null)
                    || (SchoolTimePM == null)
                    || (NBTime == null)
                    || (HomeTime == null))) {
                /**小贝位置信息更新时间**/
                if (TextUtils.isEmpty(trackerLeast.time))
                    return;
                /**获取格式化后的时间**/
                String nowTime = getFormatTime(trackerLeast.time);
                /**判断位置时间是否为当天**/
                if (Utils.getCurrentTime().substring(0, 6).equals(trackerLeast.time.substring(0, 6))) {
                    /**判断星期几是否需要提醒**/
                    if (NBTime == null || isRemindDay(NBTime.get(0).weekType)) {
                        /**清理不同周的Log信息**/
                        clearLogWeek(context, imei, trackerLeast.time);
                        /**按时分组成的数字（HHmm）计算**/
                        if (nowTime != null && nowTime != "") {
                            // getFormatTime turns the report time into an HHmm string, e.g.
                            // "240315081530" gives "0815". That string is parsed here to 815 and
                            // compared with the first four digits of each slot bound.
                            timeState = getTimeStatus(Integer.parseInt(nowTime));
                        }
                        Log.i("时间状态", "" + timeState);
                        /**获取某次位置所在对应的状态**/
                        postionStatus = getPositionStatus(context, imei, trackerLeast);
                        // Besides returning the place, getPositionStatus stores a home zone name
                        // in shared preferences. getArriveHomeName reads that name back when a
                        // reminder text names the home.
                        Log.i("位置状态", "" + postionStatus);
                        /**主位置Log状态**/
                        mainLogStatus = getLocationStatus(context, imei);
                        // getLocationStatus restores the main status only from a stored entry
                        // dated today. Otherwise the main status is Unknow (0), and getLogType
                        // uses its Unknow transitions.
                        Log.i("最后小孩位置", "" + getMainLogStatus(mainLogStatus.getMainStatus()));
                        /**log提示信息状态 **/
                        if (mainLogStatus != null && timeState != null && postionStatus != null)
                            logTypeStatus = getLogType(context, trackerLeast.time, imei, mainLogStatus, timeState, postionStatus);
                        // getLogType returns either a new status or, when the time, place and
                        // previous status form no listed transition, the previous status
                        // unchanged.
                        Log.i("Log状态", "" + getMainLogStatus(logTypeStatus.getMainStatus()));
                        /**保存当前提示信息状态**/
                        if (logTypeStatus != null)
                            saveLogType(logTypeStatus, imei, trackerLeast, context);
                    }
                }
            }
        }
    }

    /**
     * Extracts HHmm from a report time. A string over 12 characters, e.g. "20240315081530", gives
     * characters 8 to 11, and a shorter one, e.g. "240315081530", gives characters 6 to 9; both
     * give "0815" here. An empty or null time gives "-1", and a string shorter than the end index
     * throws StringIndexOutOfBoundsException.
     */
    private static String getFormatTime(String time) {
        if (TextUtils.isEmpty(time))
            return "-1";
        else if (time.length() > 12)
            return time.substring(8, 12);
        else if (time.length() <= 12)
            return time.substring(6, 10);
        else
            return "-1";
    }

    /**判断星期几是否需要提醒**/
    private static boolean isRemindDay(String isRepeat) {
        // isRepeat is read as one flag character per weekday, with index 0 for Sunday because
        // Calendar.DAY_OF_WEEK counts Sunday as 1. A null or empty string means no reminder.
        if (TextUtils.isEmpty(isRepeat))
            return false;
        Calendar c = Calendar.getInstance();
        // On a Wednesday DAY_OF_WEEK is 4, so k is 3 and the fourth character must be "1". A
        // string shorter than k + 1 characters throws StringIndexOutOfBoundsException. The day
        // follows the device's default time zone.
        int k = c.get(Calendar.DAY_OF_WEEK) - 1;
        return ("" + isRepeat.charAt(k)).equals("1");
    }

    /**
     * Drops stored history entries whose date falls in a different Calendar.WEEK_OF_YEAR than
     * today.
     */
    private static void clearLogWeek(Context context, String imei, String sysTime) {
        int calendar = gewWeekInYear();
        // Any exception ends the pass without being reported, and entries not yet visited remain
        // until a later call.
        try {
            List<Map<String, String>> infoTemp = new ArrayList<>();
            // History is stored under the wearer record id, while each stored map is keyed by
            // imei, so both are needed to reach an entry's text.
            infoTemp = getLogTypeInfo(context, LoveSdk.getLoveSdk().getWearerRecordId(imei));
            if (infoTemp != null
                    && infoTemp.size() > 0) {
                // Walks from the end so that removing entry i never shifts an entry still to be
                // visited. Each clearLogTypeInfo call re-reads and rewrites the whole stored list,
                // so indexes stay aligned with what is stored.
                for (int i = infoTemp.size() - 1; i >= 0; i--) {
                    // An entry reads "date;StatusName?part". Cutting at "?" and splitting on ";"
                    // leaves the date, e.g. "240315081530".
                    String logTime = StringUtils.substringBefore(infoTemp.get(i).get(imei), "?");
                    String[] s = logTime.split(";");
                    String temp = s[0].toString().trim();
                    // An unparseable date yields the current week in gewWeekInYear, so that entry
                    // is kept.
                    int time = gewWeekInYear(temp);
                    if (calendar != time)
                        clearLogTypeInfo(context, imei, i);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 获取时间所属区间
     **/
    public static TimeStatus getTimeStatus(int time) {
        /**上学区间**/
        NewLocalertTimeData nltd_SchoolTimeSlot = null;
        /**午休区间**/
        NewLocalertTimeData nltd_NBTimeSlot = null;
        /**放学区间**/
        NewLocalertTimeData nltd_LeftSchoolTimeSlot = null;
        /**在家区间**/
        NewLocalertTimeData nltd_HomeTimeSlot = null;

        /**获取上学的最后一个区间**/
        for (NewLocalertTimeData timeData_SchoolTimeSlot : SchoolTimeAM) {
            // Only the last slot of each list matters, because the loop walks the whole list and
            // leaves the final element. With several slots of one type, the last one sets the
            // bounds.
            nltd_SchoolTimeSlot = timeData_SchoolTimeSlot;
        }
        /**获取午休的最后一个区间**/
        for (NewLocalertTimeData timeData_NBTimeSlot : NBTime) {
            nltd_NBTimeSlot = timeData_NBTimeSlot;
        }
        /**获取放学的最后一个区间**/
        for (NewLocalertTimeData timeData_LeftSchoolTimeSlot : SchoolTimePM) {
            nltd_LeftSchoolTimeSlot = timeData_LeftSchoolTimeSlot;
        }
        /**获取在家的最后一个区间**/
        for (NewLocalertTimeData timeData_HomeTimeSlot : HomeTime) {
            nltd_HomeTimeSlot = timeData_HomeTimeSlot;
        }

        /** 1:上学开始之前 **/
        if (time < Integer.parseInt(nltd_SchoolTimeSlot.startTime.substring(0, 4))
                && time >= Integer.parseInt("0000")) {
            // Checks run in order and the first match wins. With morning 0800-1130, noon
            // 1130-1400, afternoon 1400-1700 and home ending at 1800: 0745 is on the way to
            // school, 0900 is in school, 1200 is noon rest, 1700 is still afternoon, 1745 is on
            // the way home and 2000 is at home.
            timeState = TimeStatus.New_Period_Status_OnWayToSchool;
        }
        /************************* 2:上学时间范围*****************************************/
        else if (time >= Integer.parseInt(nltd_SchoolTimeSlot.startTime.substring(0, 4)) && time < Integer.parseInt(nltd_SchoolTimeSlot.endTime.substring(0, 4))) {
            timeState = TimeStatus.New_Period_Status_MorningInSchool;
        }
        /*************************3:中午休息时间范围*****************************************/
        else if (time >= Integer.parseInt(nltd_NBTimeSlot.startTime.substring(0, 4)) && time < Integer.parseInt(nltd_NBTimeSlot.endTime.substring(0, 4))) {
            // Noon is tested only after the morning window fails, so where a noon slot overlaps
            // the morning slot, the overlap counts as morning.
            timeState = TimeStatus.New_Period_Status_NoonRest;
        }
        /*************************4:下午上学时间范围*****************************************/
        else if (time >= Integer.parseInt(nltd_LeftSchoolTimeSlot.startTime.substring(0, 4)) && time <= Integer.parseInt(nltd_LeftSchoolTimeSlot.endTime.substring(0, 4))) {
            // Unlike the other windows, the afternoon end is inclusive. The next check starts
            // strictly after it, so the end minute itself is still afternoon.
            timeState = TimeStatus.New_Period_Status_AfternoonInSchool;
        }
        /*************************5:放学回家时间范围*****************************************/
        else if (time > Integer.parseInt(nltd_LeftSchoolTimeSlot.endTime.substring(0, 4)) && time < Integer.parseInt(nltd_HomeTimeSlot.endTime.substring(0, 4))) {
            // The way home runs from just after the afternoon end up to the home slot's end. The
            // home slot's start time is not read.
            timeState = TimeStatus.New_Period_Status_OnWayToHome;
        }
        /** 6:在家 **/
        else if (time >= Integer.parseInt(nltd_HomeTimeSlot.endTime.substring(0, 4)) && time < Integer.parseInt("2359")) {
            // From the home slot's end until 2358 the period is at home. 2359 itself fails the
            // strict comparison.
            timeState = TimeStatus.New_Period_Status_InHome;
        } else {
            // Reached for 2359 and for times in a gap between slots that satisfy no later check,
            // e.g. 1145 when the morning ends at 1130 and noon starts at 1200.
            timeState = TimeStatus.New_Period_Status_Unknow;
        }
        return timeState;
    }

    /**
     * Home and school safe zones loaded by checkLocAlert and read by getPositionStatus. Entries
     * supply latitude, longitude, a deviation radius string and a name, and home entries also
     * supply a Wi-Fi mac and ssid.
     */
    private static List<NewLocalertData> listAlertHomeData = new ArrayList<>();
    private static List<NewLocalertData> listAlertSchoolData = new ArrayList<>();

    /**
     * Place returned by getPositionStatus. getLogType has cases only for inHome, outSide and
     * inSchool, so unKnow leads to no transition.
     */
    public enum PostionStatus {
        Postion_Status_unKnow, // 0 // 区域位置的状态
        Postion_Status_inHome, // 1 在家
        Postion_Status_outSide, // 2 户外
        Postion_Status_inSchool // 3 在学校
    }

    //遍历安全地带，计算当前位置状态
    public static PostionStatus getPositionStatus(Context context, String imei, TrackerLeastData data) {
        // Classifies the report position. A Wi-Fi match against a home zone decides inHome at
        // once. Otherwise the nearest home zone and the nearest school zone are compared by
        // straight-line distance, and the closer one is tested against its radius. With home 150 m
        // away, radius 200 and school 900 m away the result is inHome; with home 250 m away it is
        // outSide, because the school is farther still.
        PostionStatus psStatus = null;
        /**使用LatLng对象将得到数据转化为一个经纬度的实例**/
        LatLng point = new LatLng(data.loc.getLat(), data.loc.getLon());
        // The distances variables hold the latest computed distance, and the min variables hold
        // the nearest zone's distance, in meters.
        float distancesHome = 0;
        float minDistanceHome = 0;
        float distancesSchool = 0;
        // With no home zones minDistanceHome stays 0. Starting the school distance at 0 as well
        // means that with no school zones either, the two are equal and the final test gives
        // outSide (0 <= 200). When school zones exist, the first one overwrites this start value.
        float minDistanceSchool = listAlertHomeData.isEmpty() ? 0 : Float.MAX_VALUE;
        // Ends up holding the deviation of the last home zone in the list. That radius is used
        // for the home test. It stays 200 when there are no home zones.
        int radius = 200;
        // Stays empty when there are no home zones, and that empty name is then stored for
        // getArriveHomeName.
        String nameHome = "";

        /**计算离当前位置最近的在家安全地带及其名称**/
        for (int i = 0; i < listAlertHomeData.size(); i++) {
            // deviation is parsed as whole meters, and a non-numeric value throws
            // NumberFormatException.
            radius = Integer.parseInt(listAlertHomeData.get(i).deviation);
            LatLng latLngSafeZone = new LatLng(listAlertHomeData.get(i).latitude, listAlertHomeData.get(i).longitude);
            // calculateLineDistance gives the straight-line distance in meters between the zone
            // center and the report position.
            distancesHome = AMapUtils.calculateLineDistance(latLngSafeZone, point);
            // The first zone seeds the minimum and the name. Because the test below uses <=, a
            // later zone at exactly the same distance takes over the name.
            if (i == 0) {
                minDistanceHome = distancesHome;
                nameHome = listAlertHomeData.get(i).name;
            }
            if (distancesHome <= minDistanceHome) {
                minDistanceHome = distancesHome;
                nameHome = listAlertHomeData.get(i).name;
            }
        }
        List<WiFiData> wifiNearList = new ArrayList<>();
        wifiNearList.clear();
        // Nearby Wi-Fi comes from the SDK's latest tracker record for this imei, not from the data
        // argument. That map must therefore hold an entry for imei when this runs.
        wifiNearList = LoveSdk.getLoveSdk().leastTrackerDataMap.get(imei).wifis;
        if (wifiNearList != null && wifiNearList.size() > 0) {
            //根据附近的WiFi判断是否在家
            for (int i = 0; i < listAlertHomeData.size(); i++) {
                for (int k = 0; k < wifiNearList.size(); k++) {
                    // Home zones missing a mac or ssid cannot match and are skipped.
                    if (listAlertHomeData.get(i).mac == null ||
                            listAlertHomeData.get(i).mac == "" ||
                            listAlertHomeData.get(i).ssid == null ||
                            listAlertHomeData.get(i).ssid == "") {
                        continue;
                    }
                    // A match needs both mac and ssid to be equal. Colons are removed from the
                    // stored ssid first, so a stored "ab:cd" is compared as "abcd".
                    if (wifiNearList.get(k).mac.equals(listAlertHomeData.get(i).mac) &&
                            wifiNearList.get(k).ssid.equals(listAlertHomeData.get(i).ssid.contains(":") ?
                                    listAlertHomeData.get(i).ssid.replace(":", "") :
                                    listAlertHomeData.get(i).ssid)) {
                        // The matched zone's name is saved as the arrival name. The return then
                        // bypasses the distance tests and the nearest-name save below.
                        Utils.setSharedPreferencesAll(context, listAlertHomeData.get(i).name, LoveSdk.getLoveSdk().getWearerRecordId(imei), SocketManager.loginMethod);
                        psStatus = PostionStatus.Postion_Status_inHome;
                        return psStatus;
                    }
                }
            }
        }

        /**判读小贝是否在上学放学安全地带**/
        Utils.setSharedPreferencesAll(context, nameHome, LoveSdk.getLoveSdk().getWearerRecordId(imei), SocketManager.loginMethod);
        // Starts as the home radius and is replaced by the deviation of the nearest school zone,
        // using the same <= tie rule as the home loop.
        int radiusSchool = radius;
        for (int i = 0; i < listAlertSchoolData.size(); i++) {
            LatLng latLngSafeZone = new LatLng(listAlertSchoolData.get(i).latitude, listAlertSchoolData.get(i).longitude);
            distancesSchool = AMapUtils.calculateLineDistance(latLngSafeZone, point);
            if (i == 0) {
                minDistanceSchool = distancesSchool;
            }
            if (distancesSchool <= minDistanceSchool) {
                minDistanceSchool = distancesSchool;
                radiusSchool = Integer.parseInt(listAlertSchoolData.get(i).deviation);
            }
        }
        // School wins only when it is strictly nearer than the nearest home zone. It then gives
        // inSchool within its own radius and outSide beyond it.
        if (minDistanceSchool < minDistanceHome) {
            if (minDistanceSchool <= radiusSchool) {
                psStatus = PostionStatus.Postion_Status_inSchool;
            } else {
                psStatus = PostionStatus.Postion_Status_outSide;
            }
        } else if (minDistanceSchool > minDistanceHome) {
            // Home is nearer, so the home radius decides; that radius is the last home zone's
            // deviation.
            if (minDistanceHome <= radius) {
                psStatus = PostionStatus.Postion_Status_inHome;
            } else {
                psStatus = PostionStatus.Postion_Status_outSide;
            }
        } else {
            // Equal distances, including the case of no zones at all where both are 0, give
            // outSide within the home radius and unKnow beyond it.
            if (minDistanceHome <= radius) {
                psStatus = PostionStatus.Postion_Status_outSide;
            } else {
                psStatus = PostionStatus.Postion_Status_unKnow;
            }
        }
        return psStatus;
    }

    /**
     * 部分状态值，在{@link #logTypeStatus}，{@link #mainLogStatus}表示，一般当前状态是否为正常状态或者上一次状态是否为异常状态
     **/
    public enum PartLogStatus {
        /**
         * Positions 0 to 6 match the part codes that getLogType sets through setPartStatus. The
         * code passes plain ints, not these constants, and getLogReminderString reads them to pick
         * or suppress a text.
         */
        HomeSchool_SubStatus_Normal, // 0//正常
        HomeSchool_SubStatus_MorningExceptionOutSideBack, // 1//早上在校异常户外返回
        HomeSchool_SubStatus_NoonRestReachedTohomeAgain, // 2//中午再次到家
        HomeSchool_SubStatus_NoonRestLateToShoolAndNotReachedhome, // 3//午休时间校外延期上学未返回家
        HomeSchool_SubStatus_AfternoonReachedToShoolAndNoonRestNotReachedTohome, // 4//下午到校，中午延期上学未返回家
        HomeSchool_SubStatus_AfternoonExceptionOutBack, // 5//下午在校异常户外返回
        HomeSchool_SubStatus_NoNeedReminder //6//不需要提示
    }

    //位置和时间的log提醒提示
    public static LocAlertLogData getLogType(Context context, String time,
                                             String imei, LocAlertLogData mStatus,
                                             TimeStatus tStatus, PostionStatus pStatus) {
        // Computes the next day status. The period from getTimeStatus selects the outer case, the
        // place selects the middle case and the previous main status selects the transition. Each
        // transition sets a main code and sometimes a part code that changes or silences the
        // reminder text. If the result still reports main 0 and part 0 after the switch, it takes
        // mStatus's values. That is how combinations without a case keep the previous status,
        // provided a new LocAlertLogData starts at 0 and 0.
        LocAlertLogData locAlertLogData = new LocAlertLogData();

        // Codes outside 0 to 14 become HomeSchool_Status_Unknow, so the inner switches always
        // receive a non-null constant.
        MainLogStatus status = getMainLogStatus(mStatus.getMainStatus());
        /**主要状态值**/
        switch (tStatus) { // 判断时间状态属于上学，放学，夜间还是在家
            //上学路上
            case New_Period_Status_OnWayToSchool:
                // Before school starts, home sets MorningInHome, being outside starts the way to
                // school and reaching the school zone counts as arrival. For example, stored
                // MorningInHome (1) plus an outside report at 0750 gives MorningOnWayToShool (2).
                switch (pStatus) { //判断位置状态属于在家、户外还是在学校
                    case Postion_Status_inHome: {
                        switch (status) {
                            case HomeSchool_Status_Unknow:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_MorningInHome));
                                break;
                            case HomeSchool_Status_MorningOnWayToShool:
                                // A report from home after setting off goes back to MorningInHome.
                                // Any later status, such as MorningReachedSchool, is left to the
                                // fallback and kept.
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_MorningInHome));
                                break;
                        }
                    }
                    break;
                    case Postion_Status_outSide: {
                        switch (status) {
                            case HomeSchool_Status_Unknow:
                            case HomeSchool_Status_MorningInHome:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_MorningOnWayToShool));
                                break;
                        }
                    }
                    break;
                    case Postion_Status_inSchool: {
                        switch (status) {
                            case HomeSchool_Status_Unknow:
                            case HomeSchool_Status_MorningInHome:
                            case HomeSchool_Status_MorningOnWayToShool:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_MorningReachedSchool));
                                break;
                        }
                    }
                    break;
                }
                break;
            //上学
            case New_Period_Status_MorningInSchool:
                // During morning school hours, being at home or outside before any arrival counts
                // as late (3). After an arrival (4) it counts as leaving school (5), whether the
                // report shows home or outside.
                switch (pStatus) {//判断位置状态属于在家、户外还是在学校
                    case Postion_Status_inHome: {
                        switch (status) {
                            case HomeSchool_Status_Unknow:
                            case HomeSchool_Status_MorningInHome:
                            case HomeSchool_Status_MorningOnWayToShool:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_MorningLateToShool));
                                break;
                            case HomeSchool_Status_MorningReachedSchool:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_MorningExceptionOutSide));
                                break;
                        }
                    }
                    break;
                    case Postion_Status_outSide: {
                        switch (status) {
                            case HomeSchool_Status_Unknow:
                            case HomeSchool_Status_MorningInHome:
                            case HomeSchool_Status_MorningOnWayToShool:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_MorningLateToShool));
                                break;
                            case HomeSchool_Status_MorningReachedSchool:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_MorningExceptionOutSide));
                                break;
                        }
                    }
                    break;
                    case Postion_Status_inSchool: {
                        switch (status) {
                            case HomeSchool_Status_Unknow:
                            case HomeSchool_Status_MorningInHome:
                            case HomeSchool_Status_MorningOnWayToShool:
                            case HomeSchool_Status_MorningLateToShool:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_MorningReachedSchool));
                                break;
                            case HomeSchool_Status_MorningExceptionOutSide:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_MorningReachedSchool));
                                // getLogReminderString gives no text for main 4 with part 1, so
                                // the arrival text is not repeated after a return.
                                locAlertLogData.setPartStatus(1);//早上异常返回需要部分状态
                                break;
                        }
                    }
                    break;
                }
                break;
            //午休
            case New_Period_Status_NoonRest:
                // At noon, reaching home from any morning status or from the way home gives
                // NoonRestReachedTohome. Being outside heads toward school when there was no
                // morning arrival or after being home, and toward home after a morning arrival.
                switch (pStatus) {//判断位置状态属于在家、户外还是在学校
                    case Postion_Status_inHome: {
                        switch (status) {
                            case HomeSchool_Status_Unknow:
                            case HomeSchool_Status_MorningInHome:
                            case HomeSchool_Status_MorningOnWayToShool:
                            case HomeSchool_Status_MorningLateToShool:
                            case HomeSchool_Status_MorningReachedSchool:
                            case HomeSchool_Status_MorningExceptionOutSide:
                            case HomeSchool_Status_NoonRestOnWayToHome:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_NoonRestReachedTohome));
                                break;
                            case HomeSchool_Status_NoonRestOnWayToShool:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_NoonRestReachedTohome));
                                // getLogReminderString gives no text for main 7 with part 2.
                                locAlertLogData.setPartStatus(2);//中午回家需要部分状态
                                break;
                        }
                    }
                    break;
                    case Postion_Status_outSide: {
                        switch (status) {
                            case HomeSchool_Status_Unknow:
                            case HomeSchool_Status_MorningInHome:
                            case HomeSchool_Status_MorningOnWayToShool:
                            case HomeSchool_Status_MorningLateToShool:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_NoonRestOnWayToShool));
                                break;
                            case HomeSchool_Status_MorningReachedSchool:
                            case HomeSchool_Status_MorningExceptionOutSide:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_NoonRestOnWayToHome));
                                break;
                            case HomeSchool_Status_NoonRestReachedTohome:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_NoonRestOnWayToShool));
                                break;
                        }
                    }
                    break;
                    case Postion_Status_inSchool: {
                        switch (status) {
                            case HomeSchool_Status_Unknow:
                            case HomeSchool_Status_MorningInHome:
                            case HomeSchool_Status_MorningOnWayToShool:
                            case HomeSchool_Status_MorningLateToShool:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_AfternoonReachedToShool));
                                // Part 6 means no reminder: getLogReminderString returns an empty
                                // text for it under main codes 4, 9, 10 and 11.
                                locAlertLogData.setPartStatus(6);//不需要提示
                                break;
                            case HomeSchool_Status_MorningExceptionOutSide:
                            case HomeSchool_Status_NoonRestOnWayToHome:
                                // Seen in school at noon after leaving school or while heading
                                // home, the status returns to the morning arrival, silenced by
                                // part 6.
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_MorningReachedSchool));
                                locAlertLogData.setPartStatus(6);//不需要提示
                                break;
                            case HomeSchool_Status_NoonRestReachedTohome:
                            case HomeSchool_Status_NoonRestOnWayToShool:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_AfternoonReachedToShool));
                                break;
                        }
                    }
                    break;
                }
                break;
            //下学
            case New_Period_Status_AfternoonInSchool:
                // During afternoon school hours, being away from school counts as late after noon
                // (9), or as leaving school (11) after an afternoon arrival (10). Being in school
                // turns each listed earlier status into arrival (10), with part codes that adjust
                // the text.
                switch (pStatus) {//判断位置状态属于在家、户外还是在学校
                    case Postion_Status_inHome: {
                        switch (status) {
                            case HomeSchool_Status_Unknow:
                            case HomeSchool_Status_MorningInHome:
                            case HomeSchool_Status_MorningOnWayToShool:
                            case HomeSchool_Status_MorningLateToShool:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_NoonRestLateToShool));
                                locAlertLogData.setPartStatus(6);//不需要提示
                                break;
                            case HomeSchool_Status_MorningReachedSchool:
                            case HomeSchool_Status_MorningExceptionOutSide:
                            case HomeSchool_Status_NoonRestOnWayToHome:
                            case HomeSchool_Status_NoonRestReachedTohome:
                            case HomeSchool_Status_NoonRestOnWayToShool:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_NoonRestLateToShool));
                                break;
                            case HomeSchool_Status_AfternoonReachedToShool:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_AfternoonExceptionOutSide));
                                break;
                        }
                    }
                    break;
                    case Postion_Status_outSide: {
                        switch (status) {
                            case HomeSchool_Status_Unknow:
                            case HomeSchool_Status_MorningInHome:
                            case HomeSchool_Status_MorningOnWayToShool:
                            case HomeSchool_Status_MorningLateToShool:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_NoonRestLateToShool));
                                locAlertLogData.setPartStatus(6);//不需要提示
                                break;
                            case HomeSchool_Status_MorningReachedSchool:
                            case HomeSchool_Status_MorningExceptionOutSide:
                            case HomeSchool_Status_NoonRestOnWayToHome:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_NoonRestLateToShool));
                                // With part 3, getLogReminderString picks new_localert_log_hint15
                                // instead of logString[9].
                                locAlertLogData.setPartStatus(3);//午休延期到校且未回家需要部分状态
                                break;
                            case HomeSchool_Status_NoonRestReachedTohome:
                            case HomeSchool_Status_NoonRestOnWayToShool:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_NoonRestLateToShool));
                                break;
                            case HomeSchool_Status_AfternoonReachedToShool:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_AfternoonExceptionOutSide));
                                break;
                        }
                    }
                    break;
                    case Postion_Status_inSchool: {
                        switch (status) {
                            case HomeSchool_Status_Unknow:
                            case HomeSchool_Status_MorningInHome:
                            case HomeSchool_Status_MorningOnWayToShool:
                            case HomeSchool_Status_MorningLateToShool:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_AfternoonReachedToShool));
                                break;
                            case HomeSchool_Status_MorningReachedSchool:
                            case HomeSchool_Status_MorningExceptionOutSide:
                            case HomeSchool_Status_NoonRestOnWayToHome:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_AfternoonReachedToShool));
                                // With part 4, getLogReminderString picks new_localert_log_hint16
                                // instead of logString[10].
                                locAlertLogData.setPartStatus(4);//下午到校且午休未回家需要部分状态
                                break;
                            case HomeSchool_Status_NoonRestReachedTohome:
                            case HomeSchool_Status_NoonRestOnWayToShool:
                            case HomeSchool_Status_NoonRestLateToShool:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_AfternoonReachedToShool));
                                break;
                            case HomeSchool_Status_AfternoonExceptionOutSide:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_AfternoonReachedToShool));
                                // getLogReminderString gives no text for main 10 with part 5, so
                                // the arrival is not announced again.
                                locAlertLogData.setPartStatus(5);//下午异常回家需要部分状态
                                break;
                        }
                    }
                    break;
                }
                break;
            //放学路上
            case New_Period_Status_OnWayToHome:
                // On the way home, being at home after any listed status counts as arrived home
                // (14) and being outside counts as on the way (12). A report still in school sets
                // afternoon arrival with part 6, so no text follows.
                switch (pStatus) {//判断位置状态属于在家、户外还是在学校
                    case Postion_Status_inHome: {
                        switch (status) {
                            case HomeSchool_Status_Unknow:
                            case HomeSchool_Status_MorningInHome:
                            case HomeSchool_Status_MorningOnWayToShool:
                            case HomeSchool_Status_MorningLateToShool:
                            case HomeSchool_Status_MorningReachedSchool:
                            case HomeSchool_Status_MorningExceptionOutSide:
                            case HomeSchool_Status_NoonRestOnWayToHome:
                            case HomeSchool_Status_NoonRestReachedTohome:
                            case HomeSchool_Status_NoonRestOnWayToShool:
                            case HomeSchool_Status_NoonRestLateToShool:
                            case HomeSchool_Status_AfternoonReachedToShool:
                            case HomeSchool_Status_AfternoonExceptionOutSide:
                            case HomeSchool_Status_AfternoonOnWayToHome:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_AfternoonReachedHome));
                                break;
                        }
                    }
                    break;
                    case Postion_Status_outSide: {
                        switch (status) {
                            case HomeSchool_Status_Unknow:
                            case HomeSchool_Status_MorningInHome:
                            case HomeSchool_Status_MorningOnWayToShool:
                            case HomeSchool_Status_MorningLateToShool:
                            case HomeSchool_Status_MorningReachedSchool:
                            case HomeSchool_Status_MorningExceptionOutSide:
                            case HomeSchool_Status_NoonRestOnWayToHome:
                            case HomeSchool_Status_NoonRestReachedTohome:
                            case HomeSchool_Status_NoonRestOnWayToShool:
                            case HomeSchool_Status_NoonRestLateToShool:
                            case HomeSchool_Status_AfternoonReachedToShool:
                            case HomeSchool_Status_AfternoonExceptionOutSide:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_AfternoonOnWayToHome));
                                break;
                        }
                    }
                    break;
                    case Postion_Status_inSchool: {
                        switch (status) {
                            case HomeSchool_Status_Unknow:
                            case HomeSchool_Status_MorningInHome:
                            case HomeSchool_Status_MorningOnWayToShool:
                            case HomeSchool_Status_MorningLateToShool:
                            case HomeSchool_Status_MorningReachedSchool:
                            case HomeSchool_Status_MorningExceptionOutSide:
                            case HomeSchool_Status_NoonRestOnWayToHome:
                            case HomeSchool_Status_NoonRestReachedTohome:
                            case HomeSchool_Status_NoonRestOnWayToShool:
                            case HomeSchool_Status_NoonRestLateToShool:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_AfternoonReachedToShool));
                                locAlertLogData.setPartStatus(6);//不需要提示
                                break;
                            case HomeSchool_Status_AfternoonExceptionOutSide:
                            case HomeSchool_Status_AfternoonOnWayToHome:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_AfternoonReachedToShool));
                                locAlertLogData.setPartStatus(6);//不需要提示
                                break;
                        }
                    }
                    break;
                }
                break;
            //在家
            case New_Period_Status_InHome:
                // In the home period, being at home turns any listed status into arrived home
                // (14). Being outside or still in school counts as late home (13), while a stored
                // 13 or 14 is kept by the fallback.
                switch (pStatus) {//判断位置状态属于在家、户外还是在学校
                    case Postion_Status_inHome: {
                        switch (status) {
                            case HomeSchool_Status_Unknow:
                            case HomeSchool_Status_MorningInHome:
                            case HomeSchool_Status_MorningOnWayToShool:
                            case HomeSchool_Status_MorningLateToShool:
                            case HomeSchool_Status_MorningReachedSchool:
                            case HomeSchool_Status_MorningExceptionOutSide:
                            case HomeSchool_Status_NoonRestOnWayToHome:
                            case HomeSchool_Status_NoonRestReachedTohome:
                            case HomeSchool_Status_NoonRestOnWayToShool:
                            case HomeSchool_Status_NoonRestLateToShool:
                            case HomeSchool_Status_AfternoonReachedToShool:
                            case HomeSchool_Status_AfternoonExceptionOutSide:
                            case HomeSchool_Status_AfternoonOnWayToHome:
                            case HomeSchool_Status_AfternoonLateToHome:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_AfternoonReachedHome));
                                break;
                        }
                    }
                    break;
                    case Postion_Status_outSide: {
                        switch (status) {
                            case HomeSchool_Status_Unknow:
                            case HomeSchool_Status_MorningInHome:
                            case HomeSchool_Status_MorningOnWayToShool:
                            case HomeSchool_Status_MorningLateToShool:
                            case HomeSchool_Status_MorningReachedSchool:
                            case HomeSchool_Status_MorningExceptionOutSide:
                            case HomeSchool_Status_NoonRestOnWayToHome:
                            case HomeSchool_Status_NoonRestReachedTohome:
                            case HomeSchool_Status_NoonRestOnWayToShool:
                            case HomeSchool_Status_NoonRestLateToShool:
                            case HomeSchool_Status_AfternoonReachedToShool:
                            case HomeSchool_Status_AfternoonExceptionOutSide:
                            case HomeSchool_Status_AfternoonOnWayToHome:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_AfternoonLateToHome));
                                break;
                        }
                    }
                    break;
                    case Postion_Status_inSchool: {
                        switch (status) {
                            case HomeSchool_Status_Unknow:
                            case HomeSchool_Status_MorningInHome:
                            case HomeSchool_Status_MorningOnWayToShool:
                            case HomeSchool_Status_MorningLateToShool:
                            case HomeSchool_Status_MorningReachedSchool:
                            case HomeSchool_Status_MorningExceptionOutSide:
                            case HomeSchool_Status_NoonRestOnWayToHome:
                            case HomeSchool_Status_NoonRestReachedTohome:
                            case HomeSchool_Status_NoonRestOnWayToShool:
                            case HomeSchool_Status_NoonRestLateToShool:
                            case HomeSchool_Status_AfternoonReachedToShool:
                            case HomeSchool_Status_AfternoonExceptionOutSide:
                            case HomeSchool_Status_AfternoonOnWayToHome:
                                locAlertLogData.setMainStatus(getMainLogStatus(MainLogStatus.HomeSchool_Status_AfternoonLateToHome));
                                break;
                        }
                    }
                    break;
                }
                break;
            // An unknown time has no transitions, and the fallback below keeps the previous
            // status.
            case New_Period_Status_Unknow://未知时间
                break;
        }
        // Both codes must be 0 for the fallback, so a result with main 0 but a non-zero part would
        // be kept as it is.
        if (locAlertLogData.getMainStatus() == 0
                && locAlertLogData.getPartStatus() == 0) {
            locAlertLogData.setMainStatus(mStatus.getMainStatus());
            locAlertLogData.setPartStatus(mStatus.getPartStatus());
        }
        return locAlertLogData;
    }

    /**
     * Builds the previous status from the last stored history entry. The main status counts only
     * when that entry's first six date characters equal today's, while the part code after "?" is
     * taken whatever the date. For example,
     * "240315081530;HomeSchool_Status_MorningReachedSchool?0" read on 240315 gives main 4 and part
     * 0, and read on 240316 gives main 0 and part 0. With no history both are 0.
     */
    private static LocAlertLogData getLocationStatus(Context context, String imei) {
        LocAlertLogData lat = new LocAlertLogData();
        MainLogStatus mStatus = MainLogStatus.HomeSchool_Status_Unknow;
        List<Map<String, String>> infoTemp = new ArrayList<>();
        //从本地数据读取最后小孩位置信息
        infoTemp = getLogTypeInfo(context, LoveSdk.getLoveSdk().getWearerRecordId(imei));
        if (infoTemp != null && infoTemp.size() > 0) {
            String nowTime = Utils.getCurrentTime().substring(0, 6);
            String logTime = StringUtils.substringBefore(infoTemp.get(infoTemp.size() - 1).get(imei), "?");
            String fs = logTime.split(";")[0].toString().trim();
            String[] s = fs.split(";");
            String temp = s[0].toString().trim();
            String time = temp.substring(0, 6);
            if (time.equals(nowTime)) {
                String mainLogStatusTemp = StringUtils.substringBefore(infoTemp.get(infoTemp.size() - 1).get(imei), "?");
                String mainLogStatus = mainLogStatusTemp.split(";")[1].toString().trim();

                // The stored text is the constant's name, so Enum.valueOf throws
                // IllegalArgumentException when it names no MainLogStatus constant.
                mStatus = Enum.valueOf(MainLogStatus.class, mainLogStatus);
                mStatus = getMainLogStatus(getMainLogStatus(mStatus));
            }
            lat.setMainStatus(getMainLogStatus(mStatus));
            String partLogStatusTemp = StringUtils.substringAfter(infoTemp.get(infoTemp.size() - 1).get(imei), "?");
            // parseInt throws NumberFormatException when the text after "?" is not a number.
            lat.setPartStatus(Integer.parseInt(partLogStatusTemp));
        } else {
            lat.setMainStatus(0);
            lat.setPartStatus(0);
        }
        return lat;
    }

    /**
     * 临时保存当前提醒状态
     **/
    private static void saveLogType(LocAlertLogData logTypeStatus, String imei, TrackerLeastData trackerData, Context context) {
        /**如果当前提醒状态不在Log提醒List里面，则进行记录，否则不记录**/
        if (!isLogTypeInArray(context, imei, logTypeStatus, trackerData.time)) {
            // Reached only when today's history lacks this exact status and part. The history
            // entry is appended before the duplicate-alert check below, so a status whose alert
            // already exists is still recorded, and isLogTypeInArray then skips it on later
            // reports that day.
            if (trackerData.time == null || trackerData.time == "")
                return;
            /**记录不同状态的提醒时间数据,在之前的基础上进行累加**/
            initLogType(context, logTypeStatus, trackerData.time, imei);

            /**获取当前Log状态值**/
            int MainStatus = logTypeStatus.getMainStatus();
            int partStatus = logTypeStatus.getPartStatus();

            /**根据Log状态值获取提示内容**/
            String strLog = "";
            // The text depends on the main and part codes and may be empty. An empty text skips
            // only the broadcasts and notification at the end.
            strLog = getLogReminderString(context, MainStatus, partStatus, imei);
            Log.i("Log内容", "" + strLog);
            List<LocAlertLogData> dataList = new ArrayList<>();
            dataList.clear();

            dataList = LoveSdk.getLoveSdk().getAlertLogs(imei);
            if (dataList != null && dataList.size() > 0) {
                /**判断状态值是否重复，如果有重复记录，则放弃记录，防止全界面进行 重复提醒**/
                for (LocAlertLogData data : dataList) {
                    // An existing log with the same alertMsgCode and alertMsgSubcode as
                    // logTypeStatus ends the method here. No log entry, packet or notification
                    // follows, but the history entry written above stays.
                    if (data.alertMsgCode == logTypeStatus.alertMsgCode
                            && data.alertMsgSubcode == logTypeStatus.alertMsgSubcode) {
                        return;
                    }
                }

            } else {
                dataList = new ArrayList<>();
                dataList.clear();
            }
            /**每次保持一份新的的提醒数据 **/
            LocAlertLogData data = new LocAlertLogData(imei, "20" + trackerData.time, strLog, logTypeStatus.getMainStatus(), logTypeStatus.getPartStatus());
            // The report time gets a "20" prefix, so "240315081530" becomes "20240315081530". The
            // list holding the new entry becomes the imei's value in locAlertLogMap. The same
            // text, time and codes, plus the first noon slot's lastUpdatedTime, then go out
            // through SocketManager.
            dataList.add(data);

            /**更新到本地数据**/
            LoveSdk.getLoveSdk().locAlertLogMap.put(imei, dataList);

            /**只需要传递log信息**/
            SocketManager.addNewLocAlertLogSetPkg(imei, strLog, "20" + trackerData.time, NBTime.get(0).lastUpdatedTime, 1, logTypeStatus.getMainStatus(), logTypeStatus.getPartStatus());

            // Notifying needs hasEnabledTimeAlert for the imei. It sends a broadcast when
            // LoveAroundService.isActivityPager is set, and goes through NotifiMessage otherwise.
            if (strLog != null && strLog != "") {
                /**发送新的广播进行推送提醒**/
                if (LoveSdk.getLoveSdk().hasEnabledTimeAlert(imei)) {
                    if (LoveAroundService.isActivityPager) {
                        SendBroadcasts.sendNewLocAlertNotify(context, LoveSdk.getLoveSdk().getWearerDisplayName(imei), strLog);
                    } else {
                        NotifiMessage.notifyNewLocAlert(context, LoveSdk.getLoveSdk().getWearerDisplayName(imei), strLog);
                    }
                }

                // The localertupdateloc broadcast goes out for every non-empty text, whether or
                // not the time alert is enabled.
                SendBroadcasts.sendBoastcasts("com.teldalia.kt.localertupdateloc", context, "", "");
            }

        }

    }


    /***判断Log是否已经存在，是否需要更新***/
    private static boolean isLogTypeInArray(Context context, String imei, LocAlertLogData logTypeStatus, String time) {
        // Returns true when a stored entry has the same first six characters as time and the same
        // "StatusName?part" text after its first ";". For example, stored
        // "240315081530;HomeSchool_Status_MorningReachedSchool?0" and main 4, part 0 at
        // "240315093000" match, but the same status on 240316 does not.
        boolean result = false;
        List<Map<String, String>> infoTemp = new ArrayList<>();
        //从本地数据读取最后小孩位置信息
        infoTemp = getLogTypeInfo(context, LoveSdk.getLoveSdk().getWearerRecordId(imei));
        if (infoTemp != null && infoTemp.size() > 0) {
            for (int i = 0; i < infoTemp.size(); i++) {
                // The status is compared by constant name, as initLogType writes it, not by its
                // integer code.
                String type = String.valueOf(getMainLogStatus(logTypeStatus.getMainStatus())).toString().trim();
                String part = String.valueOf(logTypeStatus.getPartStatus()).toString().trim();

                String fs = StringUtils.substringBefore(infoTemp.get(i).get(imei), "?").split(";")[0].toString().trim().substring(0, 6);
                String nowTime = String.format("%s", time.substring(0, 6).toString().trim());
                // Cutting after the first ";" drops the date and leaves "StatusName?part".
                String statusLog = StringUtils.substringAfter(infoTemp.get(i).get(imei), ";");
                String Status = String.format("%s?%s", type, part);
                /**判断当天是否已经有该Log信息**/
                if (fs.equals(nowTime))
                    /**判断这个Log除日期外的信息是否已经存在**/
                    if (statusLog.equals(Status)) {
                        result = true;
                        return result;
                    }
            }
        } else {
            return result;
        }

        return result;
    }

    /**
     * 用来保存当前状态某个时间点显示的内容，为他的提示内容做准备
     **/
    private static void initLogType(Context context, LocAlertLogData logTypeStatus, String time, String imei) {
        // Appends one entry for this status to the stored history and writes the list back. The
        // entry is a one-key map from imei to "time;StatusName?part".
        List<Map<String, String>> infoTemp = new ArrayList<>();
        /**临时记录日期和状态**/
        Map<String, String> mapTime = new HashMap<>();
        infoTemp = getLogTypeInfo(context, LoveSdk.getLoveSdk().getWearerRecordId(imei));
        mapTime.clear();
        // Times longer than 12 characters lose their first two, so "20240315081530" becomes
        // "240315081530" and stored dates keep the six-character form compared elsewhere.
        if (time.length() > 12)
            time = time.substring(2, time.length());
        String fs = time.toString().trim();
        String type = String.valueOf(getMainLogStatus(logTypeStatus.getMainStatus())).toString().trim();

        String part = String.valueOf(logTypeStatus.getPartStatus()).toString().trim();
        /**记录日期和状态**/
        /**date;AlarmType?part**/
        mapTime.put(imei, String.format("%s;%s?%s", fs, type, part));
        if (mapTime != null && mapTime.size() > 0)
            infoTemp.add(mapTime);
        /**保存最新数据**/
        saveLogTypeInfo(context, LoveSdk.getLoveSdk().getWearerRecordId(imei), infoTemp);
    }

    /**
     * Chooses the reminder text for a main code and a part code, and codes without a case give an
     * empty text. For example, main 10 with part 4 gives new_localert_log_hint16, part 0 gives
     * logString[10] and part 6 gives nothing; for 10 the first two also need
     * hasEachEnabledTimeAlert.
     */
    private static String getLogReminderString(Context context, int MainStatus, int partStatus, String imei) {
        String log = "";
        switch (MainStatus) {
            case 3:
                log = getLogString(context, MainStatus);
                break;
            case 4:
                if (partStatus == 1 || partStatus == 6)
                    log = "";
                else
                    log = getLogString(context, MainStatus);
                break;
            // Main 7 puts the name from getArriveHomeName into the text as its format argument,
            // unless part 2 silences it.
            case 7:
                if (partStatus == 2)
                    log = "";
                else
                    log = String.format(getLogString(context, MainStatus), getArriveHomeName(context, imei));
                break;
            case 9:
                if (partStatus == 6)
                    log = "";
                else if (partStatus == 3)
                    log = context.getResources().getString(R.string.new_localert_log_hint15);
                else
                    log = getLogString(context, MainStatus);
                break;
            case 10:
                if (partStatus == 5 || partStatus == 6)
                    log = "";
                else if (partStatus == 4)
                    log = context.getResources().getString(R.string.new_localert_log_hint16);
                else
                    log = getLogString(context, MainStatus);
                break;
            case 11:
                if (partStatus == 6)
                    log = "";
                break;

            case 13:
                log = getLogString(context, MainStatus);
                break;
            // Main 14 always formats the stored home name into its text.
            case 14:
                log = String.format(getLogString(context, MainStatus), getArriveHomeName(context, imei));
                break;
        }
        /**这几种状态在对应提醒未开启时不返回内容**/
        if ((MainStatus == 7 || MainStatus == 9 || MainStatus == 10))
            if (!LoveSdk.getLoveSdk().hasEachEnabledTimeAlert(imei)) {
                // Main codes 7, 9 and 10 are silenced when hasEachEnabledTimeAlert is false for
                // the imei. The other codes depend only on the switch above.
                log = "";
            }
        return log;
    }

    /**
     * Encodes a status as its position in MainLogStatus, from 0 to 14. These codes are what
     * LocAlertLogData carries and what indexes logString. A null argument throws
     * NullPointerException at the switch.
     */
    public static int getMainLogStatus(MainLogStatus mainLogStatus) {
        int status = -1;
        switch (mainLogStatus) {
            case HomeSchool_Status_Unknow:
                status = 0;
                break;
            case HomeSchool_Status_MorningInHome:
                status = 1;
                break;
            case HomeSchool_Status_MorningOnWayToShool:
                status = 2;
                break;
            case HomeSchool_Status_MorningLateToShool:
                status = 3;
                break;
            case HomeSchool_Status_MorningReachedSchool:
                status = 4;
                break;
            case HomeSchool_Status_MorningExceptionOutSide:
                status = 5;
                break;
            case HomeSchool_Status_NoonRestOnWayToHome:
                status = 6;
                break;
            case HomeSchool_Status_NoonRestReachedTohome:
                status = 7;
                break;
            case HomeSchool_Status_NoonRestOnWayToShool:
                status = 8;
                break;
            case HomeSchool_Status_NoonRestLateToShool:
                status = 9;
                break;
            case HomeSchool_Status_AfternoonReachedToShool:
                status = 10;
                break;
            case HomeSchool_Status_AfternoonExceptionOutSide:
                status = 11;
                break;
            case HomeSchool_Status_AfternoonOnWayToHome:
                status = 12;
                break;
            case HomeSchool_Status_AfternoonLateToHome:
                status = 13;
                break;
            case HomeSchool_Status_AfternoonReachedHome:
                status = 14;
                break;
        }
        return status;
    }

    /**
     * int=>MainLogStatus
     **/
    public static MainLogStatus getMainLogStatus(int status) {
        // Decodes 0 to 14 back to the constant at that position. Any other value, such as -1 or
        // 15, gives HomeSchool_Status_Unknow.
        MainLogStatus state = MainLogStatus.HomeSchool_Status_Unknow;
        switch (status) {
            case 0:
                state = MainLogStatus.HomeSchool_Status_Unknow;
                break;
            case 1:
                state = MainLogStatus.HomeSchool_Status_MorningInHome;
                break;
            case 2:
                state = MainLogStatus.HomeSchool_Status_MorningOnWayToShool;
                break;
            case 3:
                state = MainLogStatus.HomeSchool_Status_MorningLateToShool;
                break;
            case 4:
                state = MainLogStatus.HomeSchool_Status_MorningReachedSchool;
                break;
            case 5:
                state = MainLogStatus.HomeSchool_Status_MorningExceptionOutSide;
                break;
            case 6:
                state = MainLogStatus.HomeSchool_Status_NoonRestOnWayToHome;
                break;
            case 7:
                state = MainLogStatus.HomeSchool_Status_NoonRestReachedTohome;
                break;
            case 8:
                state = MainLogStatus.HomeSchool_Status_NoonRestOnWayToShool;
                break;
            case 9:
                state = MainLogStatus.HomeSchool_Status_NoonRestLateToShool;
                break;
            case 10:
                state = MainLogStatus.HomeSchool_Status_AfternoonReachedToShool;
                break;
            case 11:
                state = MainLogStatus.HomeSchool_Status_AfternoonExceptionOutSide;
                break;
            case 12:
                state = MainLogStatus.HomeSchool_Status_AfternoonOnWayToHome;
                break;
            case 13:
                state = MainLogStatus.HomeSchool_Status_AfternoonLateToHome;
                break;
            case 14:
                state = MainLogStatus.HomeSchool_Status_AfternoonReachedHome;
                break;
        }
        return state;
    }

    /**
     * 发送Log前先确定到家的名称
     **/
    public static String getArriveHomeName(Context context, String imei) {
        // Reads the zone name that getPositionStatus saved, passing the same record id and
        // SocketManager.loginMethod. The result fills the texts for main codes 7 and 14.
        return Utils.getStringSharedPreferences(context, LoveSdk.getLoveSdk().getWearerRecordId(imei), SocketManager.loginMethod);
    }

    /*** 时间所在的状态**/
    public static enum TimeStatus {
        /**
         * getTimeStatus never returns New_Period_Status_MorningInHome, and getLogType has no case
         * for it.
         */
        New_Period_Status_MorningInHome, // 0 //在家 ,没有返回
        New_Period_Status_OnWayToSchool, // 1 // 起床到上学前
        New_Period_Status_MorningInSchool, // 2 // 上学
        New_Period_Status_NoonRest, // 3 //午休
        New_Period_Status_AfternoonInSchool, // 4 // 下午上学
        New_Period_Status_OnWayToHome, // 5 // 放学回家
        New_Period_Status_InHome, // 6 // 夜间 --在家
        New_Period_Status_Unknow // 7//未知时间
    }

    /**
     * 主要状态值，用于保存log状态
     **/
    public enum MainLogStatus {
        /**
         * Constant names are written into stored history and parsed back with Enum.valueOf, and
         * positions serve as the integer codes. Renaming or reordering constants therefore changes
         * how existing history and codes are read.
         */
        HomeSchool_Status_Unknow, // 0// 未知
        HomeSchool_Status_MorningInHome, // 1// 早上在家
        HomeSchool_Status_MorningOnWayToShool, // 2// 早上上学路上
        HomeSchool_Status_MorningLateToShool,  // 3// 早上上学未到
        HomeSchool_Status_MorningReachedSchool,// 4// 早上上学到达
        HomeSchool_Status_MorningExceptionOutSide, // 5// 早上上学异常离开
        HomeSchool_Status_NoonRestOnWayToHome, // 6// 中午休息回家
        HomeSchool_Status_NoonRestReachedTohome, // 7// 中午休息到家
        HomeSchool_Status_NoonRestOnWayToShool, // 8//  中午休息返校
        HomeSchool_Status_NoonRestLateToShool, // 9//  中午休息未到
        HomeSchool_Status_AfternoonReachedToShool, // 10// 下午到校
        HomeSchool_Status_AfternoonExceptionOutSide,// 11// 下午在校异常离开
        HomeSchool_Status_AfternoonOnWayToHome, // 12//下午放学回家
        HomeSchool_Status_AfternoonLateToHome, // 13// 下午放学未到家
        HomeSchool_Status_AfternoonReachedHome// 14//下午放学到家
    }

    /**
     * 清楚对应小孩的位置信息
     **/
    public static void clearLogType(Context context, String imei) {
        // Empties the wearer's whole stored history. Nothing is written when it is already empty,
        // and any exception is swallowed.
        if (imei == null || imei == "")
            return;
        try {
            List<Map<String, String>> infoTemp = new ArrayList<>();
            infoTemp = getLogTypeInfo(context, LoveSdk.getLoveSdk().getWearerRecordId(imei));

            if (infoTemp != null && infoTemp.size() > 0) {
                infoTemp.clear();
                saveLogTypeInfo(context, LoveSdk.getLoveSdk().getWearerRecordId(imei), infoTemp);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 用于界面转换，初始化状态
     **/
    public static void initLocationStatus(Context context, String imei) {
        /**清理掉不同时间的提醒**/
        clearTadayLog(context, imei, Utils.getCurrentTime());
    }

    /***清理掉不同时间的提醒**/
    private static void clearTadayLog(Context context, String imei, String nowTime) {
        // Rewrites the history keeping only entries dated differently from today, so today's
        // entries are removed. With today 240316, an entry dated 240315 stays and one dated 240316
        // goes.
        List<Map<String, String>> infoTemp = new ArrayList<>();
        List<Map<String, String>> infoTemp_send = new ArrayList<>();
        infoTemp_send.clear();
        /**保存不同时间的对应提醒信息**/
        /**返回当前小孩新的log信息记录**/
        infoTemp = getLogTypeInfo(context, LoveSdk.getLoveSdk().getWearerRecordId(imei));
        if (infoTemp != null && infoTemp.size() > 0) {
            for (int i = 0; i < infoTemp.size(); i++) {
                // getLogTypeTime re-reads the stored list for each index. The kept maps go into a
                // new list that replaces the stored one.
                if (!nowTime.toString().substring(0, 6).equals(getLogTypeTime(context, imei, i)))
                    infoTemp_send.add(infoTemp.get(i));
            }
            saveLogTypeInfo(context, LoveSdk.getLoveSdk().getWearerRecordId(imei), infoTemp_send);
        }


    }

    /**
     * 获取时间
     **/
    public static String getLogTypeTime(Context context, String imei, int data) {
        // Returns the first six date characters of the entry at index data, or null when nothing
        // is stored. An index past the end throws IndexOutOfBoundsException.
        List<Map<String, String>> infoTemp = new ArrayList<>();
        infoTemp.clear();
        /**返回当前小孩新的log信息记录**/
        infoTemp = getLogTypeInfo(context, LoveSdk.getLoveSdk().getWearerRecordId(imei));
        if (infoTemp != null && infoTemp.size() > 0) {
            String logTime = StringUtils.substringBefore(infoTemp.get(data).get(imei), "?");
            String fs = logTime.split(";")[0];
            return fs.substring(0, 6);
        }
        return null;
    }

    /**
     * 清楚对应小孩的某条位置信息
     **/
    public static void clearLogTypeInfo(Context context, String imei, int data) {
        // Removes the entry at index data and writes the list back, and the write happens even
        // when the list was empty. An index past the end throws IndexOutOfBoundsException.
        List<Map<String, String>> infoTemp = new ArrayList<>();
        infoTemp.clear();
        /**返回当前小孩新的log信息记录**/
        infoTemp = getLogTypeInfo(context, LoveSdk.getLoveSdk().getWearerRecordId(imei));
        if (infoTemp != null && infoTemp.size() > 0) {
            infoTemp.remove(data);
        }
        /**保存某个属性数据**/
        saveLogTypeInfo(context, LoveSdk.getLoveSdk().getWearerRecordId(imei), infoTemp);
    }

    /**
     * 读取某个属性数据
     **/
    public static List<Map<String, String>> getLogTypeInfo(Context context, String imei) {
        // The imei parameter is used only as the key in the "localert" preferences file. Callers
        // in this class pass the wearer record id, while the maps inside are keyed by imei.
        List<Map<String, String>> datas = new ArrayList<>();
        final String NAME = "localert";
        int MODE = Context.MODE_PRIVATE;
        String key = imei;
        String INFOS = "";
        // 获取存储的JSON字符串
        SharedPreferences sp = context.getSharedPreferences(NAME, MODE);
        // A missing key yields an empty string.
        INFOS = sp.getString(key, "");
        // 将JSON字符串转换为JSONArray对象实力
        try {
            // If the stored text is empty or not a JSON array, the list comes back empty. If an
            // element is not an object, the maps read before it are returned.
            JSONArray jsonArray = new JSONArray(INFOS);
            /**将JSONArray转为附有信息的数组**/
            // 循环读取数据
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                // 取出每个元素对象
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Map<String, String> data = new HashMap<>();
                // 取出元素里面的所有键
                JSONArray names = jsonObject.names();
                // 按照所有键遍历所有值
                if (names != null) {
                    for (int j = 0; j < names.length(); j++) {
                        String name = names.getString(j);
                        String value = jsonObject.getString(name);
                        data.put(name, value);
                    }
                }
                datas.add(data);
            }
            return datas;
        } catch (JSONException e) {
            /**解析失败时返回已读取的数据**/
        }
        return datas;

    }

    /**
     * 保存某个属性数据
     **/
    public static void saveLogTypeInfo(Context context, String imei, List<Map<String, String>> datas) {
        // Serialises each map as a JSON object with its entries as properties. The whole array is
        // stored under the key in the "localert" file, replacing what was there, and
        // getLogTypeInfo reads it back.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < datas.size(); i++) {
            Map<String, String> data = datas.get(i);
            Iterator<Map.Entry<String, String>> iterator = data.entrySet()
                    .iterator();
            JSONObject object = new JSONObject();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                try {
                    // A property whose put fails is left out, and the rest of the map is kept.
                    object.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                }
            }
            jsonArray.put(object);
        }
        final String NAME = "localert";
        int MODE = Context.MODE_PRIVATE;
        String key = imei;
        // 创建或存储数据的SharedPreferences对象
        SharedPreferences sp = context.getSharedPreferences(NAME, MODE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, jsonArray.toString());// 存入json字符串
        // commit writes synchronously on the calling thread before returning.
        editor.commit();// 提交修改
    }

    /**
     * 返回时间所属周数
     **/
    public static int gewWeekInYear(String time) {
        // Parses a yyMMddHHmmss string such as "240315081530". If parsing fails, the calendar
        // keeps the current time, so the current week is returned.
        DateFormat df = new SimpleDateFormat("yyMMddHHmmss");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(df.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Week numbering follows the default locale's Calendar rules for the first day of the
        // week.
        return c.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * 返回当前时间所属周数
     **/
    public static int gewWeekInYear() {
        // Current week under the same Calendar rules, which clearLogWeek compares with each
        // entry's week.
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.WEEK_OF_YEAR);
    }

}
