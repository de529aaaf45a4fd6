/*
 * Runs as a long-lived Android service that listens for in-app broadcasts about tracker devices,
 * keyed by IMEI, and turns fresh device data into user alerts for collision values, belt removal,
 * low battery, leaving a fenced area and arriving near a marked place. Every alert goes out as a
 * broadcast through SendBroadcasts when isActivityPager is set, and otherwise as a system
 * notification through NotifiMessage. The check methods share the static counter count, which
 * checkHit advances, so the order in which the receiver calls them matters. A repeating alarm
 * restarts the service each minute, and each start tries to log in again when the socket is down.
 * The same receiver also brings the socket back when the network returns, switches an extra
 * location-alert check on or off, and updates a download progress notification.
 */
package com.teldalia.kt.loc.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.amap.api.location.DPoint;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.AlertArea;
import com.teldalia.kt.loc.data.LocTypeData;
import com.teldalia.kt.loc.data.LocationMark;
import com.teldalia.kt.loc.data.TrackerLeastData;
import com.teldalia.kt.loc.data.WiFiData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.utils.AreaAlertUtil;
import com.teldalia.kt.utils.AreaLine;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.LocAleartUtil;
import com.teldalia.kt.utils.LocationAlertUtil;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.NotifiMessage;
import com.teldalia.kt.utils.PreferenceUtil;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LoveAroundService extends Service {
    private static final String TAG = "LoveAroundService";
    IntentFilter actionFilter;
    private Notification notification;
    private RemoteViews notificationView;
    private PendingIntent pendingIntent;
    private Intent intent;
    private NotificationManager notificationManager;

    /**
     * Shared by checkHit, checkWatch, checkPower and checkArea, and reset to 0 in onCreate.
     * checkHit raises it from 0 to 1 to 2 and then leaves it at 2. The other checks skip only
     * while it equals 1.
     */
    public static int count = 0;
    /**
     * Written by updataAreaId on every loop pass, so once the loop ends it holds the name of the
     * last area in the list, and that name is what the out-of-area alerts report.
     */
    private static String mAreaName;
    /**
     * Chooses the alert channel for every check: true sends an in-app broadcast, false posts a
     * system notification.
     */
    public static boolean isActivityPager;

    /**
     * Switched on by the newlocalertquery broadcast and off by newlocalertdelay. While on, each
     * location push also runs LocAleartUtil.checkLocAlert.
     */
    private boolean newLocAlertQueryEnabled = false;

    private static String source = null;
    /**
     * Passed as the mark-type argument to every getLocationMarks call, and this class never
     * changes it.
     */
    private static int locationType = 0;

    /**
     * A single receiver handles every registered action. Any exception from a handler, such as a
     * missing extra or a number that will not parse, is caught and logged so the service keeps
     * running.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // A location push runs its checks only when cached data exists for the IMEI.
                // checkHit must run first because it advances count, and checkWatch and checkPower
                // read count right after it.
                if("com.teldalia.kt.trackerldpush".equals(action)) {
                    String imei = intent.getStringExtra("imei");
                    if(!TextUtils.isEmpty(LoveSdk.getLoveSdk().getTrackerLeastDataString(imei))) {
                        checkHit(context, LoveSdk.getLoveSdk().leastTrackerDataMap.get(imei).hitValue, imei);
                        checkWatch(context, LoveSdk.getLoveSdk().trackerData.getWearerParaEnable(imei, "beltSwh"), imei);
                        AreaAlertUtil.checkAreaAlert(context, imei);
                        checkPower(context, imei);
                        checkPositionTo(context, imei, LoveSdk.getLoveSdk().leastTrackerDataMap.get(imei));
                        if(newLocAlertQueryEnabled) {
                            // The extra location-alert check also requires loginFlag to be empty
                            // or the string "false".
                            if(TextUtils.isEmpty(LoveSdk.getLoveSdk().loginFlag) || LoveSdk.getLoveSdk().loginFlag.equals("false")) {
                                LocAleartUtil.checkLocAlert(context, LoveSdk.getLoveSdk().leastTrackerDataMap.get(imei), imei); // 定位告警
                            }
                        }
                    }
                } else if("com.teldalia.kt.trackereventpush".equals(action)) {
                    String imei = intent.getStringExtra("imei");
                    String event = intent.getStringExtra("event");
                    int value = intent.getIntExtra("value",0);
                    // An event named "cill" carries a collision value. Every other event name is
                    // treated as a belt value and goes to checkWatch.
                    if(event.equals("cill")) {
                        checkHit(context,value,imei);
                    } else {
                        checkWatch(context, value, imei);
                    }
                } else if(action.equals("com.teldalia.kt.alltrackerldget")) {
                    String status = intent.getStringExtra("status");
                    // Only status "0" leads to the location-alert check for each tracker. A null
                    // or empty list from getAllTrackerLocs skips the loop.
                    if("0".equals(status)) {
                        List<TrackerLeastData> trackerLeastDatas = new ArrayList<>();
                        trackerLeastDatas.clear();
                        trackerLeastDatas = LoveSdk.getLoveSdk().getAllTrackerLocs();

                        if(trackerLeastDatas != null && trackerLeastDatas.size() > 0) {
                            for(int i = 0; i < trackerLeastDatas.size(); i++) {
                                LocationAlertUtil.checkLocationAlertLocation(context, trackerLeastDatas.get(i), trackerLeastDatas.get(i).imei);
                            }
                        }
                    }
                } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if(SocketUtils.hasNetwork(context)) {
                        // The socket is restarted only when it is down, the user has not exited
                        // and the login details are complete. enableConn is set before the start
                        // so the socket service is allowed to connect.
                        if(!SocketManager.isConnected.get() && !PreferenceUtil.getExitState(getApplicationContext()) && LoveSdk.getLoveSdk().isLoginInfoComplete()) {
                            SocketManager.enableConn = true;
                            SocketUtils.startSocketService(context);
                        }
                    }
                } else if ("com.teldalia.kt.newlocalertdelay".equals(action)) {
                    newLocAlertQueryEnabled = false;
                } else if ("com.teldalia.kt.newlocalertquery".equals(action)) {
                    newLocAlertQueryEnabled = true;
                } else if("com.teldalia.kt.appupdate".equals(action)) {
                    String status = intent.getStringExtra("status");
                    // Status "2" reports progress. The first message only creates the
                    // notification. Later messages read msg as a fraction, so "0.37" becomes 37,
                    // which shows as "37%" and fills 37 of the 100 steps on the bar.
                    if(status.equals("2")) {
                        if (notificationView == null) {
                            showDownloadNotification();
                        } else {
                            String msg = intent.getStringExtra("msg");
                            notificationView.setTextViewText(R.id.notificationPercent, (int) (Float.parseFloat(msg) * 100) + "%");
                            notificationView.setProgressBar(R.id.notificationProgress, 100,(int) (Float.parseFloat(msg) * 100), false);
                            notificationManager.notify(notificationId, notification);
                        }
                    } else if(status.equals("1")) {
                        // Status "1" means the download failed. It rewrites the text of the
                        // existing notification and drops the view, so the next progress message
                        // builds a fresh notification.
                        notification.setLatestEventInfo(LoveAroundService.this, getString(R.string.app_name), "下载失败", pendingIntent);
                        notificationView = null;
                    } else if(status.equals("0")) {
                        // Status "0" removes the notification and drops the view, so a later
                        // download starts again at 0%.
                        notificationManager.cancel(notificationId);
                        notificationView = null;
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "onReceiver Exception");
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, and getService on it hands the caller this running
        // instance directly.
        return new RunBinder();
    }

    public class RunBinder extends Binder {
        private LoveAroundService service = LoveAroundService.this;
        public LoveAroundService getService() {
            Log.e(TAG, "RunBinder");
            return service;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        // The receiver is registered here and unregistered in onDestroy, so it is live exactly as
        // long as the service. The alarm set here is what brings the service back to
        // onStartCommand every minute.
        registerActionReceiver();
        scheduleAlarm();
        Log.e(TAG, "service_onCreate");
        count = 0;
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "service_onStartCommand");
        // This runs on the first start and again on every alarm tick. A login is tried only when
        // there is a network, the user has not exited, the socket is not connected and the login
        // details are complete.
        if(SocketUtils.hasNetwork(getApplicationContext()) && !PreferenceUtil.getExitState(getApplicationContext())) {
            if(!SocketManager.isConnected.get() && LoveSdk.getLoveSdk().isLoginInfoComplete()) {
                LoveSdk.getLoveSdk().login("", 0);
                Log.e(TAG, "service_onStartCommand_toLogin");
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then registers the receiver and sets the alarm again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "service_onDestroy");
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void registerActionReceiver() {
        actionFilter = new IntentFilter();
        actionFilter.addAction("com.teldalia.kt.trackerldpush");
        actionFilter.addAction("com.teldalia.kt.trackereventpush");
        actionFilter.addAction("com.teldalia.kt.alltrackerldget");
        actionFilter.addAction("com.teldalia.kt.newlocalertdelay");
        actionFilter.addAction("com.teldalia.kt.newlocalertquery");
        actionFilter.addAction("com.teldalia.kt.ACTION_BLE_FIND_AND_CONNECTING");
        actionFilter.addAction("com.teldalia.kt.appupdate");
        actionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // On API 33 and above the receiver is registered as not exported, so it takes only this
        // app's own broadcasts plus system broadcasts such as the connectivity change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, actionFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, actionFilter);
        }
    }

    private void scheduleAlarm() {
        Intent alarmIntent = new Intent(getApplicationContext(), LoveAroundService.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
        // service, so running onCreate again leaves one schedule instead of piling up several.
        PendingIntent scheduleIntent = PendingIntent.getService(this,
                0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // 每分钟启动service
        alarmManager.setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis(), 60000, scheduleIntent);
    }

    /**
     * Skipped while count is 1. The method reads the stored area id, lets updataAreaId refresh it,
     * and alerts only when the point lies in some area, an id was stored before, and the id
     * changed.
     */
    private static void checkArea(Context context, String imei) {
        if(count != 1) {
            TrackerLeastData trackerLeastData = LoveSdk.getLoveSdk().leastTrackerDataMap.get(imei);
            if(trackerLeastData != null) {
                LocTypeData locTypeData = LoveSdk.getLoveSdk().leastTrackerDataMap.get(imei).loc;
                List<AlertArea> areas = LoveSdk.getLoveSdk().trackerData.getAlertAreas(LoveSdk.getLoveSdk().getWearerRecordId(imei));
                if (areas != null && areas.size() > 0) {
                    String wearerName = LoveSdk.getLoveSdk().getWearerNameByImei(imei);
                    String oldAreaId = LoveSdk.getLoveSdk().getAlertAreaId(imei);
                    if(updataAreaId(context, locTypeData, areas, imei)) {
                        String currentIsInAreaId = LoveSdk.getLoveSdk().getAlertAreaId(imei);
                        if(oldAreaId != null) {
                            if (!oldAreaId.equals(currentIsInAreaId)) {
                                if (isActivityPager) {
                                    SendBroadcasts.sendWarnOutOfArea(context, imei, mAreaName);
                                } else {
                                    NotifiMessage.notifiOutOfArea(context, imei, wearerName, mAreaName);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Tests the latest location against each fence polygon. A point outside every polygon triggers
     * an out-of-area alert right away, and the method returns whether the point fell inside any of
     * them.
     */
    private static boolean updataAreaId(Context context, LocTypeData loc, List<AlertArea> areas, String imei) {
        String wearerName = LoveSdk.getLoveSdk().getWearerNameByImei(imei);
        String oldAreaId = LoveSdk.getLoveSdk().getAlertAreaId(imei);
        boolean isIn = false;
        for (int i = 0; i < areas.size(); i++) {
            List<DPoint> corList = new ArrayList<DPoint>();
            corList.clear();
            mAreaName = areas.get(i).name;
            for (List<Double> ds : areas.get(i).cors) {
                // Degrees are scaled by 1E6 and cut to whole numbers, so a latitude of 39.9042
                // becomes 39904200 before the polygon test. The device location is scaled the same
                // way.
                corList.add(new DPoint((int) (ds.get(0) * 1E6), (int) (ds.get(1) * 1E6)));
            }
            if (corList != null && corList.size() != 0) {
                int pointInPolygon = AreaLine.isPointInPolygon(new DPoint((int) (loc.getLat() * 1E6), (int) (loc.getLon() * 1E6)), corList.toArray(new DPoint[corList.size()]));
                // The polygon test returns -1 when the point is outside. Any other result counts
                // as inside.
                if (pointInPolygon == -1) {
                    Log.e(TAG, "该点在区域外，请注意");
                } else {
                    isIn = true;
                    if (oldAreaId != null) {
                        if (areas.get(i).areaID != null) {
                            if (oldAreaId.equals(areas.get(i).areaID)) {
                                // The stored id is written only when it already equals this area's
                                // id. A match with a different area leaves the stored id as it
                                // was.
                                LoveSdk.getLoveSdk().setAlertArea(imei, areas.get(i).areaID);
                            }
                        }
                    }
                }
            } else {
                // An area with no corner points counts as containing the point, so it blocks the
                // out-of-area alert.
                isIn = true;
                Log.e(TAG, "没有设置地图围栏区域");
            }
        }
        if (!isIn) {
            if(isActivityPager) {
                SendBroadcasts.sendWarnOutOfArea(context, imei, mAreaName);
            } else {
                NotifiMessage.notifiOutOfArea(context, imei, wearerName, mAreaName);
            }
        }
        return isIn;
    }

    /**
     * Calls made while count is 0 or 1 only advance the counter, so the first two collision
     * reports after onCreate are swallowed. Later calls alert when the wearer's "cillSwh" setting
     * equals 1 and the value is not negative.
     */
    private static void checkHit(Context context, int hitValue, String imei) {
        if(count <= 1) {
            count++;
        } else {
            if(LoveSdk.getLoveSdk().trackerData.getWearerParaValue(imei, "cillSwh") == 1) {
                String wearerName = LoveSdk.getLoveSdk().getWearerNameByImei(imei);
                Log.i(TAG, "checkWatch.checkHit==>" + hitValue);
                if(hitValue >= 0) {
                    if (isActivityPager) {
                        SendBroadcasts.sendHitNotify(context, hitValue, wearerName, imei);
                    } else {
                        NotifiMessage.notifyHit(context, hitValue, wearerName);
                    }
                }
            } else {
                Log.i(TAG,"checkHit.open==>false");
            }
        }
    }

    /**
     * Skipped while count is 1. When the wearer's "beltSwh" status is on, only a belt value of 1
     * raises an alert.
     */
    private static void checkWatch(Context context, int beltValue, String imei) {
        Log.i(TAG, "checkWatch.count==>"+count);
        if(count != 1) {
            if(LoveSdk.getLoveSdk().trackerData.getWearerParaStatus(imei, "beltSwh")) {
                Log.i(TAG, "checkWatch.watch==>" + beltValue);
                String wearName = LoveSdk.getLoveSdk().getWearerNameByImei(imei);
                if(beltValue == 1) {
                    if(isActivityPager) {
                        SendBroadcasts.sendWatchNotify(context, wearName, imei);
                    } else {
                        NotifiMessage.notifyWatchDisconnect(context, wearName);
                    }
                }
            } else {
                Log.i(TAG, "checkWatch.open==>false");
            }
        }
    }

    /**
     * Power 0 is ignored. Each level alerts once per IMEI through a stored flag, which is cleared
     * when power rises above that level. For example, 15 clears the 10% flag and alerts once at
     * the 20% level, a later 8 alerts once more, and 25 clears both flags so the next drop alerts
     * again.
     */
    private static void checkPower(Context context, String imei) {
        if(count != 1) {
            TrackerLeastData trackerLeastData = LoveSdk.getLoveSdk().leastTrackerDataMap.get(imei);
            if(trackerLeastData != null) {
                String names = LoveSdk.getLoveSdk().getWearerNameByImei(imei);
                int bats = trackerLeastData.power;
                if (bats != 0) {
                    if (bats < 10) {
                        if(!PreferenceUtil.getPowerLower10Percent(context, imei, "key_nameex")) {
                            if(isActivityPager) {
                                SendBroadcasts.sendPowerNotify(context, bats, names);
                            } else {
                                NotifiMessage.notifyPower(context, bats, names);
                            }
                            PreferenceUtil.setPowerLower10Percent(context, true, imei, "key_nameex");
                        }
                    } else {
                        PreferenceUtil.setPowerLower10Percent(context, false, imei, "key_nameex");
                        if (bats < 20) {
                            if(!PreferenceUtil.getPowerLower20Percent(context, imei, "key_nameex")) {
                                if(isActivityPager) {
                                    SendBroadcasts.sendPowerNotify(context, bats, names);
                                } else {
                                    NotifiMessage.notifyPower(context, bats, names);
                                }
                                PreferenceUtil.setPowerLower20Percent(context, true, imei, "key_nameex");
                            }
                        } else {
                            PreferenceUtil.setPowerLower20Percent(context, false, imei, "key_nameex");
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares the device's current Wi-Fi MACs with the MACs saved on the wearer's location marks.
     * The method returns early if the mark list, the device data or either Wi-Fi list is empty.
     */
    private void checkWifiPosition(Context context, String imei) {
        List<WiFiData> wifiList1 = new ArrayList<WiFiData>();
        wifiList1.clear();
        if (LoveSdk.getLoveSdk().trackerData.getLocationMarks(LoveSdk.getLoveSdk().getWearerRecordId(imei), locationType) != null) {
            if (LoveSdk.getLoveSdk().trackerData.getLocationMarks(LoveSdk.getLoveSdk().getWearerRecordId(imei), locationType).size() != 0) {
                List<LocationMark> locationMarks = LoveSdk.getLoveSdk().trackerData.getLocationMarks(LoveSdk.getLoveSdk().getWearerRecordId(imei), locationType);

                List<WiFiData> wifiList2 = new ArrayList<WiFiData>();
                wifiList2.clear();
                String name = null;
                for (int j = 0; j < locationMarks.size(); j++) {
                    if (locationMarks.get(j).wearerId.equals(LoveSdk.getLoveSdk().getWearerRecordId(imei))) {
                        // The Wi-Fi list and name are taken only from a mark whose wearerId
                        // matches. Otherwise the values from the last matching mark, or the
                        // initial empty list, stay in place.
                        wifiList2 = locationMarks.get(j).wifis;
                        name = locationMarks.get(j).name;
                    }
                    if (wifiList2 == null || wifiList2.size() == 0) {
                        return;
                    }

                    String position_mac = "";
                    wifiList1 = new ArrayList<WiFiData>();
                    if (LoveSdk.getLoveSdk().leastTrackerDataMap.get(imei) != null) {
                        wifiList1 = LoveSdk.getLoveSdk().leastTrackerDataMap.get(imei).wifis;
                    } else {
                        return;
                    }
                    if (wifiList1 == null || wifiList1.size() == 0) {
                        return;
                    }
                    boolean isInWifi = false;
                    for (int m = 0; m < wifiList2.size(); m++) {
                        for (int n = 0; n < wifiList1.size(); n++) {
                            if (wifiList2.get(m).mac.equals(wifiList1.get(n).mac)) {
                                position_mac = wifiList2.get(m).mac;
                                isInWifi = true;
                            }
                        }
                    }
                    // When no MAC matches, the stored MAC for this IMEI is reset to empty, so the
                    // next match counts as a new arrival.
                    if (!isInWifi) {
                        Utils.setSharedPreferencesAll(context, position_mac, "key_position_mac_" + imei, SocketManager.loginMethod);
                    }
                    String position_mac_old = Utils.getStringSharedPreferences(context, "key_position_mac_" + imei, SocketManager.loginMethod);
                    String wearName = LoveSdk.getLoveSdk().getWearerNameByImei(imei);
                    // An arrival alert needs a MAC match, a position key of 0 for this mark index,
                    // and a stored MAC that is empty or different. The matched MAC is stored
                    // before the alert so the same network does not alert twice in a row.
                    if (isInWifi && Utils.getPositionkey(context, LoveSdk.getLoveSdk().getWearerRecordId(imei), imei, j, "key_position_on") == 0) {
                        if (position_mac_old == null || position_mac_old.length() < 1 || !position_mac_old.equals(position_mac)) {
                            Utils.setSharedPreferencesAll(context, position_mac, "key_position_mac_" + imei, SocketManager.loginMethod);
                            if(isActivityPager) {
                                SendBroadcasts.sendPositionNotify(context, wearName, name);
                            } else {
                                NotifiMessage.notifyPosition(context, wearName, name);
                            }
                        }
                    }
                } // end for(int j ...)
            }
        }
    }

    public static void checkPositionTo(Context context, String imei, TrackerLeastData trackerLeastData) {
        // Skipped entirely for IMEIs whose alarms FunUtils.isAlarmByServer reports as handled by
        // the server.
        if(!FunUtils.isAlarmByServer(imei)) {
            List<LocationMark> pointList1 = new ArrayList<LocationMark>();
            pointList1.clear();
            if (LoveSdk.getLoveSdk().trackerData.getLocationMarks(LoveSdk.getLoveSdk().getWearerRecordId(imei), locationType) != null) {
                if (LoveSdk.getLoveSdk().trackerData.getLocationMarks(LoveSdk.getLoveSdk().getWearerRecordId(imei), locationType).size() != 0) {
                    List<LocationMark> locationMarks = LoveSdk.getLoveSdk().trackerData.getLocationMarks(LoveSdk.getLoveSdk().getWearerRecordId(imei), locationType);
                    // The arrival radius in metres defaults to 200. A positive deviation on the
                    // mark's notice wins, and after that a positive deviation on the mark itself.
                    int deviation = 200;

                    for (int j = 0; j < locationMarks.size(); j++) {
                        LatLng wifiLoc = new LatLng(locationMarks.get(j).lat, locationMarks.get(j).lon);
                        LatLng currentLoc = new LatLng(trackerLeastData.loc.getLat(), trackerLeastData.loc.getLon());

                        // Straight-line distance in metres between the mark and the latest device
                        // position.
                        float distance = AMapUtils.calculateLineDistance(wifiLoc, currentLoc);
                        String name = locationMarks.get(j).name;
                        // The first six characters of the device time identify the day, and
                        // characters 6 to 9 are later read as HHmm.
                        String day = trackerLeastData.time.substring(0, 6);
                        String time = trackerLeastData.time.substring(0, 10);
                        if (locationMarks.get(j).notice != null && locationMarks.get(j).notice.deviation > 0) {
                            deviation = locationMarks.get(j).notice.deviation;
                        } else if (locationMarks.get(j).deviation > 0) {
                            deviation = locationMarks.get(j).deviation;
                        }

                        // For each mark name and IMEI, two preference entries are kept: the key
                        // with "_" holds the last state, IN or OUT, and the key with "?" holds the
                        // time of the last arrival alert. Both old values are read here, before
                        // the state is overwritten just below.
                        String position_old = Utils.getStringSharedPreferences(context, name + "_" + imei, SocketManager.loginMethod);
                        String timeold = Utils.getStringSharedPreferences(context, name + "?" + imei, SocketManager.loginMethod);
                        String position_state = "";
                        boolean isToPosition = false;
                        if (distance <= deviation) {
                            position_state = "IN";
                            Utils.setSharedPreferencesAll(context, position_state, name + "_" + imei, SocketManager.loginMethod);
                            isToPosition = true;
                        } else {
                            position_state = "OUT";
                            Utils.setSharedPreferencesAll(context, position_state, name + "_" + imei, SocketManager.loginMethod);
                        }
                        boolean sameTime = true;
                        // The labelled break leaves this block early when the stored alert is from
                        // another day, so sameTime stays true and the alert is allowed.
                        timeCheck:
                        if (timeold != null && timeold.length() > 0) {

                            if (timeold.length() > 6) {
                                if (!timeold.substring(0, 6).equals(day)) {
                                    break timeCheck;
                                }
                            }
                            int time_old; //新增一小时的时间
                            int time_new;
                            Calendar calendar_old = Calendar.getInstance();
                            Calendar calendar_new = Calendar.getInstance();

                            SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");

                            try {
                                // The stored alert time is moved forward one hour and compared as
                                // an HHmm number. For a stored 0930 the limit is 1030: a new time
                                // of 1015 gives 15, which blocks the alert, while 1045 gives -15,
                                // which allows it. A ParseException leaves sameTime true.
                                calendar_old.setTime(timeFormat.parse(timeold.substring(6, 10)));
                                calendar_old.add(Calendar.HOUR, 1);
                                calendar_new.setTime(timeFormat.parse(time.substring(6, 10)));

                                time_old = Integer.parseInt(String.valueOf(timeFormat.format(calendar_old.getTime())));
                                time_new = Integer.parseInt(String.valueOf(timeFormat.format(calendar_new.getTime())));
                                int TimeDifference = time_old - time_new;
                                if (TimeDifference >= 0) {
                                    sameTime = false;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        String wearerName = LoveSdk.getLoveSdk().getWearerNameByImei(imei);
                        // Alerts only on entry: the device is within the radius, the mark is
                        // enabled, no alert came within the last hour, and the state read before
                        // this pass was empty, missing or OUT. The state and time are then saved
                        // so repeated IN pushes stay quiet.
                        if (sameTime && isToPosition && locationMarks.get(j).enabled) {
                            if (position_old == null || position_old.length() < 1 || !position_old.equals(position_state)) {
                                Utils.setSharedPreferencesAll(context, position_state, name + "_" + imei, SocketManager.loginMethod);
                                Utils.setSharedPreferencesAll(context, time, name + "?" + imei, SocketManager.loginMethod);
                                if (isActivityPager) {
                                    SendBroadcasts.sendPositionNotify(context, wearerName, name);
                                } else {
                                    NotifiMessage.notifyPosition(context, wearerName, name);
                                }
                            }
                        }
                    } // end for(int j ...)
                }
            }
        }
    }

    /**
     * Always 0, so the create, update and cancel calls all act on the same single download
     * notification.
     */
    private int notificationId = 0;
    /**
     * Builds the download notification at 0% and keeps the manager, notification and RemoteViews
     * in fields. The appupdate handler reuses those fields to update progress, and clears
     * notificationView when the download fails or finishes.
     */
    public void showDownloadNotification() {
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.logo;
        notification.tickerText = "开始下载";
        notification.setLatestEventInfo(this, getString(R.string.app_name), "下载：0%",pendingIntent);
        notificationView = new RemoteViews(getPackageName(), R.layout.layout_notification_item);
        notificationView.setTextViewText(R.id.notificationTitle, "正在下载");
        notificationView.setTextViewText(R.id.notificationPercent, "0%");
        notificationView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        // The custom view is the layout that the progress handler later changes through
        // notificationView, followed by another notify with the same id.
        notification.contentView = notificationView;
        notificationManager.notify(notificationId, notification);
    }
}
