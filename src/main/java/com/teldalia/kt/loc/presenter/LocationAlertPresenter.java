/*
 * Edits two location reminders for the current wearer, one for home and one for school, and
 * reports to a view interface. loadAlertData reads the cached LocationAlert from LoveSdk and shows
 * its times, addresses and selected weekdays; any coordinate without an address text is
 * reverse-geocoded. onSaveClick checks and normalises the entered times and fills the coordinate
 * fields. It then either asks the view for a dialog or calls submitAlerts, which queues an update
 * when an alert exists and an add otherwise. The receiver registered in the constructor handles
 * the results, and onDestroy unregisters it.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.LocationAlert;
import com.teldalia.kt.loc.data.LocationAlertData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.notice;
import com.teldalia.kt.loc.inf.ILocationAlertView;
import com.teldalia.kt.loc.longsocket.LongSocketCmd;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.service.LoveAroundService;
import com.teldalia.kt.utils.LocationAlertUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 位置提醒页面 Presenter
 * 封装位置提醒页面的业务逻辑
 */
public class LocationAlertPresenter implements GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Both are set in the constructor and cleared in onDestroy. onRegeocodeSearched checks view
     * for null, so a geocode result that arrives after onDestroy is dropped.
     */
    private Context context;
    private ILocationAlertView view;

    // --- 状态字段 ---
    private LatLng homeLatLng;
    /**
     * Set only by onSchoolAddressPicked. putSchoolLocation accepts it when either component is
     * non-zero. prepareCoordinates accepts it only when both are non-zero. Otherwise the stored
     * alert coordinates are used.
     */
    private LatLng schoolLatLng;
    /**
     * Weekday labels from R.array.week_text, loaded by loadAlertData. They are the keys of
     * weekStatus, and each label's index is that day's position in the encoded trigger string.
     * loadAlertData must have run before resetDefaults or the encode and decode helpers use them.
     */
    private String[] weekTexts;
    /**
     * Captured by loadAlertData. The receiver, resetDefaults, sendAttendanceQuery and submitAlerts
     * read its id, imei and wearer id from here.
     */
    private Wearer wearer;
    /**
     * Settings cached by LoveSdk for the wearer's imei. Null means none exist yet, so submitAlerts
     * sends an add packet instead of an update.
     */
    private LocationAlert locationAlert;

    private String jxtxId1;
    private String jxtxId2;
    /**
     * Replaced by a new instance on every reverseGeocode call, so it holds only the latest search.
     */
    private GeocodeSearch geocodeSearch;
    /**
     * Points sent for reverse geocoding by updateAlertViews. applyAddress compares each result's
     * query point against them to decide which address label it fills.
     */
    private LatLonPoint homePoint;
    private LatLonPoint schoolPoint;
    /**
     * Coordinates sent by submitAlerts. prepareCoordinates fills them, so it must run first; if it
     * never runs they stay 0.0.
     */
    private double homeLatitude;
    private double homeLongitude;
    private double schoolLatitude;
    private double schoolLongitude;

    /**
     * Maps a weekday label to 1 (listed as a school day) or 0. It is rebuilt by decodeWeekStatus
     * and resetDefaults, replaced by setWeekStatus, and read by encodeWeekStatus and the display
     * loops.
     */
    public Map<String, Integer> weekStatus = new HashMap<String, Integer>();

    // 通知模式，固定传0
    private int noticeMode = 0;
    /**
     * Captured by onSaveClick. homeAlertTime, inSchoolTime and outSchoolTime are stored as digits
     * plus "00", for example "17:30" becomes "173000". inHomeTime and schoolAlertTime keep the
     * text as entered.
     */
    private String inHomeTime;
    private String homeAlertTime; // 回家提醒时间
    private String schoolAlertTime;
    private String inSchoolTime;  // 到校时间
    private String outSchoolTime; // 离校时间
    private String toSchoolTime;  // 上课日（显示文本）

    // --- 广播接收器，处理保存/查询类命令回调 ---
    BroadcastReceiver alertReceiver = new BroadcastReceiver() {
        // A save or update result requeues a settings query by wearer id, clears
        // LocationAlertUtil's log info for the imei and sends the view back. A query result
        // dismisses the dialog and reloads the screen from LoveSdk.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.teldalia.kt.localertset") || action.equals("com.teldalia.kt.localertupdate")) {
                // 保存/更新成功 -> 重新查询位置提醒设置 + 通知页面返回
                SocketManager.addLocAlertQueryPkg(wearer.id);
                view.notifyToast(context.getString(R.string.localert_updateingok));
                LocationAlertUtil.clearLogTypeInfo(context, wearer.imei);
                view.notifyToBack();
            } else if (action.equals("com.teldalia.kt.localertget")) {
                // 查询成功 -> 刷新界面，必要时发送 cxwz 指令
                view.notifyDismissDialog();
                loadAlertData();

                // While LoveAroundService.isActivityPager is set, a query result also queues a
                // cxwz command built as kt*cxwz*<imei>*.
                if (LoveAroundService.isActivityPager) {
                    String cmd = "kt*cxwz*" + wearer.imei + "*";
                    SocketManager.addCMDSendPkg("cxwz", wearer.imei, cmd);
                }
            }

            // 服务器返回消息
            String msg = intent.getStringExtra("msg");
            // The msg extra is toasted for any of the three actions, unless it is null or the
            // literal text "null".
            if (msg != null && msg != "" && !msg.equals("null")) {
                view.notifyToast(msg);
            }
        }
    };

    /**
     * The receiver stays registered for the presenter's whole lifetime, and onDestroy is the only
     * place that unregisters it.
     */
    public LocationAlertPresenter(Context context, ILocationAlertView view) {
        this.context = context;
        this.view = view;
        registerAlertReceiver();
    }

    // ===================== 数据加载 =====================

    /**
     * 加载位置提醒数据并刷新界面
     */
    public void loadAlertData() {
        // The labels are reloaded on each call so that weekTexts exists before decodeWeekStatus
        // indexes into it.
        weekTexts = context.getResources().getStringArray(R.array.week_text);
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        // With no wearer or no cached alert the view is left unchanged; resetDefaults is the path
        // that shows fallback values.
        if (wearer != null) {
            locationAlert = LoveSdk.getLoveSdk().getLocationAlertByImei(wearer.imei);
            if (locationAlert != null) {
                updateAlertViews();
            }
        }
    }

    /**
     * 设置星期状态
     */
    public void setWeekStatus(Map<String, Integer> weekStatus) {
        // The caller's map is kept as is rather than copied. Call updateToSchoolText to refresh
        // the label.
        this.weekStatus = weekStatus;
    }

    /**
     * 获取家地址坐标并放入 Intent
     */
    public Intent putHomeLocation(Intent intent) {
        // A picked home point wins if either component is non-zero; otherwise the stored alert's
        // coordinates are sent. If neither exists, the intent is returned without mLat or mLng.
        if (homeLatLng != null && (homeLatLng.latitude != 0.0 || homeLatLng.longitude != 0.0)) {
            intent.putExtra("mLat", homeLatLng.latitude);
            intent.putExtra("mLng", homeLatLng.longitude);
        } else if (locationAlert != null) {
            intent.putExtra("mLat", locationAlert.homeLat);
            intent.putExtra("mLng", locationAlert.homeLon);
        }
        return intent;
    }

    /**
     * 获取校地址坐标并放入 Intent
     */
    public Intent putSchoolLocation(Intent intent) {
        // Same selection as putHomeLocation, using the school pick and the stored school
        // coordinates.
        if (schoolLatLng != null && (schoolLatLng.latitude != 0.0 || schoolLatLng.longitude != 0.0)) {
            intent.putExtra("mLat", schoolLatLng.latitude);
            intent.putExtra("mLng", schoolLatLng.longitude);
        } else if (locationAlert != null) {
            intent.putExtra("mLat", locationAlert.schoolLat);
            intent.putExtra("mLng", locationAlert.schoolLon);
        }
        return intent;
    }

    /**
     * 弹出星期选择对话框
     */
    public void showWeekDialog() {
        // Hands the live weekStatus map to the view.
        view.notifyMyDialog(weekStatus);
    }

    // ===================== UI 刷新 =====================

    /**
     * 从 LocationAlert 数据刷新所有 UI 显示
     */
    private void updateAlertViews() {
        // Stored times pass through formatTime, so "0700" is shown as "07:00" and a null stays
        // null.
        view.updateTvInHomeTime(formatTime(locationAlert.inHomeTime));
        view.updateTvInSchoolTime(formatTime(locationAlert.inSchoolTime));
        view.updateTvOutSchoolTime(formatTime(locationAlert.outSchoolTime));

        // An existing address text is shown directly. An empty or absent one starts an
        // asynchronous reverse geocode of the stored coordinates, and the result lands in
        // applyAddress.
        if (locationAlert.homeAddresss != null && locationAlert.homeAddresss != "") {
            view.updateTvHomeAddress(locationAlert.homeAddresss);
        } else {
            homePoint = new LatLonPoint(locationAlert.homeLat, locationAlert.homeLon);
            reverseGeocode(homePoint);
        }

        if (locationAlert.schoolAddress != null && locationAlert.schoolAddress != "") {
            view.updateTvSchoolAddress(locationAlert.schoolAddress);
        } else {
            schoolPoint = new LatLonPoint(locationAlert.schoolLat, locationAlert.schoolLon);
            reverseGeocode(schoolPoint);
        }

        // 解码星期状态并生成显示文本
        decodeWeekStatus(locationAlert.noticeTrigger);
        String toSchoolText = "";
        // The loop indexes weekTexts by position up to the map's size, so the map must hold
        // exactly the first size labels as keys; a missing key would unbox null.
        for (int i = 0; i < weekStatus.size(); i++) {
            if (weekStatus.get(weekTexts[i]) == 1) {
                toSchoolText = toSchoolText != "" ? toSchoolText + "、" + weekTexts[i] : toSchoolText + weekTexts[i];
            }
        }
        view.updateTvToSchoolTime(toSchoolText);
    }

    /**
     * 查询位置提醒设置，并显示默认值
     */
    public void resetDefaults() {
        // The query is queued only when loadAlertData found a wearer. The defaults below show at
        // once and are overwritten when the query result triggers loadAlertData again.
        if (wearer != null) {
            view.notifyShowDialog(context.getString(R.string.common_loading));
            SocketManager.addLocAlertQueryPkg(wearer.id);
        }

        view.updateTvInHomeTime("18:00");
        view.updateTvInSchoolTime("07:00");
        view.updateTvOutSchoolTime("17:00");

        weekStatus = new HashMap<String, Integer>();
        weekStatus.clear();
        // Indexes 1 to 5 are marked 1 and indexes 0 and 6 get 0, so encodeWeekStatus turns this
        // map into "0111110".
        for (int i = 0; i < 7; i++) {
            if (i != 0 && i < 6) {
                weekStatus.put(weekTexts[i], 1);
            } else {
                weekStatus.put(weekTexts[i], 0);
            }
        }

        String toSchoolText = "";
        for (int i = 0; i < weekStatus.size(); i++) {
            if (weekStatus.get(weekTexts[i]) == 1) {
                toSchoolText = toSchoolText != "" ? toSchoolText + "、" + weekTexts[i] : toSchoolText + weekTexts[i];
            }
        }
        view.updateTvToSchoolTime(toSchoolText);
    }

    // ===================== 提交流程 =====================

    /**
     * 准备提交所需的经纬度数据
     */
    public void prepareCoordinates() {
        // Starts from the stored alert coordinates. Each pair is overridden by a picked point only
        // when both its latitude and longitude are non-zero.
        if (locationAlert != null) {
            jxtxId1 = locationAlert.jxtxID1;
            jxtxId2 = locationAlert.jxtxID2;
            homeLatitude = locationAlert.homeLat;
            homeLongitude = locationAlert.homeLon;
            schoolLatitude = locationAlert.schoolLat;
            schoolLongitude = locationAlert.schoolLon;

            if (homeLatLng != null && homeLatLng.latitude != 0.0 && homeLatLng.longitude != 0.0) {
                homeLatitude = homeLatLng.latitude;
                homeLongitude = homeLatLng.longitude;
            }

            if (schoolLatLng != null && schoolLatLng.latitude != 0.0 && schoolLatLng.longitude != 0.0) {
                schoolLatitude = schoolLatLng.latitude;
                schoolLongitude = schoolLatLng.longitude;
            }
        } else {
            // Without a stored alert, any pair not overridden keeps its previous value, which is
            // 0.0 if never set.
            if (homeLatLng != null && homeLatLng.latitude != 0.0 && homeLatLng.longitude != 0.0) {
                homeLatitude = homeLatLng.latitude;
                homeLongitude = homeLatLng.longitude;
            }

            if (schoolLatLng != null && schoolLatLng.latitude != 0.0 && schoolLatLng.longitude != 0.0) {
                schoolLatitude = schoolLatLng.latitude;
                schoolLongitude = schoolLatLng.longitude;
            }
        }
    }

    /**
     * 发送 wzgz kq 指令，然后提交设置
     */
    public void sendAttendanceQuery() {
        // The wzgz kq command for the wearer's imei is queued before the alert packets that
        // submitAlerts adds.
        String cmd_sb = "kt*wzgz*kq*" + wearer.imei + "*";
        SocketManager.addCMDSendPkg(LongSocketCmd.CMD_WZGZ_KQ, wearer.imei, cmd_sb);
        submitAlerts();
    }

    /**
     * 添加或更新位置提醒
     */
    public void submitAlerts() {
        // Both branches build the same pair of records, re-encoding the weekday string for each.
        // Type 1 (home) uses homeAlertTime for both notice times and inHomeTime for both alert
        // times. Type 2 (school) uses inSchoolTime and outSchoolTime as notice times and
        // schoolAlertTime for both alert times. The update branch also passes jxtxID1 and jxtxID2
        // from the stored alert.
        if (locationAlert != null) {
            // 有位置提醒数据，提交修改指令
            notice noticemodel1 = new notice(true, encodeWeekStatus(weekStatus), homeAlertTime, homeAlertTime, noticeMode);
            LocationAlertData lad1 = new LocationAlertData(locationAlert.jxtxID1, wearer.getWearerId(), inHomeTime, inHomeTime, 1, homeLatitude, homeLongitude, noticemodel1);

            notice noticemodel2 = new notice(true, encodeWeekStatus(weekStatus), inSchoolTime, outSchoolTime, noticeMode);
            LocationAlertData lad2 = new LocationAlertData(locationAlert.jxtxID2, wearer.getWearerId(), schoolAlertTime, schoolAlertTime, 2, schoolLatitude, schoolLongitude, noticemodel2);

            List<LocationAlertData> list = new ArrayList<>();
            list.clear();
            list.add(lad1);
            list.add(lad2);
            SocketManager.addLocAlertUpdatePkg(list);
        } else {
            // 没有位置提醒数据，提交添加指令
            notice noticemodel1 = new notice(true, encodeWeekStatus(weekStatus), homeAlertTime, homeAlertTime, noticeMode);
            LocationAlertData lad1 = new LocationAlertData(wearer.getWearerId(), inHomeTime, inHomeTime, 1, homeLatitude, homeLongitude, noticemodel1);

            notice noticemodel2 = new notice(true, encodeWeekStatus(weekStatus), inSchoolTime, outSchoolTime, noticeMode);
            LocationAlertData lad2 = new LocationAlertData(wearer.getWearerId(), schoolAlertTime, schoolAlertTime, 2, schoolLatitude, schoolLongitude, noticemodel2);

            List<LocationAlertData> list = new ArrayList<>();
            list.clear();
            list.add(lad1);
            list.add(lad2);
            SocketManager.addLocAlertSetPkg(list);
        }
    }

    /**
     * 编码星期状态（按星期文本数组顺序拼接）
     */
    private String encodeWeekStatus(Map<String, Integer> weekStatMap) {
        // Appends each day's value in weekTexts order, so the resetDefaults map gives "0111110". A
        // missing key appends the text "null", because String.valueOf receives a null Integer.
        String tempWeekStr = "";
        for (int i = 0; i < weekStatMap.size(); i++) {
            tempWeekStr = tempWeekStr + String.valueOf(weekStatMap.get(weekTexts[i]));
        }
        return tempWeekStr;
    }

    /**
     * 解码星期状态（从拼接字符串还原）
     */
    private void decodeWeekStatus(String noticeTrigger) {
        // Each character becomes one day's value in label order. A null trigger leaves weekStatus
        // untouched, a non-digit makes parseInt throw, and the trigger must not be longer than
        // weekTexts.
        if (noticeTrigger != null) {
            weekStatus = new HashMap<String, Integer>();
            weekStatus.clear();
            for (int i = 0; i < noticeTrigger.length(); i++) {
                weekStatus.put(weekTexts[i], Integer.parseInt(noticeTrigger.substring(i, i + 1)));
            }
        }
    }

    // ===================== 点击事件处理 =====================

    /**
     * 保存按钮点击 - 输入校验后按定位开关状态处理
     */
    public void onSaveClick(String inHomeTime, String homeAlertTime, String schoolAlertTime,
                            String inSchoolTime, String outSchoolTime, String toSchoolTime) {
        // Fields are checked in order, and the first empty one shows its own hint and stops the
        // save. A null argument throws at length(). toSchoolTime is only checked for being
        // non-empty; the weekday selection actually sent comes from weekStatus.
        this.inHomeTime = inHomeTime;
        if (this.inHomeTime != "" && this.inHomeTime.length() != 0) {
            this.homeAlertTime = homeAlertTime;
            if (this.homeAlertTime != "" && this.homeAlertTime.length() != 0) {
                this.homeAlertTime = this.homeAlertTime.replace(":", "") + "00";
                this.schoolAlertTime = schoolAlertTime;
                if (this.schoolAlertTime != "" && this.schoolAlertTime.length() != 0) {
                    this.inSchoolTime = inSchoolTime;
                    if (this.inSchoolTime != "" && this.inSchoolTime.length() != 0) {
                        this.inSchoolTime = this.inSchoolTime.replace(":", "") + "00";
                        this.outSchoolTime = outSchoolTime;
                        if (this.outSchoolTime != "" && this.outSchoolTime.length() != 0) {
                            this.outSchoolTime = this.outSchoolTime.replace(":", "") + "00";
                            this.toSchoolTime = toSchoolTime;
                            if (this.toSchoolTime != "" && this.toSchoolTime.length() != 0) {
                                // 校验时间顺序
                                if (checkTimeOrder(this.inSchoolTime, this.outSchoolTime, this.homeAlertTime)) {
                                    // 检查定位开关
                                    prepareCoordinates();
                                    // If the wearer's locSwh parameter is off, the view shows a
                                    // dialog instead of submitting. prepareCoordinates has already
                                    // run, so a later submitAlerts or sendAttendanceQuery uses
                                    // those coordinates.
                                    boolean isApp = LoveSdk.getLoveSdk().trackerData.getWearerParaStatus(
                                            LoveSdk.getLoveSdk().getCurrentWearer().imei, "locSwh");
                                    if (!isApp) {
                                        // 开关未开启 -> 弹出对话框
                                        view.notifyShowMyDialog(wearer);
                                    } else {
                                        // 开关已开启 -> 直接提交
                                        submitAlerts();
                                    }
                                }
                            } else {
                                view.notifyToast(context.getString(R.string.localert_toschooltime_hint));
                            }
                        } else {
                            view.notifyToast(context.getString(R.string.localert_outschooltime_hint));
                        }
                    } else {
                        view.notifyToast(context.getString(R.string.localert_inschooltime_hint));
                    }
                } else {
                    view.notifyToast(context.getString(R.string.localert_inschool_hint));
                }
            } else {
                view.notifyToast(context.getString(R.string.localert_hometime_hint));
            }
        } else {
            view.notifyToast(context.getString(R.string.localert_inhome_hint));
        }
    }

    /**
     * 校验到校、离校和回家提醒时间的先后顺序
     */
    private boolean checkTimeOrder(String alertInSchool, String alertOutSchool, String homeAlertTime) {
        // Removes colons and compares the times as integers, requiring in-school < out-of-school <
        // home alert. For example, 073000 < 173000 < 180000 passes, while equal values fail with
        // their hint. A non-numeric value makes parseInt throw.
        boolean flag = false;
        if (Integer.parseInt(alertInSchool.replace(":", "")) >= Integer.parseInt(alertOutSchool.replace(":", ""))) {
            view.notifyToast(context.getString(R.string.localert_time_hint1));
        } else if (Integer.parseInt(alertOutSchool.replace(":", "")) >= Integer.parseInt(homeAlertTime.replace(":", ""))) {
            view.notifyToast(context.getString(R.string.localert_time_hint2));
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 格式化时间戳显示
     */
    public String formatTime(String time) {
        // Longer than 12 characters: "12345678901234" becomes "1234-56-78 90:12". From 4 to 12
        // characters: "073000" becomes "07:30" and "0700" becomes "07:00". Shorter strings and
        // null are returned unchanged.
        StringBuilder builder = null;
        if (time == null) {
            time = null;
            return time;
        } else if (time.length() > 12) {
            builder = new StringBuilder(time);
            builder.insert(4, "-");
            builder.insert(7, "-");
            builder.insert(10, " ");
            builder.insert(13, ":");
            time = builder.substring(0, 16);
            return time;
        } else if (time.length() >= 4) {
            builder = new StringBuilder(time);
            builder.insert(2, ":");
            time = builder.substring(0, 5);
            return time;
        }
        return time;
    }

    // ===================== 地址转换 =====================

    /**
     * 逆地址编码（坐标转地址）
     */
    public void reverseGeocode(LatLonPoint latLonPoint) {
        // Each call creates a new search with this presenter as listener and sends an asynchronous
        // query with a 200.0 radius. The home and school lookups can therefore be in flight at the
        // same time, and each result reaches onRegeocodeSearched.
        geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(this);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200.0F, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * 应用逆地址编码结果到 UI 和数据
     */
    public void applyAddress(RegeocodeResult result) {
        // When the home and school points are equal, one result fills both labels. Otherwise the
        // result's query point picks the label, and a point matching neither is ignored. The
        // address is also written into locationAlert when one exists.
        String mAddress = result.getRegeocodeAddress().getFormatAddress();
        if (homePoint != null && homePoint.equals(schoolPoint)) {
            view.updateTvHomeAddress(mAddress);
            view.updateTvSchoolAddress(mAddress);
            if (locationAlert != null) {
                locationAlert.setHomeAddress(mAddress);
                locationAlert.setSchoolAddress(mAddress);
            }
        } else if (result.getRegeocodeQuery().getPoint().equals(homePoint)) {
            view.updateTvHomeAddress(mAddress);
            if (locationAlert != null) {
                locationAlert.setHomeAddress(mAddress);
            }
        } else if (result.getRegeocodeQuery().getPoint().equals(schoolPoint)) {
            view.updateTvSchoolAddress(mAddress);
            if (locationAlert != null) {
                locationAlert.setSchoolAddress(mAddress);
            }
        }
    }

    /**
     * 更新上课日显示文本
     */
    public void updateToSchoolText() {
        // Rebuilds the label from the current map, so it reflects a map set through setWeekStatus.
        String toSchoolText = "";
        for (int i = 0; i < weekStatus.size(); i++) {
            if (weekStatus.get(weekTexts[i]) == 1) {
                toSchoolText = toSchoolText != "" ? toSchoolText + "、" + weekTexts[i] : toSchoolText + weekTexts[i];
            }
        }
        view.updateTvToSchoolTime(toSchoolText);
    }

    /**
     * 保存选取的家地址及坐标
     */
    public void onHomeAddressPicked(String homeAddress, Intent intent) {
        // The coordinates come from the lat and lon extras. A missing extra reads as 0.0, and a
        // (0,0) pick counts as no pick in putHomeLocation and prepareCoordinates.
        if (locationAlert != null) {
            locationAlert.setHomeAddress(homeAddress);
        }
        double lat = intent.getExtras().getDouble("lat");
        double lon = intent.getExtras().getDouble("lon");
        homeLatLng = new LatLng(lat, lon);
    }

    /**
     * 保存选取的校地址及坐标
     */
    public void onSchoolAddressPicked(String schoolAddress, Intent intent) {
        // Same as onHomeAddressPicked, for the school address and school point.
        if (locationAlert != null) {
            locationAlert.setSchoolAddress(schoolAddress);
        }
        double lat = intent.getExtras().getDouble("lat");
        double lon = intent.getExtras().getDouble("lon");
        schoolLatLng = new LatLng(lat, lon);
    }

    // ===================== 广播注册与清理 =====================

    private void registerAlertReceiver() {
        // Listens for the save, query and update results that alertReceiver handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.localertset");
        filter.addAction("com.teldalia.kt.localertget");
        filter.addAction("com.teldalia.kt.localertupdate");
        context.registerReceiver(alertReceiver, filter);
    }

    /**
     * 释放资源
     */
    public void onDestroy() {
        // Call this once. Afterwards context is null, and the view is null, so late geocode
        // results are ignored.
        context.unregisterReceiver(alertReceiver);
        context = null;
        view = null;
    }

    // ===================== GeocodeSearchListener 接口 =====================

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // A result is applied only when rCode is 1000, the view is still attached and a formatted
        // address is present.
        if (rCode == 1000 && view != null) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                if (result.getRegeocodeAddress().getFormatAddress() != null) {
                    applyAddress(result);
                }
            }
        }
    }

    /**
     * Only reverse queries are issued, so this has nothing to handle.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }
}
