/*
 * Keeps the app-wide state for one signed-in account and its wearers, which are tracker devices
 * identified by IMEI, and offers the helpers that screens and services call to read that state,
 * persist settings and send requests. One lazily created instance, reached through getLoveSdk,
 * holds trackerData with the wearer list plus many IMEI-keyed caches that other code fills from
 * replies; lookups here return empty strings, empty lists or null while those caches are unset.
 * setContext must run before any method that touches shared preferences, sounds, vibration or
 * location, and login only starts the socket service when stored credentials are complete. Network
 * requests are queued as packets through SocketManager, several of them from a fresh background
 * thread that walks the copy-on-write wearer list. Bluetooth scanning, warning dialogs, reminders
 * and push-tag syncing are driven from here through service, dialog and broadcast helpers.
 */
package com.teldalia.kt.loc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.teldalia.kt.loc.data.ActivityData;
import com.teldalia.kt.loc.data.AlarmRing;
import com.teldalia.kt.loc.data.AlertArea;
import com.teldalia.kt.loc.data.Areas;
import com.teldalia.kt.loc.data.BleData;
import com.teldalia.kt.loc.data.FamilyNumber;
import com.teldalia.kt.loc.data.GameData;
import com.teldalia.kt.loc.data.InsuranceCompany;
import com.teldalia.kt.loc.data.InsurancePolicy;
import com.teldalia.kt.loc.data.LocAlertLogData;
import com.teldalia.kt.loc.data.LocationAlert;
import com.teldalia.kt.loc.data.LocationAlertData;
import com.teldalia.kt.loc.data.NewFamilyNumData;
import com.teldalia.kt.loc.data.NewLocalertData;
import com.teldalia.kt.loc.data.NewLocalertTimeData;
import com.teldalia.kt.loc.data.QuietTime;
import com.teldalia.kt.loc.data.TrackerBluFriendsData;
import com.teldalia.kt.loc.data.TrackerData;
import com.teldalia.kt.loc.data.TrackerLeastData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.data.WishesData;
import com.teldalia.kt.loc.data.X2AppData;
import com.teldalia.kt.loc.data.X2SettingData;
import com.teldalia.kt.loc.data.response.AllTrackerLocDataResponseData;
import com.teldalia.kt.loc.data.response.AutoPowerResponseData;
import com.teldalia.kt.loc.data.response.TrackerBluFriendsDataResponseData;
import com.teldalia.kt.loc.data.response.TrackerLocSMSResponseData;
import com.teldalia.kt.loc.data.response.TrackerRelationResponseData;
import com.teldalia.kt.loc.data.response.TrackerTariffDataResponseData;
import com.teldalia.kt.loc.longsocket.LongSocketCmd;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.loc.service.BluetoothLeService;
import com.teldalia.kt.loc.service.LoveAroundService;
import com.teldalia.kt.loc.service.ServiceUtils;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.ConfirmDialog;
import com.teldalia.kt.utils.BleUtils;
import com.teldalia.kt.utils.DES;
import com.teldalia.kt.utils.Encrypt;
import com.teldalia.kt.utils.FileUtils;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.LocAleartUtil;
import com.teldalia.kt.utils.LocationAlertUtil;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.NotifiMessage;
import com.teldalia.kt.utils.PreferenceUtil;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;
import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

public class LoveSdk {
    public static final String TAG = "LOVESDK";
    /**
     * Message code that the handler below answers by destroying the one-shot location client and
     * dropping its reference; the handler ignores every other code.
     */
    public static final int REMOVE_LACATION_MANAGER = 1001;
    /**
     * Request code passed to startActivityForResult when setBleScan asks the user to switch
     * Bluetooth on, so the calling Activity can recognise the reply in its result callback.
     */
    public static final int REQUEST_ENABLE_BT = 1005;
    /**
     * Avatar bitmaps keyed by the wearer's id field; syncAvatars fills it from cached image files
     * on a background thread, and because the map is static it is not emptied by clearSession.
     */
    public static final Map<String, Bitmap> mHeadImgMap = new HashMap<String, Bitmap>();
    /**
     * The single instance handed out by getLoveSdk; created on first use and never replaced.
     */
    private static LoveSdk mLoveSdk;
    /**
     * Static session token; clearSession resets it to an empty string.
     */
    public static String token = "";
    /**
     * Account data holding the wearer list, last-known data, alert areas and wearer parameters;
     * while it is null, wearer lookups return empty strings or null and the query methods do
     * nothing.
     */
    public TrackerData trackerData;
    public Context context;
    /**
     * Cached selection returned by getCurrentWearer; once set it is kept even if the wearer list
     * later changes, until clearSession resets it.
     */
    public Wearer currentWearer;
    public TrackerRelationResponseData relationData;
    public AllTrackerLocDataResponseData allTrackerLocData;
    public InsurancePolicy insurancePolicy;
    public boolean insuranceFlag;
    public InsuranceCompany insuranceCompany;
    /**
     * Last-known data per IMEI, built from trackerData by buildLeastTrackerMap and read by
     * locateWearerOnce and the location listener; entries are only added or overwritten there, and
     * clearSession empties the map.
     */
    public Map<String, TrackerLeastData> leastTrackerDataMap = new HashMap<String, TrackerLeastData>();
    /**
     * IMEIs that setBleScan has put under Bluetooth scanning, each with a BleData carrying a name
     * derived from the IMEI; isBleConnected only checks for presence here, and the scan service is
     * stopped when the last entry is removed.
     */
    public HashMap<String, BleData> bleDeviceMap = new HashMap<>();
    /**
     * Per-IMEI Bluetooth state written by the mark methods: 1 after markBleActive or
     * markBleConnected, 0 after markBleInactive; getBleState reports 0 for an IMEI never marked.
     */
    public HashMap<String, Integer> bleStateMap = new HashMap<String, Integer>();
    /**
     * Area id per IMEI; setAlertArea replaces the entry for an IMEI instead of adding a second
     * one, and getAlertAreaId returns the first entry found.
     */
    public List<AlertArea> alertAreas = new ArrayList<AlertArea>();
    /**
     * One entry per wearer id holding both home and school alert settings, merged from server
     * records by updateLocationAlerts.
     */
    public List<LocationAlert> locationAlerts = new ArrayList<LocationAlert>();
    public Map<String, String> pendingStringMap = new HashMap<String, String>();
    /**
     * Device model strings; syncPushTags and updatePushTag scan its values to choose the push tag.
     */
    public Map<String, String> deviceModelMap = new HashMap<String, String>();
    public Map<String, String> settingStringMap = new HashMap<String, String>();
    public Map<String, String> extraStringMap = new HashMap<String, String>();
    /**
     * familyNumberMap, newFamilyNumberMap and quietTimeMap are keyed by IMEI; resetWearerData
     * removes a wearer's entries from these three, while the other per-IMEI maps are left as they
     * are.
     */
    public Map<String, List<FamilyNumber>> familyNumberMap = new HashMap<String, List<FamilyNumber>>();
    public Map<String, List<NewFamilyNumData>> newFamilyNumberMap = new HashMap<String, List<NewFamilyNumData>>();
    /**
     * Quiet periods per IMEI, read by isInForbiddenTime to decide whether the current moment is
     * muted.
     */
    public Map<String, List<QuietTime>> quietTimeMap = new HashMap<String, List<QuietTime>>();
    public Map<String, List<AlarmRing>> alarmRingMap = new HashMap<String, List<AlarmRing>>();
    public Map<String, GameData> gameDataMap = new HashMap<>();
    public Map<String, List<WishesData>> wishesMap = new HashMap<>();
    /**
     * Set to true by clearSession; nothing in this class sets it back to false.
     */
    public boolean loggedOutFlag = false;
    public boolean alertEnabledFlag = false;
    /**
     * Remembers the isScan argument of the latest setBleScan call, recorded even on devices
     * without the Bluetooth LE feature.
     */
    public boolean bleScanRequested = false;
    public boolean notifyEnabled = true;
    public boolean soundEnabled = true;
    public List<ActivityData> activityList;
    public List<TrackerTariffDataResponseData> tariffDataList = new ArrayList<TrackerTariffDataResponseData>();
    public List<TrackerLocSMSResponseData> smsLocDataList = new ArrayList<TrackerLocSMSResponseData>();
    /**
     * Guard so the scan path asks the user to enable Bluetooth only once; it is cleared by
     * enableBle and when setBleScan finds Bluetooth already on.
     */
    public boolean bleEnableRequested = false;
    public List<TrackerBluFriendsDataResponseData> bluFriendsDataList = new ArrayList<TrackerBluFriendsDataResponseData>();
    public HashMap<String, List<Wearer>> wearerListMap = new HashMap<String, List<Wearer>>();
    /**
     * newLocalertMap, newLocalertTimeMap and locAlertLogMap hold per-IMEI alerts, alert times and
     * alert logs; clearLocalertData removes one IMEI from all three, and the getters further down
     * filter them by type.
     */
    public Map<String, List<NewLocalertData>> newLocalertMap = new HashMap<String, List<NewLocalertData>>();
    public Map<String, List<NewLocalertTimeData>> newLocalertTimeMap = new HashMap<String, List<NewLocalertTimeData>>();
    public Map<String, List<LocAlertLogData>> locAlertLogMap = new HashMap<>();
    public String loginFlag = "false";
    public Map<String, AutoPowerResponseData> autoPowerMap = new HashMap<String, AutoPowerResponseData>();
    public Map<String, X2SettingData> x2SettingMap = new HashMap<String, X2SettingData>();
    public Map<String, List<X2AppData>> x2AppListMap = new HashMap<String, List<X2AppData>>();
    public Map<String, X2AppData> x2AppMap = new HashMap<String, X2AppData>();
    public Map<String, Long> timestampMap = new HashMap<String, Long>();
    /**
     * Set to request the connect screen; scheduleConnectActivity consumes it by clearing it after
     * launching that screen.
     */
    public boolean pendingConnectActivity = false;
    /**
     * Cached user id; getUuid loads it from preferences while it is empty, and setUuid persists
     * non-empty values.
     */
    public String uuid = "";
    /**
     * Scratch flag for updateTariffDataList: stays true when no cached tariff record has the
     * incoming IMEI.
     */
    private boolean tariffNewFlag = true;
    /**
     * Client for a single location reading started by locateWearerOnce; the
     * REMOVE_LACATION_MANAGER message destroys it and clearSession drops the reference.
     */
    private AMapLocationClient locationClient;
    /**
     * IMEI whose last-known position the next location reading is compared with; set by
     * locateWearerOnce before the reading starts.
     */
    private String locatingImei;
    /**
     * Compares the phone's fresh reading with the wearer's last-known position and queues a
     * location update for the wearer, with type argument 4, when the two are more than 20 metres
     * apart. For example a 35 m gap queues the update and a 12 m gap queues nothing.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation location) {
            // If buildLeastTrackerMap never stored data for this IMEI the reading is discarded;
            // locateWearerOnce only starts a reading when this entry and its location exist.
            TrackerLeastData leastData = leastTrackerDataMap.get(locatingImei);
            if (leastData != null) {

                // Straight-line distance in metres between the new reading and the wearer's stored
                // position.
                float distance = AMapUtils.calculateLineDistance(new LatLng(location.getLatitude(), location.getLongitude()), leastData.loc.getLatLng());
                Log.e(TAG, "distance==>" + distance);

                // Either coordinate being exactly zero blocks the update, even when the distance
                // exceeds 20 m.
                if (distance > 20f && location.getLongitude() != 0 && location.getLatitude() != 0) {
                    SocketManager.addTrackerLocUpdatePkg(locatingImei, location.getLongitude(), location.getLatitude(), 4);
                }
            }

        }
    };
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that first
     * creates the singleton; only REMOVE_LACATION_MANAGER is handled.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REMOVE_LACATION_MANAGER:
                    if (null != locationClient) {
                        // The client is destroyed before the reference is cleared; when no client
                        // exists the message only clears the field.
                        locationClient.onDestroy();
                    }
                    locationClient = null;
                    break;
            }
        }

        ;
    };

    /**
     * Lazily creates the single instance on the first call, without any locking, and returns that
     * same instance on every later call.
     */
    public static LoveSdk getLoveSdk() {
        if (null == mLoveSdk) {
            mLoveSdk = new LoveSdk();
        }
        return mLoveSdk;
    }

    /**
     * Stores the context used by preference reads and writes, reminders and the location client;
     * set it before those methods run, since they dereference it.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Starts the socket service only when isLoginInfoComplete finds a stored password and login
     * name; otherwise the call does nothing and even uuid stays unchanged. The connection flag and
     * login method are set before the service starts, and the login method then also feeds most
     * per-account preference reads and writes in this class.
     */
    public void login(String ui, int LoginMethod) {
        if (this.isLoginInfoComplete()) {
            this.uuid = ui;
            SocketManager.enableConn = true;
            SocketManager.loginMethod = LoginMethod;
            SocketUtils.startSocketService(context);
        }
    }

    /**
     * Returns the cached id, loading it from the per-account preference key_uuid only while the
     * cached value is empty; an empty stored value is therefore looked up again on the next call.
     */
    public String getUuid() {
        if (TextUtils.isEmpty(this.uuid)) {
            this.uuid = Utils.getStringSharedPreferences(context, "key_uuid", SocketManager.loginMethod);
        }
        return this.uuid;
    }

    /**
     * Always updates the cached id, but only a non-empty id is persisted, both under key_uuid for
     * the current login method and as temp_uid in the default preferences; commit writes
     * synchronously.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
        if (!TextUtils.isEmpty(uuid)) {
            Utils.setSharedPreferencesAll(context, this.uuid, "key_uuid", SocketManager.loginMethod);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putString("temp_uid", uuid).commit();
        }
    }

    /**
     * On first use picks the wearer at the index saved under key_wearer_index, default 0, read
     * with login method 0, and caches it. The saved index must lie inside the wearer list, since
     * get throws for an index past the end. With no list, or an empty one, it returns whatever is
     * cached, possibly null.
     */
    public Wearer getCurrentWearer() {
        if (this.currentWearer == null && this.getWearers() != null && this.getWearers().size() > 0) {
            int currentIndex = Utils.getIntSharedPreferences(context, "key_wearer_index", 0, 0);// saved index of the current wearer
            this.currentWearer = this.getWearers().get(currentIndex);
        }
        return this.currentWearer;
    }

    /**
     * Returns the wearer whose imei equals the argument. When the list exists but has no match it
     * falls back to currentWearer, which may be null, so an unknown IMEI can yield a different
     * wearer; a null IMEI or a missing list gives null.
     */
    public Wearer getWearerByImei(String imei) {
        if (imei == null) {
            return null;
        }

        if (trackerData != null && trackerData.mWearers != null) {
            for (Wearer wearer : trackerData.mWearers) {
                if (wearer.imei.equals(imei)) {
                    return wearer;
                }
            }
            return this.currentWearer;
        }
        return null;
    }

    /**
     * Returns the live list held by trackerData, not a copy, so changes made through it are seen
     * by every other method; null until trackerData is set.
     */
    public CopyOnWriteArrayList<Wearer> getWearers() {
        if (trackerData != null) {
            return trackerData.mWearers;
        }
        return null;
    }

    /**
     * Name of the matching wearer, or an empty string for a null IMEI, a missing list or no match.
     */
    public String getWearerNameByImei(String imei) {
        if (imei == null) {
            return "";
        }

        if (trackerData != null && trackerData.mWearers != null) {
            for (Wearer wearer : trackerData.mWearers) {
                if (wearer.imei.equals(imei)) {
                    return wearer.name;
                }
            }
        }
        return "";
    }

    /**
     * Same lookup as getWearerNameByImei, returning getWearerId() of the match.
     */
    public String getWearerIdByImei(String imei) {
        if (imei == null) {
            return "";
        }

        if (trackerData != null && trackerData.mWearers != null) {
            for (Wearer wearer : trackerData.mWearers) {
                if (wearer.imei.equals(imei)) {
                    return wearer.getWearerId();
                }
            }
        }
        return "";
    }

    /* removes the wearer with this IMEI from the wearer list */
    public void removeWearerByImei(String imei) {
        // Removing while iterating is allowed because the list is copy-on-write and the loop walks
        // a snapshot; the break stops after the first wearer with this IMEI, so any later
        // duplicate stays.
        if (TextUtils.isEmpty(imei) == false && trackerData != null && trackerData.mWearers != null) {
            for (Wearer wearer : trackerData.mWearers) {
                if (wearer.imei.equals(imei)) {
                    trackerData.mWearers.remove(wearer);
                    break;
                }
            }
        }
    }

    /**
     * Reads the currentWearer field directly rather than getCurrentWearer, so it stays at the
     * default "2" until a current wearer with version data has been cached; a cached wearer whose
     * versionServer is null yields null.
     */
    public String getServerVersion() {
        String version = "2";
        if (currentWearer != null && currentWearer.versionData != null) {
            version = currentWearer.versionData.versionServer;
        }
        return version;
    }

    /**
     * Marks the socket as disconnected and clears the login-thread flags before stopping the
     * services, in this order: socket, LoveRound, BLE only when ServiceUtils.isServiceRuning
     * reports true, then scan.
     */
    public static void endSocket(Context mContext) {
        SocketManager.isConnected.set(false);
        Utils.thread_flag = false;
        Utils.is_login_state = false;
        SocketUtils.stopSocketService(mContext);
        ServiceUtils.stopLoveRoundService(mContext);
        if (ServiceUtils.isServiceRuning(mContext)) {
            ServiceUtils.stopBleService(mContext);
        }
        ServiceUtils.stopScanService(mContext);
    }

    /**
     * Drops the in-memory session: wearer data, cached locations, the BLE scan map and the token,
     * and sets loggedOutFlag. The location client reference is cleared without onDestroy, and the
     * other caches and all stored preferences are left untouched.
     */
    public void clearSession() {
        trackerData = null;
        currentWearer = null;
        allTrackerLocData = null;
        leastTrackerDataMap.clear();
        locationClient = null;
        loggedOutFlag = true;
        token = "";
        bleDeviceMap.clear();
    }

    /**
     * Forgets one wearer's family numbers, new family numbers and quiet times and asks trackerData
     * to reset that wearer's parameter set; an IMEI absent from a map is simply skipped.
     */
    public void resetWearerData(String imei) {
        if (familyNumberMap.containsKey(imei)) {
            familyNumberMap.remove(imei);
        }
        if (newFamilyNumberMap.containsKey(imei)) {
            newFamilyNumberMap.remove(imei);
        }
        if (quietTimeMap.containsKey(imei)) {
            quietTimeMap.remove(imei);
        }
        if (trackerData != null) {
            trackerData.resetWearerSet(imei);
        }
    }

    /**
     * True only when both the processed stored password and the stored login name are non-empty.
     * The stored password goes through DES.crypt in ENCODE mode; if that throws an Error, the
     * result of Encrypt.decryptPwd is used instead. Exceptions from either path are not caught
     * here.
     */
    public boolean isLoginInfoComplete() {
        boolean flag = false;
        String password = null;
        String pwd = Utils.getStringSharedPreferences(context, "password", SocketManager.loginMethod);
        try {
            DES des = new DES();
            password = des.crypt(pwd, "ENCODE", DES.getCodeKey());
        } catch (Error e) {
            password = Encrypt.decryptPwd(pwd);
        }
        String name = Utils.getStringSharedPreferences(context, "key_nameex", SocketManager.loginMethod);
        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(name)) {
            flag = true;
        }
        return flag;
    }

    /**
     * True when the per-account preference source holds at least one character; null or empty
     * gives false.
     */
    public boolean isSourceSet() {
        String source = Utils.getStringSharedPreferences(context, "source", SocketManager.loginMethod);
        if (source == null || source.length() < 1) {
            return false;
        }
        return true;
    }

    /**
     * The stored login name under key_nameex, the same key isLoginInfoComplete checks and
     * copyVoiceFolder uses to find the source folder.
     */
    public String getLoginName() {
        return Utils.getStringSharedPreferences(context, "key_nameex", SocketManager.loginMethod);
    }

    /**
     * On a background thread, loads each wearer's cached avatar file into mHeadImgMap and requests
     * avatars that are missing or out of date. The file is named after getWearerId() while the
     * bitmap key and the request use the id field. The stored avatarLut per wearer is compared
     * with the wearer's current one; a difference, for instance stored a1 against current a2,
     * stores a2 and queues a new avatar request.
     */
    public void syncAvatars() {
        if (trackerData != null && trackerData.mWearers != null) {
            if (trackerData.mWearers.size() > 0) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        for (Wearer wearer : trackerData.mWearers) {
                            String filePath = Utils.HEAD_PATH + wearer.getWearerId() + ".jpg";
                            if (filePath != null && !"".equals(filePath)) {
                                File file = new File(filePath);
                                // A present file is decoded and cached; a missing file triggers a
                                // request only when the wearer carries an avatarLut.
                                if (file != null && file.exists()) {
                                    Bitmap bm = BitmapFactory.decodeFile(filePath);
                                    mHeadImgMap.put(wearer.id, bm);
                                } else {
                                    if (wearer.avatarLut != null) {
                                        FileUtils.delFile(filePath);
                                        SocketManager.addWearerAvatarGetPkg(wearer.id);
                                        // Storing the lut right after the request makes the
                                        // comparison below read equal values, so the same wearer
                                        // is not requested twice in one pass.
                                        Utils.setSharedPreferencesAll(context, wearer.avatarLut, "KEY_AVATAR_LUT" + wearer.getWearerId(), SocketManager.loginMethod);
                                    }
                                }
                            }
                            String avatarLut = Utils.getStringSharedPreferences(context, "KEY_AVATAR_LUT" + wearer.getWearerId(), SocketManager.loginMethod);
                            // A wearer whose lut was never stored reads back null and is skipped
                            // here; that case is handled only by the missing-file branch above.
                            if (avatarLut != null && wearer.avatarLut != null && !avatarLut.equals(wearer.avatarLut)) {
                                Utils.setSharedPreferencesAll(context, wearer.avatarLut, "KEY_AVATAR_LUT" + wearer.getWearerId(), SocketManager.loginMethod);
                                SocketManager.addWearerAvatarGetPkg(wearer.id);
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Queries the location marks of every wearer
     */
    public void queryLocMarks() {
        if (trackerData != null && trackerData.mWearers != null) {
            if (trackerData.mWearers.size() > 0) {
                // Queued from a new thread; the loop walks a snapshot of the copy-on-write wearer
                // list, so wearers added meanwhile are not queried in this pass.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        for (Wearer wearer : trackerData.mWearers) {
                            SocketManager.addLocMarkQueryPkg(wearer.id, 0, false);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * From a background thread, queues an alert-log query for each wearer that
     * FunUtils.isAlarmByServer accepts, then one alert query after the loop, which is queued even
     * when no wearer qualified.
     */
    public void queryLocAlerts() {
        if (null != trackerData && trackerData.mWearers != null) {
            if (trackerData.mWearers.size() > 0) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        for (Wearer wearer : trackerData.mWearers) {
                            if (FunUtils.isAlarmByServer(wearer.imei)) {
                                SocketManager.addNewLocAlertLogQueryPkg(wearer.imei);
                            }
                        }
                        SocketManager.addNewLocAlertQueryPkg();
                    }
                }).start();
            }
        }
    }

    /**
     * From a background thread, requests each wearer's work mode, choosing the HV packet for
     * trackers that support week repeat and the plain packet otherwise; null wearers or null IMEIs
     * are skipped.
     */
    public void queryWorkModes() {
        if (null != trackerData && trackerData.mWearers != null) {
            if (trackerData.mWearers.size() > 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (Wearer wearer : trackerData.mWearers) {
                            if (wearer != null && wearer.imei != null) {
                                if (FunUtils.isTrackerSupportWeekRepeat(wearer.imei)) {
                                    SocketManager.addGetTrackerWorkModeHVPkg(wearer.imei);
                                } else {
                                    SocketManager.addGetTrackerWorkModePkg(wearer.imei);
                                }
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Queues the SMS-connect packet at most once per five minutes and only while the socket is
     * connected. 1000 * 60 * 5 is 300000 ms: with the last send stored at t, a call at t + 240000
     * does nothing and one at t + 300001 queues and stores the new time. The timestamp uses login
     * method 0 and is written only when a packet is queued.
     */
    public void sendSmsConnectIfNeeded() {
        long lastTime = Utils.getLongSharedPreferences(context, "key_smsconnect_sendt", 0L, 0);
        long currentTime = System.currentTimeMillis();

        if (SocketManager.isConnected.get()) {
            if (currentTime - lastTime > 1000 * 60 * 5) {
                SocketManager.addTrackerSMSConnectPkg();
                Utils.setSharedPreferencesAll(context, currentTime, "key_smsconnect_sendt", 0);
            }
        }
    }

    /**
     * Runs on the caller's thread, unlike the query methods above; a wearer can receive both the
     * X2 settings request and the X2 app list request when both checks pass.
     */
    public void queryX2Settings() {
        if (null != trackerData && trackerData.mWearers != null) {
            if (trackerData.mWearers.size() > 0) {
                for (Wearer wearer : trackerData.mWearers) {
                    if (wearer == null || wearer.imei == null) {
                        continue;
                    }
                    if (FunUtils.isTrackerSupportX2Setting(wearer.imei)) {
                        SocketManager.addX2SettingGetPkg(wearer.imei);
                    }
                    if (FunUtils.isX2(wearer.imei)) {
                        SocketManager.addX2AppListGetPkg(wearer.imei);
                    }
                }
            }
        }
    }

    /**
     * Indexes trackerData's last-known data by IMEI; a later record with the same IMEI overwrites
     * an earlier one, and entries for IMEIs no longer present are kept.
     */
    public void buildLeastTrackerMap() {
        if (trackerData != null && trackerData.mLeastTrackerDatas != null) {
            for (TrackerLeastData leastData : trackerData.mLeastTrackerDatas) {
                leastTrackerDataMap.put(leastData.imei, leastData);
            }
        }
    }

    /**
     * The latest data of the wearer as JSON, or "" when none is known yet.
     */
    public String getTrackerLeastDataString(String imei) {
        TrackerLeastData leastData = leastTrackerDataMap.get(imei);
        if (leastData == null) {
            return "";
        }
        return new Gson().toJson(leastData);
    }

    /**
     * Area id of the first entry for this IMEI, or null when none matches; TextUtils.equals treats
     * two nulls as equal.
     */
    public String getAlertAreaId(String imei) {
        if (alertAreas != null && alertAreas.size() > 0) {
            for (AlertArea area : alertAreas) {
                if (TextUtils.equals(area.imei, imei)) {
                    return area.areaID;
                }
            }
        }
        return null;
    }

    /**
     * Keeps one area per IMEI: a matching entry is removed and a new one appended, so the replaced
     * entry moves to the end of the list; with no match, or an empty list, a new entry is
     * appended.
     */
    public void setAlertArea(String imei, String alertAreaId) {
        if (alertAreas != null && alertAreas.size() > 0) {
            boolean isAlertAreaExsisit = false;
            for (int i = 0; i < alertAreas.size(); i++) {
                if (alertAreas.get(i).imei.equals(imei)) {
                    alertAreas.remove(i);
                    alertAreas.add(new AlertArea(imei, alertAreaId));
                    isAlertAreaExsisit = true;
                }
            }
            if (!isAlertAreaExsisit) {
                alertAreas.add(new AlertArea(imei, alertAreaId));
            }
        } else {
            alertAreas.clear();
            alertAreas.add(new AlertArea(imei, alertAreaId));
        }
    }

    /**
     * Display name from getWearerName() of the wearer with this IMEI, or an empty string when none
     * matches.
     */
    public String getWearerDisplayName(String imei) {
        if (trackerData != null && trackerData.mWearers != null) {
            for (Wearer wearer : trackerData.mWearers) {
                if (wearer.imei.equals(imei)) {
                    return wearer.getWearerName();
                }
            }
        }
        return "";
    }

    /**
     * The wearer's id field for this IMEI, or an empty string; saveAlertLogTypes stores log types
     * under this id.
     */
    public String getWearerRecordId(String imei) {
        if (trackerData != null && trackerData.mWearers != null) {
            for (Wearer wearer : trackerData.mWearers) {
                if (wearer.imei.equals(imei)) {
                    return wearer.id;
                }
            }
        }
        return "";
    }

    /**
     * Reverse lookup from the id field to the IMEI, used by updateLocationAlerts to fill the imei
     * of merged alerts; an unknown id yields an empty string.
     */
    public String getImeiByWearerId(String wearerId) {
        if (trackerData != null && trackerData.mWearers != null) {
            for (Wearer wearer : trackerData.mWearers) {
                if (wearer.id.equals(wearerId)) {
                    return wearer.imei;
                }
            }
        }
        return "";
    }

    /**
     * Reads trackerData's own area list, not the alertAreas field, and concatenates the points of
     * every area for this IMEI; the result is an empty list, never null, when nothing matches.
     */
    public List<DPoint> getAlertAreaPoints(String imei) {
        List<DPoint> points = new ArrayList<DPoint>();
        if (trackerData != null && trackerData.mAlertAreas != null) {
            for (AlertArea area : trackerData.mAlertAreas) {
                if (area.imei.equals(imei)) {
                    points.addAll(area.cors2GeoList());
                }
            }
        }
        return points;
    }

    /**
     * Plays the reminder, then shows the blocking forced-logout dialog only when strMsg is empty;
     * a non-empty message produces the sound alone. Cancel closes every activity, records the exit
     * state and ends the process; OK broadcasts the relogin action and stores false under key_kot.
     */
    public void showForceLogoutDialog(final Context context, String strMsg) {
        playReminder();
        if (TextUtils.isEmpty(strMsg)) {
            Log.i("tag", "被踢 msg is null");
            Dialog dialog = new ConfirmDialog(context).createDialog(context.getString(R.string.dialog_err_more_user_login), context.getString(R.string.dialog_err_title), context.getString(R.string.dialog_err_login), context.getString(R.string.dialog_err_exit), new ConfirmDialog.OnBttonClick() {
                @Override
                public void clickcan() {
                    AppUtils.removeAllActivitys();
                    AppUtils.removeTopActivitys();
                    PreferenceUtil.setExitState(context, true);
                    System.exit(0);
                }

                @Override
                public void clickOK() {
                    SendBroadcasts.sendBoastcasts("com.teldalia.kt.relogin", context);
                    Utils.setSharedPreferencesAll(context, false, "key_kot", SocketManager.loginMethod);
                }
            });
            // Consuming every key, Back included, together with setCancelable(false), leaves the
            // two buttons as the only way to leave the dialog.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i,
                                     KeyEvent keyEvent) {
                    return true;
                }
            });
            dialog.show();
            dialog.setCancelable(false);
        }
    }

    public void notifyHitLevel(Context context, int level, String wearerName, String avatar) {
        String msg = String.format(context.getString(R.string.hit_notify_level), wearerName);
        // Only the wearer name goes into the message; level and avatar are passed on or dropped
        // without affecting the text.
        showWarningDialog(context, msg, 0, wearerName, avatar);
    }

    public void notifyPowerLow(Context context, int leastPower, String wearerName) {
        try {
            // The percent sign is appended after formatting, so a leastPower of 15 gives a message
            // ending in 15%. Any exception here or in the dialog is swallowed, so a failure shows
            // nothing further.
            String msg = String.format(context.getString(R.string.power_notify_power), wearerName, leastPower) + "%";
            showWarningDialog(context, msg, 0, wearerName, "");
        } catch (Exception ex) {

        }
    }

    public void notifyWatchTakenOff(Context context, String wearerName, String avatar) {
        String msg = String.format(context.getString(R.string.watch_taken_off), wearerName);
        showWarningDialog(context, msg, 0, wearerName, avatar);
    }

    private void showWarningDialog(Context context, String msg, int nid, String wearerName, String avatarImei) {
        // Plays the reminder and shows an OK dialog whose button callbacks are empty; only context
        // and msg shape what appears.
        playReminder();
        new ConfirmDialog(context).createOkDialog(msg, context.getString(R.string.title_warning), new ConfirmDialog.OnBttonClick() {
            @Override
            public void clickcan() {
            }

            @Override
            public void clickOK() {
            }
        }).show();
    }

    /**
     * Alerts once per disconnection: the flag key_blu_dis plus IMEI is set here and cleared by
     * notifyBleConnected, so repeated calls in between stay silent. While the activity pager is
     * showing a broadcast is sent, otherwise a system notification is posted.
     */
    public void notifyBleDisconnected(Context context, String imei) {
        boolean isDisBlu = Utils.getBooleanSharedPreferences(context, "key_blu_dis" + imei, SocketManager.loginMethod);
        if (!isDisBlu) {
            Utils.setSharedPreferencesAll(context, true, "key_blu_dis" + imei, SocketManager.loginMethod);
            playReminder();
            if (LoveAroundService.isActivityPager) {
                SendBroadcasts.sendBleDisconnected(context, imei);
            } else {
                NotifiMessage.notifyBleDisconnected(context, imei);
            }
        }

    }

    /**
     * Reads key_reminder: 0 plays the notification sound and vibrates, 1 plays the sound only, 2
     * vibrates only, any other value does neither. The vibration pattern alternates off and on
     * durations in milliseconds starting with no delay, and -1 plays it once without repeating.
     */
    public void playReminder() {
        int reminderState = Utils.getIntSharedPreferences(context, "key_reminder", 0, SocketManager.loginMethod);
        if (reminderState == 0 || reminderState == 1) {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, uri);
            if (r != null) {
                r.play();
            }
        }

        if (reminderState == 0 || reminderState == 2) {
            Vibrator myVibrator = (Vibrator) context.getApplicationContext().getApplicationContext()
                    .getSystemService(Context.VIBRATOR_SERVICE);
            myVibrator.vibrate(new long[]{0, 250, 200, 250, 150, 150, 75, 150, 75, 150}, -1);
        }

    }

    /**
     * True only when setBleScan has placed the IMEI in bleDeviceMap; bleStateMap is not consulted,
     * so this reflects scanning having been set up rather than a reported connection.
     */
    public boolean isBleConnected(String imei) {
        BleData bleData = null;
        if (bleDeviceMap.size() < 1) {
            return false;
        }
        if (bleDeviceMap.get(imei) != null) {
            bleData = bleDeviceMap.get(imei);
        }
        if (bleData == null) {
            return false;
        }
        return true;
    }

    /**
     * Persists the Bluetooth switch as 1 for this IMEI and clears the prompt guard so a later scan
     * request may ask to enable Bluetooth again.
     */
    public void enableBle(String imei) {
        bleEnableRequested = false;
        Utils.setSharedPreferencesAll(context, 1, "key_blu" + imei, SocketManager.loginMethod);
    }

    /**
     * Persists the switch as 0; scanning itself is stopped by setBleScan, not here.
     */
    public void disableBle(String imei) {
        Utils.setSharedPreferencesAll(context, 0, "key_blu" + imei, SocketManager.loginMethod);

    }

    /**
     * Only a stored 1 counts as enabled; a missing key reads as the default 0.
     */
    public boolean isBleEnabled(String imei) {
        int flag = Utils.getIntSharedPreferences(context, "key_blu" + imei, 0, SocketManager.loginMethod);
        if (flag == 1) {
            return true;
        }
        return false;
    }

    public void markBleActive(String imei) {
        this.bleStateMap.put(imei, 1);
    }

    /**
     * Writes the same value as markBleActive, so getBleState cannot tell the two apart.
     */
    public void markBleConnected(String imei) {
        this.bleStateMap.put(imei, 1);
    }

    public void markBleInactive(String imei) {
        this.bleStateMap.put(imei, 0);
    }

    /**
     * Stored state for the IMEI, or 0 when it has never been marked.
     */
    public int getBleState(String imei) {
        int bleState = 0;
        if (this.bleStateMap.containsKey(imei)) {
            bleState = this.bleStateMap.get(imei);
        }
        return bleState;
    }

    public void sendBdjcOpen() {
        // Queues the open command built as kt*bdjc*kq*<imei>*, for IMEI 123 that is
        // kt*bdjc*kq*123*, for currentWearer; the field must already be set, since
        // getCurrentWearer is not consulted.
        String id = currentWearer.imei;
        String content = "kt*bdjc*" + "kq" + "*" + id + "*";
        SocketManager.addCMDSendPkg(LongSocketCmd.CMD_BDJC_KQ, currentWearer.imei, content);
    }

    public void sendBdjcClose() {
        // Same as sendBdjcOpen with gb in place of kq and the close command code.
        String id = currentWearer.imei;
        String content = "kt*bdjc*" + "gb" + "*" + id + "*";
        SocketManager.addCMDSendPkg(LongSocketCmd.CMD_BDJC_GB, currentWearer.imei, content);
    }

    public void setWearerParam(String imei, String key, String value, int isSend) {
        // Delegates to trackerData, which must be set; isSend is passed through unchanged.
        trackerData.setWearerParaStatus(imei, key, value, isSend);
    }

    public void locateWearerOnce(String imei) {
        // Starts one high-accuracy reading when the wearer has a last-known location of non-zero
        // type; the listener then decides whether to report the phone's position. Without such
        // data nothing happens, and locatingImei is set before the client starts so the listener
        // compares against this wearer.
        TrackerLeastData leastData = leastTrackerDataMap.get(imei);
        if (leastData != null && leastData.loc != null && leastData.loc.getLocType() != 0) {
            locatingImei = imei;
            locationClient = new AMapLocationClient(context);
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setOnceLocation(true);
            locationClient.setLocationListener(locationListener);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    /**
     * @param context
     * @param imei
     * @param isScan  true: starts scanning for the wearer if its BLE switch is on (asking to turn on bluetooth first);
     *                false: toggles the wearer's BLE switch and starts or stops scanning.
     */
    public void setBleScan(Context context, String imei, boolean isScan) {
        // Recorded before the feature check, so it reflects the request even on devices without
        // Bluetooth LE, where the rest of the method is skipped.
        bleScanRequested = isScan;
        if (Utils.isHasBleSystemFeature(context)) {
            Log.i("BLES SCAN", "openBlu imei==>" + imei);
            if (isScan) {
                if (isBleEnabled(imei)) {
                    // context must be an Activity on this path, because the enable prompt is
                    // started with startActivityForResult.
                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        // The guard keeps repeated scan requests from stacking prompts while the
                        // user has not answered the first one.
                        if (!bleEnableRequested) {
                            bleEnableRequested = true;
                            Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            ((Activity) context).startActivityForResult(mIntent, REQUEST_ENABLE_BT);
                        }
                    } else {
                        bleEnableRequested = false;
                        // Registers the IMEI with a BleData whose name is derived from an MD5 of
                        // the IMEI, then starts the scan service for it.
                        bleDeviceMap.put(imei, new BleData(BleUtils.getUartName(BleUtils.EncoderByMd5(imei)), 0, 0));
                        ServiceUtils.startScanService(context.getApplicationContext(), imei);
                    }
                }
            } else {
                // Toggle branch: a switched-off wearer is switched on, but if Bluetooth is off
                // only the prompt appears and the stored switch stays off, so the user has to
                // toggle again afterwards.
                if (!isBleEnabled(imei)) {
                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        ((Activity) context).startActivityForResult(mIntent, REQUEST_ENABLE_BT);
                    } else {
                        bleDeviceMap.put(imei, new BleData(BleUtils.getUartName(BleUtils.EncoderByMd5(imei)), 0, 0));
                        ServiceUtils.startScanService(context.getApplicationContext(), imei);
                        enableBle(imei);
                        Toast.makeText(context, context.getString(R.string.set_hint_blu_on), Toast.LENGTH_LONG).show();
                    }

                } else {
                    // Switching off removes the wearer, closes its GATT connection by broadcast
                    // and stops the scan service only when no other wearer remains in
                    // bleDeviceMap.
                    if (bleDeviceMap.containsKey(imei)) {
                        bleDeviceMap.remove(imei);
                    }
                    Log.i("BLES SCAN", "openBlu close mDeviceMap.size()==>" + bleDeviceMap.size());
                    disableBle(imei);
                    SendBroadcasts.sendBleGattClose(context.getApplicationContext(), imei);
                    if (bleDeviceMap == null || bleDeviceMap.size() < 1) {
                        Log.i("BLES SCAN", "openBlu mDeviceMap.size()==>" + bleDeviceMap.size());
                        ServiceUtils.stopScanService(context.getApplicationContext());
                    }
                    Toast.makeText(context, context.getString(R.string.set_hint_blu_off), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void startBleService(Context context, String imei, String friends) {
        // Marks BluetoothLeService as open before starting it; the imei argument is handed on as
        // the device name.
        BluetoothLeService.isBleOpen = true;
        this.startBleServiceInternal(context, imei, friends);
    }

    private void startBleServiceInternal(Context context, String uarts, String friends) {
        Log.i("BLES", "startBLEService, deviceName=" + uarts);

        ServiceUtils.startBleService(context.getApplicationContext(), uarts, friends);

    }

    public void notifyBleCannotFind(Context context, String avatarImei) {
        // Shows a short toast naming the wearer, or an empty name when the IMEI is unknown.
        String wearerName = getWearerNameByImei(avatarImei);
        Toast.makeText(context, String.format(context.getString(R.string.blu_can_no_find), wearerName), Toast.LENGTH_SHORT).show();
    }

    public void notifyBleConnected(Context context, String avatarImei) {
        // Shows the connected toast, clears the disconnect-notified flag so the next loss alerts
        // again, and marks the state as 1. The flag is written through the instance context, not
        // the argument.
        String wearerName = getWearerNameByImei(avatarImei);
        Toast.makeText(context, String.format(context.getString(R.string.blu_connect_suess), wearerName), Toast.LENGTH_LONG).show();
        Utils.setSharedPreferencesAll(this.context, false, "key_blu_dis" + avatarImei, SocketManager.loginMethod);
        markBleConnected(avatarImei);
    }

    public void notifyBleLost(Context context, String avatarImei) {
        // Acts only while the activity pager is visible and Bluetooth is on; otherwise bleStateMap
        // keeps its current value and no dialog appears.
        if (LoveAroundService.isActivityPager && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            markBleInactive(avatarImei);
            showBleDisconnectDialog(context, avatarImei);
        }
    }

    private void showBleDisconnectDialog(Context context, String avatarImei) {
        String wearerName = getWearerNameByImei(avatarImei);
        String msg = String.format(context.getString(R.string.blu_notify_dis), wearerName);
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.createOkDialog(msg, context.getString(R.string.title_warning), new ConfirmDialog.OnBttonClick() {

            @Override
            public void clickcan() {

            }

            @Override
            public void clickOK() {
                // Sets BluetoothLeService.hasReminded once the user presses OK; the cancel
                // callback leaves it unchanged.
                BluetoothLeService.hasReminded = true;
            }
        });
        dialog.show();
    }

    public static void showNotifiDialog(Context context, String title, String msg) {
        // Static OK dialog with the given title and message and empty button callbacks; unlike the
        // warning dialogs it plays no reminder.
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.createOkDialog(msg, title, new ConfirmDialog.OnBttonClick() {

            @Override
            public void clickcan() {

            }

            @Override
            public void clickOK() {

            }
        });
        dialog.show();
    }

    public void setAllTrackerLocs(List<TrackerLeastData> leastDatas) {
        // Wraps a non-empty list in a new response object; a null or empty list keeps the previous
        // data.
        if (leastDatas != null && leastDatas.size() > 0) {
            allTrackerLocData = new AllTrackerLocDataResponseData(leastDatas);
        }

    }

    public List<TrackerLeastData> getAllTrackerLocs() {
        // The stored list itself, or null when none was set.
        if (allTrackerLocData != null && allTrackerLocData.locs != null) {
            return allTrackerLocData.locs;
        }
        return null;
    }

    public void updateLocationAlerts(List<LocationAlertData> locationAlertDatas) {
        // Merges server alert records into locationAlerts by wearer id. locationType 1 fills the
        // home fields and 2 the school fields; both write the shared noticeTrigger, switcher and
        // deviation, and the school pass runs after the home pass, so school values win. New
        // entries are created only from type-1 records, so a type-2 record for a wearer with
        // neither an entry nor a type-1 record is dropped. Entries for wearers absent from the
        // input stay unchanged, and null or empty input changes nothing.
        if (locationAlertDatas != null && locationAlertDatas.size() > 0) {
            if (locationAlerts != null && locationAlerts.size() > 0) {
                // Pass 1 updates the home fields of entries that already exist.
                for (int i = 0; i < locationAlertDatas.size(); i++) {
                    for (int j = 0; j < locationAlerts.size(); j++) {
                        if (locationAlertDatas.get(i).wearerId.equals(locationAlerts.get(j).wearID)) {
                            if (locationAlertDatas.get(i).locationType == 1) {
                                locationAlerts.get(j).imei = getImeiByWearerId(locationAlertDatas.get(i).wearerId);
                                locationAlerts.get(j).wearID = locationAlertDatas.get(i).wearerId;
                                locationAlerts.get(j).homeAddresss = locationAlertDatas.get(i).address;
                                locationAlerts.get(j).inHomeTime = locationAlertDatas.get(i).notice.inTime;
                                locationAlerts.get(j).homeLat = locationAlertDatas.get(i).lat;
                                locationAlerts.get(j).homeLon = locationAlertDatas.get(i).lon;
                                locationAlerts.get(j).noticeTrigger = locationAlertDatas.get(i).notice.noticeTrigger;
                                locationAlerts.get(j).switcher = locationAlertDatas.get(i).notice.enabled ? 1 : 0;
                                locationAlerts.get(j).deviation = locationAlertDatas.get(i).notice.deviation;
                                locationAlerts.get(j).jxtxID1 = locationAlertDatas.get(i).id;
                            }
                        }
                    }
                }
                // Pass 2 copies school fields into entries that existed before this call.
                for (int i = 0; i < locationAlertDatas.size(); i++) {
                    for (int j = 0; j < locationAlerts.size(); j++) {
                        if (locationAlertDatas.get(i).wearerId.equals(locationAlerts.get(j).wearID)) {
                            if (locationAlertDatas.get(i).locationType == 2) {
                                locationAlerts.get(j).schoolAddress = locationAlertDatas.get(i).address;
                                locationAlerts.get(j).inSchoolTime = locationAlertDatas.get(i).notice.inTime;
                                locationAlerts.get(j).outSchoolTime = locationAlertDatas.get(i).notice.outTime;
                                locationAlerts.get(j).schoolLat = locationAlertDatas.get(i).lat;
                                locationAlerts.get(j).schoolLon = locationAlertDatas.get(i).lon;
                                locationAlerts.get(j).noticeTrigger = locationAlertDatas.get(i).notice.noticeTrigger;
                                locationAlerts.get(j).switcher = locationAlertDatas.get(i).notice.enabled ? 1 : 0;
                                locationAlerts.get(j).deviation = locationAlertDatas.get(i).notice.deviation;
                                locationAlerts.get(j).jxtxID2 = locationAlertDatas.get(i).id;
                            }
                        }
                    }
                }
                // Pass 3 adds an entry for each type-1 record whose wearer has none;
                // hasLocationAlert sees entries added earlier in this loop, so two home records
                // for one new wearer add only one entry.
                for (int i = 0; i < locationAlertDatas.size(); i++) {
                    if (!hasLocationAlert(locationAlertDatas.get(i).wearerId) && locationAlertDatas.get(i).locationType == 1) {
                        locationAlerts.add(new LocationAlert(locationAlertDatas.get(i).id, locationAlertDatas.get(i).wearerId, getImeiByWearerId(locationAlertDatas.get(i).wearerId), locationAlertDatas.get(i).lat, locationAlertDatas.get(i).lon, locationAlertDatas.get(i).address, locationAlertDatas.get(i).notice.inTime, locationAlertDatas.get(i).notice.enabled ? 1 : 0, locationAlertDatas.get(i).notice.noticeTrigger));
                    }
                }
                // Pass 4 repeats the school update so entries just added in pass 3 receive their
                // school fields. Example: with a cached entry for w1 and input home and school
                // records for w2, pass 3 adds w2 from its home record and this pass copies the
                // school record into it.
                for (int i = 0; i < locationAlertDatas.size(); i++) {
                    for (int j = 0; j < locationAlerts.size(); j++) {
                        if (locationAlertDatas.get(i).wearerId.equals(locationAlerts.get(j).wearID)) {
                            if (locationAlertDatas.get(i).locationType == 2) {
                                locationAlerts.get(j).schoolAddress = locationAlertDatas.get(i).address;
                                locationAlerts.get(j).inSchoolTime = locationAlertDatas.get(i).notice.inTime;
                                locationAlerts.get(j).outSchoolTime = locationAlertDatas.get(i).notice.outTime;
                                locationAlerts.get(j).schoolLat = locationAlertDatas.get(i).lat;
                                locationAlerts.get(j).schoolLon = locationAlertDatas.get(i).lon;
                                locationAlerts.get(j).deviation = locationAlertDatas.get(i).notice.deviation;
                                locationAlerts.get(j).noticeTrigger = locationAlertDatas.get(i).notice.noticeTrigger;
                                locationAlerts.get(j).switcher = locationAlertDatas.get(i).notice.enabled ? 1 : 0;
                                locationAlerts.get(j).jxtxID2 = locationAlertDatas.get(i).id;
                            }
                        }
                    }
                }
            } else {
                // With no cached alerts, one entry is added per type-1 record; no hasLocationAlert
                // check is made here, so a wearer with two home records gets two entries.
                for (int i = 0; i < locationAlertDatas.size(); i++) {
                    if (locationAlertDatas.get(i).locationType == 1) {
                        locationAlerts.add(new LocationAlert(locationAlertDatas.get(i).id, locationAlertDatas.get(i).wearerId, getImeiByWearerId(locationAlertDatas.get(i).wearerId), locationAlertDatas.get(i).lat, locationAlertDatas.get(i).lon, locationAlertDatas.get(i).address, locationAlertDatas.get(i).notice.inTime, locationAlertDatas.get(i).notice.enabled ? 1 : 0, locationAlertDatas.get(i).notice.noticeTrigger));
                    }
                }

                // Then the school fields are copied into every entry whose wearer id matches a
                // type-2 record.
                for (int i = 0; i < locationAlertDatas.size(); i++) {
                    for (int j = 0; j < locationAlerts.size(); j++) {
                        if (locationAlertDatas.get(i).wearerId.equals(locationAlerts.get(j).wearID)) {
                            if (locationAlertDatas.get(i).locationType == 2) {
                                locationAlerts.get(j).schoolAddress = locationAlertDatas.get(i).address;
                                locationAlerts.get(j).inSchoolTime = locationAlertDatas.get(i).notice.inTime;
                                locationAlerts.get(j).outSchoolTime = locationAlertDatas.get(i).notice.outTime;
                                locationAlerts.get(j).schoolLat = locationAlertDatas.get(i).lat;
                                locationAlerts.get(j).schoolLon = locationAlertDatas.get(i).lon;
                                locationAlerts.get(j).noticeTrigger = locationAlertDatas.get(i).notice.noticeTrigger;
                                locationAlerts.get(j).switcher = locationAlertDatas.get(i).notice.enabled ? 1 : 0;
                                locationAlerts.get(j).deviation = locationAlertDatas.get(i).notice.deviation;
                                locationAlerts.get(j).jxtxID2 = locationAlertDatas.get(i).id;
                            }
                        }
                    }
                }

            }
        }
    }

    public boolean hasLocationAlert(String wearId) {
        // True when any entry carries this wear id; the whole list is scanned without stopping
        // early.
        boolean isLocationAlertExsisit = false;
        for (LocationAlert la : locationAlerts) {
            if (la.wearID.equals(wearId)) {
                isLocationAlertExsisit = true;
            }
        }
        return isLocationAlertExsisit;
    }

    public LocationAlert getLocationAlertByImei(String imei) {
        // Returns the last entry with this IMEI, since the loop keeps overwriting the result
        // without breaking; null when none matches.
        LocationAlert test = null;
        if (locationAlerts != null && locationAlerts.size() > 0) {
            for (int i = 0; i < locationAlerts.size(); i++) {
                if (locationAlerts.get(i).imei.equals(imei)) {
                    test = locationAlerts.get(i);
                }
            }
        }
        return test;
    }

    public int getLocationAlertSwitch(String imei) {
        // The switcher of that entry, set to 1 or 0 from the enabled flag by updateLocationAlerts,
        // or 0 when there is no entry.
        LocationAlert la = getLocationAlertByImei(imei);
        if (la == null) {
            return 0;
        }
        return la.switcher;
    }

    public void addAreaIfMissing(String wearerId, String areaId) {

        // Compares wearerId with each wearer's imei and gives a matching wearer a single area with
        // areaId only when it has no areas yet; existing areas are left as they are, whatever
        // their ids. wearerId must not be null.
        if (trackerData != null && trackerData.mWearers != null && trackerData.mWearers.size() > 0) {
            for (Wearer wearer : trackerData.mWearers) {
                if (wearerId.equals(wearer.imei)) {
                    if (wearer.areas == null || wearer.areas.size() <= 0) {
                        if (wearer.areas == null) {
                            wearer.areas = new ArrayList<Areas>();
                        }
                        wearer.areas.add(new Areas(areaId));
                    }
                }
            }
        }

    }

    /**
     * **** Tariff begin *****
     */
    public void saveTariffData(String imei, TrackerTariffDataResponseData tariffData) {
        // Stores the latest tariff reply under key imei + KEY_TARIFF_Q + selType as currentTime,
        // result and serial code joined by KEY_TARIFF_Q; with values T, R and S the stored text is
        // TKEY_TARIFF_QRKEY_TARIFF_QS. Both branches below write that same form, the
        // no-previous-value branch trimming it first. A previous value is considered only when it
        // is longer than two characters.
        String tariffBalance = "";

        String oldValue = getTariffValue(imei, tariffData.selType);

        if (oldValue != null && oldValue.length() > 2) {

            // Stored tariff values have the form
            // "<currentTime>KEY_TARIFF_Q<result>KEY_TARIFF_Q<serial>". Index 2 of the split is the
            // serial code, empty when the serial was; a value with fewer than two separators
            // throws here.
            String oldSN = oldValue.split("KEY_TARIFF_Q", -1)[2];
            String oldConent = "";

            if (oldSN.equals(tariffData.cwtSerialCode)) {
                // Without a limit, split drops trailing empty strings; index 1 is the previously
                // stored result.
                oldConent = oldValue.split("KEY_TARIFF_Q")[1];
                String newContent = tariffData.result;
                tariffBalance = (tariffData.currentTime + "KEY_TARIFF_Q" + newContent + "KEY_TARIFF_Q" + tariffData.cwtSerialCode);
            } else {
                tariffBalance = (tariffData.currentTime + "KEY_TARIFF_Q" + tariffData.result + "KEY_TARIFF_Q" + tariffData.cwtSerialCode);
            }
            String KEY_IMEI = imei + "KEY_TARIFF_Q" + tariffData.selType;
            if (tariffBalance != null && KEY_IMEI != null) {
                Utils.setSharedPreferencesAll(context, tariffBalance, KEY_IMEI, SocketManager.loginMethod);
            }
        } else {
            tariffBalance = (tariffData.currentTime + "KEY_TARIFF_Q" + tariffData.result + "KEY_TARIFF_Q" + tariffData.cwtSerialCode);
            String KEY_IMEI = imei + "KEY_TARIFF_Q" + tariffData.selType;
            if (tariffBalance != null && KEY_IMEI != null) {
                Utils.setSharedPreferencesAll(context, tariffBalance.toString().trim(), KEY_IMEI, SocketManager.loginMethod);
            }

        }
    }

    public String getTariffValue(String imei, String type) {

        // Same key form that saveTariffData writes, read through the current login method; null or
        // empty when nothing was saved.
        String KEY_IMEI = imei + "KEY_TARIFF_Q" + type;

        return Utils.getStringSharedPreferences(context, KEY_IMEI, SocketManager.loginMethod);
    }

    public void updateTariffDataList(String imei, List<TrackerTariffDataResponseData> tariffDatas) {
        // Merges tariff replies into tariffDataList, matching on the first incoming record only. A
        // cached record with this IMEI and the same selType, when that type is "1" or "0", takes
        // the incoming IMEI, time, result and type; a cached record with this IMEI but another
        // type causes the whole incoming list to be appended. If no cached record has the IMEI the
        // incoming list is appended, and if the cache is empty it is replaced by a copy.
        if (tariffDatas != null && tariffDatas.size() > 0) {
            if (tariffDataList != null && tariffDataList.size() > 0) {
                tariffNewFlag = true;
                // size() is read on every pass, so records appended inside this loop are visited
                // by it too.
                for (int i = 0; i < tariffDataList.size(); i++) {
                    if (tariffDataList.get(i).imei.equals(imei)) {
                        if (tariffDataList.get(i).selType.equals(tariffDatas.get(0).selType) && tariffDatas.get(0).selType.equals("1")) {
                            tariffDataList.get(i).imei = tariffDatas.get(0).imei;
                            tariffDataList.get(i).currentTime = tariffDatas.get(0).currentTime;
                            tariffDataList.get(i).result = tariffDatas.get(0).result;
                            tariffDataList.get(i).selType = tariffDatas.get(0).selType;
                        } else if (tariffDataList.get(i).selType.equals(tariffDatas.get(0).selType) && tariffDatas.get(0).selType.equals("0")) {
                            tariffDataList.get(i).imei = tariffDatas.get(0).imei;
                            tariffDataList.get(i).currentTime = tariffDatas.get(0).currentTime;
                            tariffDataList.get(i).result = tariffDatas.get(0).result;
                            tariffDataList.get(i).selType = tariffDatas.get(0).selType;
                        } else {
                            for (TrackerTariffDataResponseData data : tariffDatas) {
                                tariffDataList.add(data);
                            }
                        }
                        tariffNewFlag = false;
                    }
                }
                if (tariffNewFlag) {
                    for (TrackerTariffDataResponseData data : tariffDatas) {
                        tariffDataList.add(data);
                    }
                }
            } else {
                tariffDataList = new ArrayList<TrackerTariffDataResponseData>();
                tariffDataList.clear();
                for (TrackerTariffDataResponseData data : tariffDatas) {
                    tariffDataList.add(data);
                }
            }
        }
    }


    public List<TrackerTariffDataResponseData> getTariffDataByImei(String imei) {
        // A new list of the cached records for this IMEI in cache order, empty when there are
        // none.
        List<TrackerTariffDataResponseData> result = new ArrayList<TrackerTariffDataResponseData>();
        if (tariffDataList != null && tariffDataList.size() > 0) {
            for (int i = 0; i < tariffDataList.size(); i++) {
                if (tariffDataList.get(i).imei.equals(imei)) {
                    result.add(tariffDataList.get(i));
                }
            }
        }
        return result;
    }

    /**** Tariff end *****/

    public void setSmsLocData(List<TrackerLocSMSResponseData> smslocs) {
        // Replaces the cache with a copy of a non-empty list; null or empty input keeps the old
        // list.
        if (smslocs != null && smslocs.size() > 0) {
            smsLocDataList = new ArrayList<TrackerLocSMSResponseData>();
            smsLocDataList.clear();
            for (TrackerLocSMSResponseData data : smslocs) {
                smsLocDataList.add(data);
            }
        }
    }

    public boolean isSmsLocEnabled(String imei) {
        // The first wearer parameter with key smslocSwh decides: value 1 is enabled, anything else
        // disabled. No such parameter, or any exception such as trackerData being null, yields
        // false.
        try {
            List<WearerPara> isSmslocSwhList = LoveSdk.getLoveSdk().trackerData.getWearerSets(imei);
            if (isSmslocSwhList != null && isSmslocSwhList.size() > 0) {
                for (int i = 0; i < isSmslocSwhList.size(); i++) {
                    if (isSmslocSwhList.get(i).key.equals("smslocSwh")) {
                        return isSmslocSwhList.get(i).value.equals("1");
                    }
                }
            }
        } catch (Exception ex) {

        }
        return false;
    }

    public void removeLocalerts(List<String> ids, String imei) {

        // Removes the type-1 alerts whose ids appear in ids. Because getLocalertsByType returns a
        // new list holding only type-1 alerts, the map entry for this IMEI is replaced by the
        // remaining type-1 alerts, and alerts of other types no longer appear in it. With null or
        // empty ids, or no type-1 alerts, the map is left unchanged.
        List<String> alertIDs = new ArrayList<String>();
        List<NewLocalertData> cacheData = new ArrayList<NewLocalertData>();
        List<NewLocalertData> removeData = new ArrayList<NewLocalertData>();
        alertIDs.clear();
        cacheData.clear();
        removeData.clear();
        cacheData = getLocalertsByType(imei, 1);

        if (ids != null && ids.size() > 0 && cacheData != null && cacheData.size() > 0) {

            alertIDs.addAll(ids);

            for (String id : alertIDs) {
                for (NewLocalertData curData : cacheData) {
                    if (id.equals(curData.id)) {
                        removeData.add(curData);
                    }
                }
            }

            cacheData.removeAll(removeData);

            newLocalertMap.put(imei, cacheData);
        }
    }

    public void updateBluFriends(String imei, List<TrackerBluFriendsDataResponseData> bluDatas) {
        // Merges Bluetooth friend lists by IMEI; the imei argument plays no part. Incoming IMEIs
        // not yet cached are appended as new objects, then every cached entry with a matching IMEI
        // takes the incoming lut and friends. An empty cache is refilled from the incoming list,
        // and null or empty input clears the cache for every IMEI.
        if (bluDatas != null && bluDatas.size() > 0) {
            if (bluFriendsDataList != null && bluFriendsDataList.size() > 0) {

                for (TrackerBluFriendsDataResponseData data : bluDatas) {
                    if (!hasBluFriends(data.imei)) {
                        bluFriendsDataList.add(new TrackerBluFriendsDataResponseData(data.imei, data.lut, data.friends));
                    }
                }

                for (int i = 0; i < bluFriendsDataList.size(); i++) {
                    for (int j = 0; j < bluDatas.size(); j++) {
                        if (bluFriendsDataList.get(i).imei.equals(bluDatas.get(j).imei)) {
                            bluFriendsDataList.get(i).imei = bluDatas.get(j).imei;
                            bluFriendsDataList.get(i).lut = bluDatas.get(j).lut;
                            bluFriendsDataList.get(i).friends = bluDatas.get(j).friends;
                        }
                    }
                }
            } else {
                bluFriendsDataList = new ArrayList<TrackerBluFriendsDataResponseData>();
                bluFriendsDataList.clear();
                for (TrackerBluFriendsDataResponseData data : bluDatas) {
                    bluFriendsDataList.add(data);
                }
            }
        } else {
            bluFriendsDataList.clear();
        }
    }

    public boolean hasBluFriends(String imei) {
        // True when any cached entry has this IMEI; the whole list is scanned.
        boolean isExsisit = false;
        for (TrackerBluFriendsDataResponseData data : bluFriendsDataList) {
            if (data.imei.equals(imei)) {
                isExsisit = true;
            }
        }
        return isExsisit;
    }

    public List<TrackerBluFriendsData> getBluFriendsByImei(String imei) {
        // Concatenates the friends of every cached entry for this IMEI into a new list, empty when
        // none match; each matching entry's friends must be non-null.
        List<TrackerBluFriendsData> result = new ArrayList<TrackerBluFriendsData>();
        result.clear();
        if (bluFriendsDataList != null && bluFriendsDataList.size() > 0) {
            for (TrackerBluFriendsDataResponseData bletest : bluFriendsDataList) {
                if (bletest.imei.equals(imei)) {
                    result.addAll(bletest.friends);
                }
            }
        }
        return result;
    }

    public void copyVoiceFolder() {

        // Copies the folder named after the login name under AMR_PATH to PATH_ROOT followed by the
        // uuid and /voice; getUuid may first load the id from preferences.
        FileUtils.copyFolder(new File(Utils.AMR_PATH + getLoginName()), new File(Utils.PATH_ROOT + getUuid() + "/voice"));
    }

    public List<NewLocalertData> getHomeAlerts(String imei) {
        // Type-1 alerts for this IMEI. Returns null when the map is empty or holds nothing for the
        // IMEI, and an empty list when alerts exist but none is of type 1, so callers must tell
        // the two apart.
        List<NewLocalertData> datas = new ArrayList<NewLocalertData>();
        datas.clear();

        List<NewLocalertData> homeAlerts = new ArrayList<NewLocalertData>();
        homeAlerts.clear();

        if (newLocalertMap.size() > 0) {
            datas = newLocalertMap.get(imei);
        }

        if (datas != null && datas.size() > 0) {
            for (NewLocalertData data : datas) {
                if (data.type == 1) {
                    homeAlerts.add(data);
                }
            }
        } else {
            homeAlerts = null;
        }
        return homeAlerts;
    }

    public List<NewLocalertData> getSchoolAlerts(String imei) {
        // Same as getHomeAlerts for type 2, with the same null-versus-empty rule.
        List<NewLocalertData> datas = new ArrayList<NewLocalertData>();
        datas.clear();

        List<NewLocalertData> schoolAlerts = new ArrayList<NewLocalertData>();
        schoolAlerts.clear();

        if (newLocalertMap.size() > 0) {
            datas = newLocalertMap.get(imei);
        }

        if (datas != null && datas.size() > 0) {
            for (NewLocalertData data : datas) {
                if (data.type == 2) {
                    schoolAlerts.add(data);
                }
            }
        } else {
            schoolAlerts = null;
        }

        return schoolAlerts;
    }

    public List<NewLocalertTimeData> getLocalertTimesByType(String imei, int type) {
        // Alert times of the given type for this IMEI, with the same null-versus-empty rule as
        // getHomeAlerts; hasEnabledTimeAlert and hasEachEnabledTimeAlert ask for type 4.
        List<NewLocalertTimeData> datas = new ArrayList<NewLocalertTimeData>();
        datas.clear();

        List<NewLocalertTimeData> typeAlerts = new ArrayList<NewLocalertTimeData>();
        typeAlerts.clear();

        if (newLocalertTimeMap.size() > 0) {
            datas = newLocalertTimeMap.get(imei);
        }

        if (datas != null && datas.size() > 0) {
            for (NewLocalertTimeData data : datas) {
                if (data.type == type) {
                    typeAlerts.add(data);
                }
            }
        } else {
            typeAlerts = null;
        }

        return typeAlerts;
    }

    public List<NewLocalertTimeData> getLocalertTimes(String imei) {
        // Returns the stored time list itself, unfiltered. The guard checks newLocalertMap rather
        // than newLocalertTimeMap, so the result is null whenever newLocalertMap is empty, even if
        // times are stored.
        List<NewLocalertData> datas = new ArrayList<NewLocalertData>();
        datas.clear();

        List<NewLocalertTimeData> times = null;
        if (newLocalertMap.size() > 0) {
            times = newLocalertTimeMap.get(imei);
        }

        return times;
    }

    public List<NewLocalertData> getLocalertsByType(String imei, int type) {
        // General form of getHomeAlerts and getSchoolAlerts: a new list of this IMEI's alerts of
        // the given type, null when nothing is stored and empty when none match.
        List<NewLocalertData> datas = new ArrayList<NewLocalertData>();
        datas.clear();

        List<NewLocalertData> typeAlerts = new ArrayList<NewLocalertData>();
        typeAlerts.clear();

        if (newLocalertMap.size() > 0) {
            datas = newLocalertMap.get(imei);
        }

        if (datas != null && datas.size() > 0) {
            for (NewLocalertData data : datas) {
                if (data.type == type) {
                    typeAlerts.add(data);
                }
            }
        } else {
            typeAlerts = null;
        }

        return typeAlerts;
    }

    public NewLocalertData getLocalertById(String imei, int type, String localertID) {
        // Searches the alerts of one type for the id; a match also needs its own imei to equal the
        // argument and a non-null id, otherwise null is returned.
        List<NewLocalertData> datas = new ArrayList<NewLocalertData>();
        datas.clear();

        datas = getLocalertsByType(imei, type);

        if (datas != null && datas.size() > 0) {
            for (NewLocalertData data : datas) {
                if (data.imei != null && data.imei.equals(imei)) {
                    if (data.id != null && data.id.equals(localertID)) {
                        return data;
                    }
                }
            }
        }

        return null;
    }

    public boolean hasEnabledTimeAlert(String imei) {
        // True when any type-4 alert time for this IMEI has enabled equal to 1.
        List<NewLocalertTimeData> timeDatas = new ArrayList<NewLocalertTimeData>();
        timeDatas.clear();
        timeDatas = getLoveSdk().getLocalertTimesByType(imei, 4);
        if (timeDatas != null && timeDatas.size() > 0) {
            for (int i = 0; i < timeDatas.size(); i++) {
                if (timeDatas.get(i).enabled == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasEachEnabledTimeAlert(String imei) {
        // Like hasEnabledTimeAlert, but tests the eachEnabled flag.
        List<NewLocalertTimeData> timeDatas = new ArrayList<NewLocalertTimeData>();
        timeDatas.clear();
        timeDatas = getLoveSdk().getLocalertTimesByType(imei, 4);
        if (timeDatas != null && timeDatas.size() > 0) {
            for (int i = 0; i < timeDatas.size(); i++) {
                if (timeDatas.get(i).eachEnabled == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public LocAlertLogData getLatestAlertLog(String imei) {
        // The last element of this IMEI's log list, or null when there is none.
        List<LocAlertLogData> logDatas = new ArrayList<LocAlertLogData>();
        logDatas.clear();
        logDatas = getAlertLogs(imei);
        if (logDatas != null && logDatas.size() > 0) {
            return logDatas.get(logDatas.size() - 1);
        }
        return null;
    }

    public List<LocAlertLogData> getAlertLogs(String imei) {
        // Returns the stored list itself, so changes by the caller affect the cache; null when the
        // IMEI has no logs.
        List<LocAlertLogData> datas = new ArrayList<LocAlertLogData>();
        datas.clear();
        return locAlertLogMap.get(imei);
    }

    public void clearLocalertData(String imei) {
        // Drops the alerts, alert times and logs cached for this IMEI; other per-IMEI maps are
        // untouched.
        newLocalertMap.remove(imei);
        newLocalertTimeMap.remove(imei);
        locAlertLogMap.remove(imei);
    }

    public void saveAlertLogTypes(String imei) {

        // Rebuilds the stored log types from the cached logs. The stored types are cleared first,
        // so an IMEI with no logs ends with none stored. Each log becomes a one-entry map keyed by
        // the IMEI with text time;code?subcode, and the list is saved under the wearer's id field
        // from getWearerRecordId.
        LocAleartUtil.clearLogType(context, imei);

        List<Map<String, String>> alertLogTypes = new ArrayList<Map<String, String>>();
        Map<String, String> item = new HashMap<String, String>();

        item.clear();
        alertLogTypes.clear();

        List<LocAlertLogData> logDatas = new ArrayList<LocAlertLogData>();
        logDatas.clear();
        logDatas = getAlertLogs(imei);

        if (logDatas != null && logDatas.size() > 0) {
            for (int i = 0; i < logDatas.size(); i++) {
                item = new HashMap<String, String>();
                item.clear();

                // time
                String time = logDatas.get(i).tldTime.length() > 12 ? logDatas.get(i).tldTime.substring(2, logDatas.get(i).tldTime.length()) : logDatas.get(i).tldTime;
                // time is tldTime without its first two characters when longer than 12 characters:
                // a 14-character value keeps its last 12, while a 12-character value is kept
                // whole. buildAlertLogLines later reads characters 0 to 5 and 6 to 9 of it.
                time = time.toString().trim();

                // code
                String code = String.valueOf(LocAleartUtil.getMainLogStatus(logDatas.get(i).alertMsgCode)).toString().trim();

                // subcode
                String subcode = String.valueOf(logDatas.get(i).alertMsgSubcode).toString().trim();

                // An entry is built only when time, code and subcode are all non-empty; code is
                // the text of LocAleartUtil.getMainLogStatus for the message code, which
                // buildAlertLogLines later parses as a MainLogStatus constant name.
                if (!TextUtils.isEmpty(time) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(subcode)) {
                    item.put(imei, String.format("%s;%s?%s", time, code, subcode));
                }

                if (item != null && item.size() > 0) {
                    alertLogTypes.add(i, item);
                }
            }

            LocAleartUtil.saveLogTypeInfo(context, LoveSdk.getLoveSdk().getWearerRecordId(imei), alertLogTypes);
        }
    }

    public List<String> buildAlertLogLines(Context context, String imei) {
        // Builds display lines as a six-character leading part, then &+, the message, then HH:mm.
        // Cached logs with non-empty content are used first; only when the IMEI has no cached logs
        // does it fall back to the stored log types and turn them back into messages. Both paths
        // line up because saveAlertLogTypes drops two leading characters of tldTime, so stored
        // characters 0 to 5 equal tldTime characters 2 to 7.
        List<String> logs = new ArrayList<String>();
        List<LocAlertLogData> alertDatas = new ArrayList<LocAlertLogData>();

        logs.clear();
        alertDatas.clear();

        alertDatas = getAlertLogs(imei);

        if (alertDatas != null && alertDatas.size() > 0) {
            for (int i = 0; i < alertDatas.size(); i++) {
                if (alertDatas.get(i).content != null && !"".equals(alertDatas.get(i).content)) {
                    // tldTime characters 2 to 7 give the leading part and 8 to 11 the time, so a
                    // tldTime ending its first twelve characters in 0930 gives 09:30; tldTime must
                    // hold at least 12 characters.
                    logs.add(alertDatas.get(i).tldTime.substring(2, 8) + "&+" + alertDatas.get(i).content + this.formatHHmm(alertDatas.get(i).tldTime.substring(8, 12)));
                }
            }
        } else {
            List<Map<String, String>> dbDatas = new ArrayList<Map<String, String>>();
            dbDatas.clear();

            // Stored entries are read under getWearerIdByImei and then looked up inside each map
            // by the IMEI key.
            dbDatas = LocationAlertUtil.getLogTypeInfo(context, getWearerIdByImei(imei));

            if (dbDatas != null && dbDatas.size() > 0) {
                for (int i = 0; i < dbDatas.size(); i++) {

                    // A stored entry without ?, or with nothing after it, is cleared and the whole
                    // method returns null, discarding any lines already built.
                    if (dbDatas.get(i).get(imei).contains("?")) {
                        String temp = StringUtils.substringAfter(dbDatas.get(i).get(imei), "?");
                        if (temp != null && temp != "") {

                        } else {
                            LocAleartUtil.clearLogTypeInfo(context, imei, i);
                            return null;
                        }
                    } else {
                        LocAleartUtil.clearLogTypeInfo(context, imei, i);
                        return null;
                    }

                    int value = -1;
                    String logContent = null;
                    // The part between ; and ? must name a MainLogStatus constant, otherwise
                    // Enum.valueOf throws; in the cases that read it, the subcode after ? must
                    // parse as an integer.
                    int logCode = LocAleartUtil.getMainLogStatus(Enum.valueOf(LocAleartUtil.MainLogStatus.class, StringUtils.substringBefore(dbDatas.get(i).get(imei), "?").split(";")[1]));

                    // The main status chooses the message, and some subcodes suppress a line by
                    // leaving value at -1: subcode 1 or 6 for status 4, 2 for 7, 6 for 9, and 5 or
                    // 6 for 10. Status 9 with subcode 3 and 10 with subcode 4 use dedicated
                    // strings, 13 and 14 use the subcode itself as the message index, and any
                    // other status adds nothing.
                    switch (logCode) {
                        case 3:
                            value = 3;
                            logContent = LocAleartUtil.getLogString(context, value);
                            break;
                        case 4:
                            if (Integer.parseInt(StringUtils.substringAfter(dbDatas.get(i).get(imei), "?")) == 1
                                    || Integer.parseInt(StringUtils.substringAfter(dbDatas.get(i).get(imei), "?")) == 6) {
                                break;
                            }
                            value = 4;
                            logContent = LocAleartUtil.getLogString(context, value);
                            break;
                        case 7:
                            if (Integer.parseInt(StringUtils.substringAfter(dbDatas.get(i).get(imei), "?")) == 2) {
                                break;
                            }
                            value = 7;
                            logContent = String.format(LocAleartUtil.getLogString(context, value), LocAleartUtil.getArriveHomeName(context, imei));
                            break;
                        case 9:
                            if (Integer.parseInt(StringUtils.substringAfter(dbDatas.get(i).get(imei), "?")) == 6) {
                                break;
                            } else if (Integer.parseInt(StringUtils.substringAfter(dbDatas.get(i).get(imei), "?")) == 3) {
                                value = 9;
                                logContent = context.getResources().getString(R.string.new_localert_log_hint15);
                            } else {
                                value = 9;
                                logContent = LocAleartUtil.getLogString(context, value);
                            }
                            break;
                        case 10:
                            if (Integer.parseInt(StringUtils.substringAfter(dbDatas.get(i).get(imei), "?")) == 5
                                    || Integer.parseInt(StringUtils.substringAfter(dbDatas.get(i).get(imei), "?")) == 6) {
                                break;
                            } else if (Integer.parseInt(StringUtils.substringAfter(dbDatas.get(i).get(imei), "?")) == 4) {
                                value = 10;
                                logContent = context.getResources().getString(R.string.new_localert_log_hint16);
                            } else {
                                value = 10;
                                logContent = LocAleartUtil.getLogString(context, value);
                            }
                            break;
                        case 13:
                            value = Integer.parseInt(StringUtils.substringAfter(dbDatas.get(i).get(imei), "?"));
                            logContent = LocAleartUtil.getLogString(context, value);
                            break;
                        case 14:
                            value = Integer.parseInt(StringUtils.substringAfter(dbDatas.get(i).get(imei), "?"));
                            logContent = String.format(LocAleartUtil.getLogString(context, value), LocAleartUtil.getArriveHomeName(context, imei));
                            break;
                        default:
                            break;

                    }

                    // Stored time characters 0 to 5 lead the line and characters 6 to 9 become the
                    // time, so a stored time whose characters 6 to 9 are 0930 ends in 09:30.
                    if (value != -1 && logContent != null && logContent != "") {
                        logs.add(StringUtils.substringBefore(dbDatas.get(i).get(imei), "?").split(";")[0].substring(0, 6) + "&+" + logContent + this.formatHHmm(StringUtils.substringBefore(dbDatas.get(i).get(imei), "?").split(";")[0].substring(6, 10)));
                    }
                }
            }
        }

        return logs;
    }

    @TargetApi(9)
    public String formatHHmm(String hhmm) {
        String result = null;
        if (!hhmm.isEmpty()) {
            Calendar now = Calendar.getInstance();
            DateFormat df = new SimpleDateFormat("HHmm");
            DateFormat ef = new SimpleDateFormat("HH:mm");
            try {
                hhmm = hhmm.contains(":") ? hhmm.replace(":", "").toString().trim() : hhmm.toString().trim();
                now.setTime(df.parse(hhmm));
                result = String.valueOf(ef.format(now.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    public void syncAlertAreas() {
        // From a background thread, requests the alert area of each wearer that has areas; only
        // the first area id of each wearer is requested.
        if (trackerData != null && trackerData.mWearers != null) {
            if (trackerData.mWearers.size() > 0) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        for (Wearer wearer : trackerData.mWearers) {
                            if (wearer.areas != null && wearer.areas.size() > 0) {
                                SocketManager.addAlertAreaGetPkg(wearer.areas.get(0).id);
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Determine if the current time is within a quiet time of the wearer
     *
     * @param imei
     * @return
     */
    public static boolean isInForbiddenTime(String imei) {
        try {
            // A missing map or no quiet times for the IMEI means not muted.
            if (getLoveSdk().quietTimeMap == null || getLoveSdk().quietTimeMap.get(imei) == null) {
                return false;
            }
            List<QuietTime> quietTimes = getLoveSdk().quietTimeMap.get(imei);
            if (quietTimes != null && quietTimes.size() > 0) {
                // The current hour and minute as an integer, compared with each period's start and
                // end read the same way; the bounds 0 and 2359 below use the HHmm form, where
                // 14:05 is 1405.
                int newtimes = Integer.valueOf(Utils.getHourMinute());
                int dayOfWeek;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                // Calendar numbers Sunday 1 to Saturday 7; subtracting one and mapping 0 to 7
                // gives Monday 1 to Sunday 7, so week character 0 is Monday and character 6 is
                // Sunday. Only the weekday uses the GMT+8 zone.
                dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                if (dayOfWeek == 0) dayOfWeek = 7;//Gets the current day of the week
                for (QuietTime qt : quietTimes) {
                    if (qt.enabled) {
                        if (qt.week.toCharArray()[dayOfWeek - 1] == '1') {
                            int muteBg = Integer.valueOf(qt.getMuteBg());
                            int muteEd = Integer.valueOf(qt.getMuteEd());
                            // A start below the end is a same-day range, inclusive at both ends:
                            // 0900 to 1700 covers 1200. A start above the end crosses midnight:
                            // 2200 to 0700 covers 2330 and 0630 but not 1200. Equal start and end
                            // match nothing, and any exception, such as a week string shorter than
                            // seven characters, makes the method return false.
                            if (muteBg < muteEd) {
                                if (newtimes >= muteBg && newtimes <= muteEd) {
                                    return true;
                                }
                            } else if (muteBg > muteEd) {
                                if ((newtimes >= muteBg && newtimes <= 2359) || (newtimes >= 0 && newtimes <= muteEd)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
        return false;
    }

    public void scheduleConnectActivity() {
        // After 3000 ms on the main looper of SocketManager.context, launches the connect screen
        // by class name if pendingConnectActivity is still set at that moment, then clears the
        // flag. Any Throwable, for example from a null trackerData, is caught and ignored.
        new Handler(SocketManager.context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (LoveSdk.getLoveSdk().trackerData.getWearers() != null) {
                        if (LoveSdk.getLoveSdk().pendingConnectActivity) {
                            Intent it = new Intent();
                            it.setClassName(SocketManager.context, "com.teldalia.kt.loc.activity.ConnectActivity");
                            // Starting an activity from a context that is not an Activity requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SocketManager.context.startActivity(it);
                            LoveSdk.getLoveSdk().pendingConnectActivity = false;
                        }
                    }
                } catch (Throwable e) {
                    e.getCause();
                }
            }
        }, 3000);
    }

    public void syncPushTags() {
        if (context != null) {
            // Asks the push SDK for the device's current tags; if any exist it calls
            // updatePushTag, otherwise it derives a model tag from deviceModelMap and adds it.
            // Nothing happens while context is null.
            PushAgent.getInstance(context).getTagManager().list(new TagManager.TagListCallBack() {
                @Override
                public void onMessage(boolean isSuccess, List<String> tags) {
                    if (isSuccess && tags != null && tags.size() > 0) {
                        // tags already exist, so they are updated
                        updatePushTag();
                    } else {
                        String Model = "";
                        if (deviceModelMap != null) {
                            for (String value : deviceModelMap.values()) {
                                // Matching ignores case: B108 or B200 gives B108, V118 gives V118,
                                // and other values leave the tag as it was, so with several
                                // devices the last matching value in the map's iteration order
                                // wins and with none the tag stays an empty string.
                                if (value.toLowerCase().equals("B108".toLowerCase()) || value.toLowerCase().equals("B200".toLowerCase())) {
                                    Model = "B108";
                                } else if (value.toLowerCase().equals("V118".toLowerCase())) {
                                    Model = "V118";
                                }
                            }
                        }
                        PushAgent.getInstance(context).getTagManager().add(new TagManager.TCallBack() {
                            @Override
                            public void onMessage(boolean isSuccess, ITagManager.Result result) {
                                if (result != null) {
                                    String json = result.jsonString;
                                }
                            }
                        }, Model);

                    }
                }
            });
        }
    }

    public void updatePushTag() {
        // Derives the model tag with the same case-insensitive mapping as syncPushTags and sends
        // it as an update of the device's tags; nothing is sent while context is null.
        String Model = "";
        if (this.deviceModelMap != null) {
            for (String value : this.deviceModelMap.values()) {
                if (value.toLowerCase().equals("B108".toLowerCase())
                        || value.toLowerCase().equals("B200".toLowerCase())) {
                    Model = "B108";
                } else if (value.toLowerCase().equals("V118".toLowerCase())) {
                    Model = "V118";
                }
            }
        }
        if (context != null) {
            PushAgent.getInstance(context).getTagManager().update(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean isSuccess, ITagManager.Result result) {
                    if (result != null) {
                        String json = result.jsonString;
                    }
                }
            }, Model);
        }
    }
}
