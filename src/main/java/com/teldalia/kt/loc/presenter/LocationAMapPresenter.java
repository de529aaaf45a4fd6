/*
 * Drives a map screen that shows one of three views, chosen by locationMode: the current wearer's
 * tracker position, the phone's own position, or every tracker plus the phone. Broadcasts from the
 * socket layer arrive in wearerReceiver and lead to refreshLocationInfo, refreshView and
 * updateLocationView. These read cached fixes from LoveSdk, move the AMap camera and push text to
 * the ILocationAMapView. Map and view work goes through MapHandler messages, while worker threads
 * only queue socket packets or post progress ticks. Callers construct it, call initWithContext and
 * setAMap before any refresh or reset, and call onDestroy last.
 */
package com.teldalia.kt.loc.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.services.core.LatLonPoint;
import com.teldalia.kt.action.BindInfoAction;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.TrackerLeastData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WiFiData;
import com.teldalia.kt.loc.data.response.CurrentCityData;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.inf.ILocationAMapView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.loc.service.ServiceUtils;
import com.teldalia.kt.loc.widget.CameraLocTypePopWindow;
import com.teldalia.kt.network.NetTask;
import com.teldalia.kt.res.ConfirmDialog;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.utils.ViewUtils;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.AreaLine;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.LocationAMapUtil;
import com.teldalia.kt.utils.LocationMobileAMapUtil;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.MapMarkerUtil;
import com.teldalia.kt.utils.OffLineMapManagerEngine;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationAMapPresenter
{
    /**
     * Key under which the offline-map preferences keep a JSON array of {city, state} objects;
     * parseCurrentCity reads it and the download dialog's OK handler appends to it.
     */
    private final static String DOWNLOAD_MAP = "download_map";
    /**
     * The three type values double as display modes: GPS shows the current wearer's tracker, AGPS
     * the phone, WIFI all trackers together. They are also compared with the loc type of tracker
     * fixes, where refreshLocationInfo folds a raw type 3 into 2.
     */
    public final static int LOCATION_TYPE_GPS = 0;// 定位类型对应的标示
    public final static int LOCATION_TYPE_AGPS = 1;// 定位类型对应的标示
    public final static int LOCATION_TYPE_WIFI = 2;// 定位类型对应的标示

    /**
     * Static, so shared by every presenter instance; requestAllLocationsInternal clears and
     * refills these three lists together, and indexOfMarker maps a tapped marker back to its
     * position in listMark.
     */
    private final static List<LatLng> listPoints = new ArrayList<>();
    private final static List<Marker> listMark = new ArrayList<>();

    private final static List<Circle> listCircle = new ArrayList<>();
    /**
     * Handler codes that start a query. Their values 0, 1 and 2 equal the GPS, AGPS and WIFI
     * constants, which lets selectLocationType post the location type itself as the message code.
     */
    private final static int CHILD_LOC_OBJECT = 0;// 定位对象对应的标示--儿童
    private final static int MOBILE_LOC_OBJECT = 1;// 定位对象对应的标示--手机
    private final static int ALL_LOC_OBJECT = 2;// 定位对象对应的标示--所有
    /**
     * Serves both as the handler code that queues a real-time position packet and as the progress
     * value 1000 that marks a finished run in updateProgress, refreshLocation and RefreshLoop.
     */
    public final static int SET_LOCATE_ACTION = 1000;// 启动定位线程
    public static final int ISLOADING = 0;
    public static final int ISCOMPLETE = 1;
    private ILocationAMapView view;
    private Activity activity;
    private String activityClassName;
    private List<Wearer> wearers;
    private String loginNameEx;
    private List<TrackerLeastData> trackers;
    private List<BitmapDescriptor> trackerIcons = new ArrayList<>();
    private Wearer currentWearer;
    private Context appContext;
    /**
     * Loc type of the tracker's latest fix, copied from LoveSdk in refreshLocationInfo; a value of
     * -1 suppresses the accuracy circle.
     */
    private int currentLocType = LOCATION_TYPE_GPS;
    private int currentLocSubType = 0;
    /**
     * Raw fix time of the tracker, read by updateLocationView as twelve digits yymmddhhmmss.
     */
    private String locTimeRaw;
    private String currentAddress;
    private String currentCity;
    /**
     * Coordinates used for geocoding and drawing in tracker mode; refreshView sets them to the
     * tracker's fix or, after a BLE scan with a non-zero fix type, to the phone's position.
     */
    double queryLat = 0.0;
    double queryLon = 0.0;
    private OffLineMapManagerEngine offlineMapEngine;
    private SharedPreferences offlineMapPrefs;
    public String offlineMapRecord = null;
    /**
     * Accuracy radius as text from the tracker fix; it is parsed with Integer.parseInt whenever a
     * circle is drawn, and set back to 100 when the fix has none.
     */
    private String locRadius = "100";
    /**
     * Set when a BLE scan reports the tracker; in tracker mode the address line then shows the BLE
     * state, and the query point can move to the phone.
     */
    private boolean bleScanned;
    private int locationMode = LOCATION_TYPE_GPS;
    private Timer locTimer;
    private TimerTask locTimerTask;
    /**
     * Cleared when a parameter-set answer says the device is offline; updateLocationView then
     * shows the fix time in its offline form.
     */
    private boolean deviceOnline = true;
    private NetTask.IHttpHandler httpHandler;
    private boolean photoLocEnabled;


    private List<OfflineMapCity> offlineCities;

    public LocationAMapPresenter(ILocationAMapView view, String activityClassName, Activity activity, NetTask.IHttpHandler httpHandler)
    {
        // The receiver field is set by its initializer before this body runs, so registration
        // never passes null. It is registered on the application context and unregistered in
        // onDestroy through appContext, so initWithContext must run before onDestroy.
        this.view = view;
        this.activity = activity;
        this.activityClassName = activityClassName;
        this.httpHandler = httpHandler;
        registerWearerReceiver(activity.getApplicationContext());
        mainHandler = new MapHandler();
    }

    public LatLng getMobileLatLng()
    {
        return mobileLatLng;
    }

    public LatLng getTrackerLatLng()
    {
        return currentLatLng;
    }

    public void setLocationType(int location_type)
    {
        locationMode = location_type;
    }

    public float getChildZoom()
    {
        return childZoom;
    }

    public LatLng getChildCenter()
    {
        return childCenter;
    }

    public float getMobileZoom()
    {
        return mobileZoom;
    }

    public LatLng getMobileCenter()
    {
        return mobileCenter;
    }

    public static List<LatLng> getListPoints()
    {
        return listPoints;
    }

    public LatLng getAllCenter()
    {
        return allCenter;
    }

    public float getAllZoom()
    {
        return allZoom;
    }

    /**
     * Setting true before refreshLocation makes the next progress run go its full length and end
     * with a reload of the fix instead of just stopping.
     */
    public void setHasPendingQuery(boolean hasPendingQuery)
    {
        this.hasPendingQuery = hasPendingQuery;
    }

    private String selectedImei = "";

    public void refreshSelectedImei()
    {
        // selectedListIndex is -1 after resetState and trackers can be null, so a valid index must
        // be set before calling this.
        selectedImei = getTrackerLeastDataList().get(selectedListIndex).imei;
    }

    public void setSelectedImei(String str)
    {
        selectedImei = str;
    }

    public String getSelectedImei()
    {
        return selectedImei;
    }

    /**
     * 移动地图后查询地图状况
     */
    public void onCameraMoved(LatLng target)
    {
        // Only the first camera move after a reset can redraw the tracker: if the camera rests
        // anywhere other than the fix, updateChildLocation runs once and the flag is cleared.
        // Every move marks the camera as changed so saveCameraState will record zoom and center.
        if (firstLocationPending && currentLatLng != null)
        {
            if (!target.equals(currentLatLng))
            {
                updateChildLocation(getCurrentLocType(), currentLatLng.latitude, currentLatLng.longitude);
                firstLocationPending = false;
            }
        }
        cameraChanged = true;
    }

    private void registerWearerReceiver(Context context)
    {
        // Fourteen app-private actions are registered here; onReceive tells them apart by
        // comparing the action string.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.wearerparaset");
        filter.addAction("com.teldalia.kt.trackerldpush");
        filter.addAction("com.teldalia.kt.alltrackerldget");
        filter.addAction("com.teldalia.kt.wearerparaquery");
        filter.addAction("com.teldalia.kt.wifilocationquery");
        filter.addAction("com.teldalia.kt.wearerupdate");
        filter.addAction("com.teldalia.kt.trackerldget");
        filter.addAction("com.teldalia.kt.ble_can_be_scaned");
        filter.addAction("com.teldalia.kt.locmobile");
        filter.addAction("com.teldalia.kt.regeocode");
        filter.addAction("com.teldalia.kt.mobileaddress");
        filter.addAction("com.teldalia.kt.wearerquery");
        filter.addAction("com.teldalia.kt.weareradd");
        filter.addAction("com.teldalia.kt.pimsgpush");
        context.registerReceiver(wearerReceiver, filter);
    }

    BroadcastReceiver wearerReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Delivered on the main thread, so branches touch the map and view directly. Many
            // branches act only when the broadcast's imei is the current wearer's or when this
            // screen's activity is on top.
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.trackerldpush"))
            {
                // A position push for the current wearer redraws at once only in tracker mode with
                // the round menu closed. trackerPushReceived is set either way, so a tracker-mode
                // progress run ends at its next tick.
                String tracker = intent.getStringExtra("imei");
                if (tracker != null && currentWearer != null && currentWearer.imei != null &&
                        currentWearer.imei.equals(tracker))
                {
                    if (locationMode == LOCATION_TYPE_GPS && !view.isRoundMenuViewOpen())
                    {
                        locationUnavailable = false;
                        refreshLocationInfo();
                    }
                    trackerPushReceived = true;
                }
            }
            else if (action.equals("com.teldalia.kt.regeocode"))
            {
                // Reverse geocode finished. Outside all-trackers mode the panel is rebuilt, but
                // not while a progress run keeps canRefresh false; in all-trackers mode only the
                // address line is replaced.
                if (locationMode != LOCATION_TYPE_WIFI)
                {
                    if (canRefresh)
                    {
                        updateLocationView(false, null, 0);
                    }
                }
                else if (locationMode == LOCATION_TYPE_WIFI)
                {
                    view.updateLocShowTypeAddress(false, locationUtil.getAddress(), 2);
                }
            }
            else if (action.equals("com.teldalia.kt.trackerldget"))
            {
                // Answer to a tracker location query such as the one queued in initWithContext;
                // the cached fix in LoveSdk is read again and drawn.
                refreshLocationInfo();
                if (currentWearer != null && currentWearer.imei != null)
                {
                }
            }
            else if (action.equals("com.teldalia.kt.alltrackerldget"))
            {
                // Status "0" means LoveSdk now holds each tracker's last fix: the list, icons and
                // map are rebuilt, and allTrackersFetched keeps AllObjectThread from asking again.
                // An offline status shows a toast naming the wearer and also sets the flag; other
                // failures show the server message and clear it.
                String status = intent.getStringExtra("status");
                if ("0".equals(status))
                {
                    trackers = LoveSdk.getLoveSdk().getAllTrackerLocs();
                    if (locationUtil != null)
                    {
                        locationUtil.setTrackerList(trackers);
                    }
                    buildTrackerIcons();
                    refreshView();
                    allTrackersFetched = true;
                }
                else if (Utils.isNotOnLine(status))
                {
                    if (ActivityTaskUtil.isTopActivity(context, activityClassName))
                    {
                        String sting = context.getString(R.string.not_online);
                        String c = "";
                        if (currentWearer != null)
                        {
                            c = currentWearer.getWearerName();
                        }
                        String msg = String.format(sting, c);
                        view.showUpdateMsgToast(msg, 3);
                        allTrackersFetched = true;
                    }
                }
                else if (ActivityTaskUtil.isTopActivity(context, activityClassName))
                {
                    String msg = intent.getStringExtra("msg");
                    if (!TextUtils.isEmpty(msg))
                        view.showUpdateMsgToast(msg, 3);
                    allTrackersFetched = false;
                }
            }
            else if (action.equals("com.teldalia.kt.wearerparaset"))
            {
                String status = intent.getStringExtra("status");
                String imei = intent.getStringExtra("imei");
                String msg = intent.getStringExtra("msg");
                // Only answers for the current wearer matter. Status "0" marks the device online
                // and sets locRequestPending, so LocObjectThread skips its next cxwz query.
                if (currentWearer != null && imei.equals(currentWearer.imei))
                {
                    if ("0".equals(status))
                    {
                        deviceOnline = true;
                        locRequestPending = true;
                        // pzdw is the command name sent by showCameraLocPopup; an answer whose
                        // message contains it gets the camera-location hint toast.
                        if (!TextUtils.isEmpty(msg) && msg.contains("pzdw"))
                        {
                            String cloc_msg = context.getString(R.string.camera_loc_send_hint);
                            view.showUpdateMsgToast(cloc_msg, 3);
                        }
                    }
                    else if (Utils.isNotOnLine(status))
                    {
                        deviceOnline = false;
                        if (ActivityTaskUtil.isTopActivity(context, activityClassName))
                        {
                            if (hasPendingQuery)
                            {
                                // Clearing hasPendingQuery makes the next progress tick end the
                                // run, and that tick shows pendingToastMessage. The 5 ms interval
                                // makes the tick come almost at once instead of after the mode's
                                // usual delay.
                                refreshInterval = 5;
                                String sting = context.getString(R.string.not_online);
                                String c = "";
                                if (currentWearer != null)
                                {
                                    c = currentWearer.getWearerName();
                                }
                                pendingToastMessage = String.format(sting, c);
                                hasPendingQuery = false;
                            }
                            else
                            {
                                String sting = context.getString(R.string.not_online);
                                String c = "";
                                if (currentWearer != null)
                                {
                                    c = currentWearer.getWearerName();
                                }
                                String msg1 = String.format(sting, c);
                                view.showUpdateMsgToast(msg1, 2);
                            }
                            locRequestPending = true;
                        }
                        // Outside all-trackers mode, the panel is redrawn to show the offline
                        // state unless a progress run holds canRefresh false.
                        if (locationMode != LOCATION_TYPE_WIFI && canRefresh)
                        {
                            updateLocationView(false, null, 0);
                        }
                    }
                    else if ("1".equals(status))
                    {
                        // Status "1" lets the next location query be sent; for a pzdw answer the
                        // camera_loc_disable_hint text is shown.
                        if (ActivityTaskUtil.isTopActivity(context, activityClassName))
                        {
                            locRequestPending = false;
                            if (!TextUtils.isEmpty(msg) && msg.contains("pzdw"))
                            {
                                String cloc_msg = context.getString(R.string.camera_loc_disable_hint);
                                view.showUpdateMsgToast(cloc_msg, 2);
                            }
                        }
                    }
                    else if ("SGIP:24".equals(status))
                    {
                        if (ActivityTaskUtil.isTopActivity(context, activityClassName))
                        {
                            if (hasPendingQuery)
                            {
                                // Same deferral as the offline case: the server message waits in
                                // pendingToastMessage and the run ends on the next 5 ms tick.
                                refreshInterval = 5;
                                pendingToastMessage = intent.getStringExtra("msg");
                                hasPendingQuery = false;
                            }
                            else if (!TextUtils.isEmpty(msg))
                            {
                                view.showUpdateMsgToast(msg, 2);
                            }
                            locRequestPending = true;
                        }
                        if (locationMode != LOCATION_TYPE_WIFI && canRefresh)
                        {
                            updateLocationView(false, null, 0);
                        }
                    }
                    else
                    {
                        // Any other status also lets the next location query be sent, but only
                        // when this screen is on top.
                        if (ActivityTaskUtil.isTopActivity(context, activityClassName))
                        {
                            locRequestPending = false;
                        }
                    }
                }
            }
            else if (action.equals("com.teldalia.kt.wearerupdate"))
            {
                String status = intent.getStringExtra("status");
                if ("0".equals(status))
                {
                    // After a successful wearer update, the wearer list is queried again so the
                    // stored details follow the change.
                    SocketManager.addWearerQueryPkg();
                }
                else if (Utils.isNotOnLine(status))
                {
                    String sting = context.getString(R.string.not_online);
                    String c = "";
                    if (currentWearer != null)
                        c = currentWearer.getWearerName();
                    String msg = String.format(sting, c);
                    view.showUpdateMsgToast(msg, 2);
                }
                else
                {
                    String msg = intent.getStringExtra("msg");
                    if (msg != null && msg != "")
                    {
                        view.showUpdateMsgToast(msg, 2);
                    }
                }
            }
            else if (action.equals("com.teldalia.kt.ble_can_be_scaned"))
            {
                // Only tracker mode reacts: the BLE flag is set and the map and address are
                // redrawn.
                if (locationMode == LOCATION_TYPE_GPS)
                {
                    bleScanned = true;
                    refreshView();
                }
            }
            else if (action.equals("com.teldalia.kt.locmobile"))
            {
                // A new phone fix is drawn only while the phone view is shown.
                if (locationMode == LOCATION_TYPE_AGPS)
                {
                    refreshView();
                }
            }
            else if (action.equals("com.teldalia.kt.mobileaddress"))
            {
                if (locationMode == LOCATION_TYPE_WIFI)
                {
                    view.setLocShowTypeAddress(LocationMobileAMapUtil.getAddress());
                }
            }
            else if (action.equals("com.teldalia.kt.wearerquery") || action.equals("com.teldalia.kt.weareradd"))
            {
                // SDK builds only. With alertEnabledFlag, the last wearer in LoveSdk's list
                // becomes current and the map is rebuilt for it in the same order as a wearer
                // switch: reset, reapply the mode, reload the fix. The side bar is reset in both
                // cases.
                if (Utils.IS_SDK)
                {
                    String status = intent.getStringExtra("status");
                    if ("0".equals(status))
                    {
                        if (LoveSdk.getLoveSdk().alertEnabledFlag)
                        {
                            LoveSdk.getLoveSdk().currentWearer = LoveSdk.getLoveSdk().getWearers().get(
                                    LoveSdk.getLoveSdk().getWearers().size() - 1);

                            view.updateInitData();
                            resetState();
                            selectLocationType(locationMode);
                            refreshLocationInfo();
                        }
                        else
                        {
                            view.updateInitData();
                        }
                        view.resetLocSideBarAdapter(2);
                    }
                }
            }
            else if (action.equals("com.teldalia.kt.pimsgpush"))
            {
                String target_imei = intent.getStringExtra("imei");
                if (!TextUtils.isEmpty(target_imei))
                {
                    if (currentWearer != null &&
                            !TextUtils.isEmpty(currentWearer.imei) &&
                            currentWearer.imei.equals(target_imei) && loginNameEx != null)
                    {
                        // The camera icon's unread badge follows the count of unread type-6
                        // records for this login and wearer in the local database.
                        int count = LoveAroundDataBase.getInstance(context).countUnreadType6(loginNameEx, currentWearer.imei);
                        if (count > 0)
                        {
                            view.updateLocCameraUnread(true);
                        }
                        else
                        {
                            view.updateLocCameraUnread(false);
                        }
                    }
                }
            }
        }
    };

    public List<TrackerLeastData> getTrackerLeastDataList()
    {
        return trackers;
    }

    public void initWithContext(Context context)
    {
        // Sets appContext, locationUtil and the wearer data that most other methods read. It then
        // queues a tracker location query, schedules the pending refresh, and starts the real-time
        // timer.
        this.appContext = context;
        // the geocode answer of the first location update already looks its city up in the engine
        offlineMapEngine = OffLineMapManagerEngine.getInstance(appContext);
        // loginNameEx keys the unread counts read from LoveAroundDataBase; while it is null those
        // counts are skipped.
        loginNameEx = Utils.getStringSharedPreferences(context, "key_nameex", SocketManager.loginMethod);

        // The instance is discarded; only its constructor's work counts, and the phone position
        // and address are read later through LocationMobileAMapUtil's static getLatLng and
        // getAddress.
        new LocationMobileAMapUtil(context);
        if (LoveSdk.getLoveSdk().trackerData != null)
        {
            wearers = LoveSdk.getLoveSdk().trackerData.mWearers;
        }
        currentWearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (currentWearer != null && currentWearer.imei != null)
        {
            if (SocketUtils.hasNetwork(context))
            {
                // The first location query is delayed 5 seconds and marked pending. Its result
                // message is shown when the progress bar ends. Without a network, this query is
                // skipped.
                mainHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hasPendingQuery = true;
                        refreshLocation();
                    }
                }, 5000L);
            }
            // Camera-location support is remembered per device in shared preferences under
            // key_photoloc_on_ followed by the imei.
            photoLocEnabled = Utils.getBooleanSharedPreferences(context,
                    "key_photoloc_on_" + currentWearer.imei, 0);
        }

        if (currentWearer != null && currentWearer.imei != null)
        {
            SocketManager.addTrackerLDGetPkg(currentWearer.imei);// 设备定位信息查询
        }

        locationUtil = new LocationAMapUtil(context);
        locationUtil.setWearers(wearers);

        startLocTimer();

        if (Utils.currentProducts == "C001")
        {
            bindWearerInfo(currentWearer);
        }
    }

    public void bindWearerInfo(Wearer wearer)
    {
        // Sends a BindInfoAction for the given wearer, or for each wearer in LoveSdk when null. A
        // wearer whose key_uploadinfo<imei> preference is already 1 is skipped.
        if (wearer != null)
        {
            int is_upload = Utils.getIntSharedPreferences(Utils.mContext, "key_uploadinfo" + wearer.imei, 0, 0);
            if (is_upload != 1)
                new BindInfoAction(activity, wearer, httpHandler).sendMessage(false, "");
        }
        else
        {
            if (LoveSdk.getLoveSdk().getWearers() != null)
            {
                for (Wearer wearer1 : LoveSdk.getLoveSdk().getWearers())
                {
                    int is_upload = Utils.getIntSharedPreferences(Utils.mContext, "key_uploadinfo" + wearer1.imei, 0, 0);
                    if (is_upload != 1)
                        new BindInfoAction(activity, wearer1, httpHandler).sendMessage(false, "");
                }
            }
        }
    }

    public boolean isPhotoLocEnabled()
    {
        return photoLocEnabled;
    }

    public void requestRealTimePos()
    {
        // 请求所有设备实时定位
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on a worker thread. Every wearer first gets a flag-0 real-time packet, then
                // the current wearer gets a flag-1 packet while the screen is on, so after a
                // switch the current wearer's last packet carries 1.
                for (Wearer wearer : wearers)
                {
                    SocketManager.addRealTimePosPkg(wearer.imei, 0);
                }
                if (Utils.isScreenOn())
                    SocketManager.addRealTimePosPkg(currentWearer.imei, 1);
            }
        }).start();
    }

    /**
     * 切换当前设备后重建地图状态，并把实时定位切到新设备
     */
    public void onWearerChanged()
    {
        // resetState calls aMap.clear(), so setAMap must have run before a wearer switch.
        resetState();
        requestRealTimePos();
    }

    public void showCameraLocPopup(View view)
    {
        CameraLocTypePopWindow popupWindow = new CameraLocTypePopWindow(activity,
                new CameraLocTypePopWindow.onClickofCameraLoc()
        {
            @Override
            public void toSilent()
            {
                // The pzdw command is a star-separated string: kt, the command, the imei, the SDK
                // uuid, a mode digit (1 here, 2 in toRing), then 3, ending with a star.
                SocketManager.addCMDSendPkg("pzdw", currentWearer.imei,
                        "kt" + "*" + "pzdw" + "*" + currentWearer.imei + "*"
                        + LoveSdk.getLoveSdk().getUuid() + "*" + 1 + "*" + "3" +
                        "*");
            }

            @Override
            public void toRing()
            {
                // Ring mode is refused with a toast while LoveSdk reports the wearer inside a
                // forbidden time window.
                if (LoveSdk.getLoveSdk().isInForbiddenTime(currentWearer.imei))
                {
                    Toast.makeText(appContext, appContext.getResources().getString(R.string.camera_loc_ring_hint), Toast.LENGTH_LONG).show();
                }
                else
                {
                    SocketManager.addCMDSendPkg("pzdw", currentWearer.imei,
                            "kt" + "*" + "pzdw" + "*" + currentWearer.imei + "*"
                            + LoveSdk.getLoveSdk().getUuid() + "*" + 2 + "*" + "3" +
                            "*");
                }
            }

            @Override
            public void toExplain()
            {
                // Inside this method the name view means the View parameter, so the presenter's
                // view field is reached through the outer instance.
                LocationAMapPresenter.this.view.intentActivity();
            }
        });
        popupWindow.toggle(view);
    }

    private void startLocTimer()
    {
        // Created once. The first run comes 1 ms after scheduling, then every 8 × 60 × 1000 =
        // 480000 ms, queuing a flag-1 real-time packet while the screen is on. The null checks let
        // repeated calls reuse the running timer; onDestroy cancels and nulls both.
        if (locTimerTask == null)
        {
            locTimerTask = new TimerTask()
            {
                public void run()
                {
                    if (currentWearer != null)
                    {
                        if (Utils.isScreenOn())
                            SocketManager.addRealTimePosPkg(currentWearer.imei, 1);
                    }
                }
            };
        }
        if (locTimer == null)
        {
            locTimer = new Timer();
            locTimer.schedule(locTimerTask, 1, 8 * 60 * 1000);
        }
    }

    public List<Wearer> getWearers()
    {
        return wearers;
    }

    public String getNameEx()
    {
        return loginNameEx;
    }

    public Wearer getCurrentWearer()
    {
        return currentWearer;
    }

    private List<WiFiData> wifiList = new ArrayList<WiFiData>();

    public void refreshLocation()
    {
        // A query message goes out only when progressCount is 0 (no run yet, or reset by
        // resetRefreshState) or 1000 (the last run finished). progressCount is then set to 1, and
        // startLocRequest begins a progress run if canRefresh allows.
        if (progressCount == 0 || progressCount == SET_LOCATE_ACTION)
        {
            if (locationMode == LOCATION_TYPE_GPS)
            {
                // Clearing locRequestPending before posting CHILD_LOC_OBJECT lets LocObjectThread
                // send the cxwz query.
                locRequestPending = false;
                mainHandler.sendEmptyMessage(CHILD_LOC_OBJECT);
                startBleScanIfNeeded();
            }
            else if (locationMode == LOCATION_TYPE_AGPS)
            {
                mainHandler.sendEmptyMessage(MOBILE_LOC_OBJECT);
            }
            else if (locationMode == LOCATION_TYPE_WIFI)
            {
                mainHandler.sendEmptyMessage(ALL_LOC_OBJECT);
                // The next all-trackers draw refits the camera to every point instead of keeping
                // the saved center.
                needRecenterAll = true;
            }
        }

        progressCount = 1;
        startLocRequest(locationMode);
    }

    public int getLocationType()
    {
        return locationMode;
    }

    private void startLocRequest(int position)
    {
        // Starts a progress run: ticks come every 60 ms in tracker mode and every 5 ms in phone
        // mode, and canRefresh is cleared so redraws in those modes wait. E.g. a full tracker-mode
        // bar of 999 ticks takes about 999 × 60 ms ≈ 60 s. In all-trackers mode no case matches,
        // so progressCount stays 1 and refreshInterval keeps its last value.
        if (canRefresh)
        {
            switch (position)
            {
                case LOCATION_TYPE_GPS:
                    refreshInterval = 1 * 60;
                    progressCount = 0;
                    break;
                case LOCATION_TYPE_AGPS:
                    refreshInterval = 1 * 5;
                    progressCount = 0;
                    break;
            }
            canRefresh = false;
            trackerPushReceived = false;

            view.showProgress(true);
            new Thread(new RefreshLoop()).start();
        }
    }

    public void setSelectedImei(Marker marker)
    {
        // Acts only outside a progress run and only for the tracker's own marker: the next draw
        // recenters on the fix and the loc-type icon is chosen from the fix type.
        if (canRefresh)
        {
            if (selfMarker != null && marker.equals(selfMarker) && aMap != null)
            {
                needRecenterChild = true;

                view.updateUi(0, locationMode);

                // A Wi-Fi fix with no stored Wi-Fi entries shows type 0, and so does any Wi-Fi fix
                // after a BLE scan.
                if (currentLocType == LOCATION_TYPE_WIFI)
                {
                    wifiList = LoveSdk.getLoveSdk().leastTrackerDataMap.get(currentWearer.imei).wifis;
                    if (wifiList != null && wifiList.size() > 0)
                    {
                        view.setLocType(currentLocType);
                    }
                    else
                    {
                        view.setLocType(0);
                    }

                    if (bleScanned)
                        view.setLocType(0);//优化WiFi定位蓝牙随身显示WiFi定位
                }
                else
                {
                    view.setLocType(currentLocType);
                }
                view.notifyHandler(3);
            }
        }
    }

    public void setSelectedMarker(int locationMode, int index)
    {
        // The locationMode parameter is compared with the loc-object codes (1 phone, 2 all), not
        // with the field; code 0 does nothing. For all trackers, index picks from the static
        // listPoints.
        if (locationMode == MOBILE_LOC_OBJECT)
        {
            locationUtil.requestAddress(new LatLonPoint(getMobileLatLng().latitude,
                    getMobileLatLng().longitude));
        }
        else if (locationMode == ALL_LOC_OBJECT)
        {
            locationUtil.requestAddress(new LatLonPoint(getListPoints().get(index).latitude,
                    getListPoints().get(index).longitude));
        }
    }

    public String getSelectedPhone()
    {
        // The index from getSelectedIndex must be a valid position in trackers; -1 after a reset
        // would throw.
        return locationUtil.getMobileByImei(getTrackerLeastDataList().get(getSelectedIndex()).imei);
    }

    public void startBleScanIfNeeded()
    {
        // If BLE is enabled for the wearer and LoveSdk reports state 1, the tracker counts as
        // scanned without a new scan. Otherwise the scan service is stopped first and started
        // again for this imei.
        offlineMapEngine = OffLineMapManagerEngine.getInstance(appContext);
        if (currentWearer != null)
        {
            if (currentWearer.imei != null)
            {
                if (LoveSdk.getLoveSdk().isBleEnabled(currentWearer.imei)
                        && LoveSdk.getLoveSdk().getBleState(currentWearer.imei) == 1)
                {
                    bleScanned = true;
                }
                else
                {
                    ServiceUtils.stopBleScanService(appContext);
                    ServiceUtils.startScanBleService(appContext, currentWearer.imei, false);
                }
            }
        }
    }

    public void startLocObjectThread()
    {
        // A worker thread, since the task only queues a socket packet.
        Thread LocObject = new Thread(new LocObjectThread());
        LocObject.start();
    }

    public void requestMobileLocation()
    {
        new LocationMobileAMapUtil(appContext);
    }

    public void requestAllLocations()
    {
        // Restarts the phone location request, then AllObjectThread asks for all trackers unless a
        // previous answer already marked them fetched.
        new LocationMobileAMapUtil(appContext);

        Thread AllObject = new Thread(new AllObjectThread());
        AllObject.start();
    }

    public void showMobileAddress()
    {
        view.setLocShowTypeAddress(mobileAddress);
    }

    private void drawSelfMarker()
    {
        // Redraws the tracker marker and circle against the current projection, e.g. after
        // saveCameraState. A (0, 0) fix marks the location unavailable, so only the old marker is
        // removed. The circle center is the marker's screen point moved 5 dp up and mapped back to
        // coordinates. Any exception, such as aMap not set yet, is swallowed and leaves the map as
        // it was.
        try
        {
            if (currentLatLng != null && currentLatLng.latitude == 0 && currentLatLng.longitude == 0)
            {
                locationUnavailable = true;
            }

            if (selfMarker != null)
                selfMarker.remove();
            if (!locationUnavailable)
                selfMarker = aMap.addMarker(new MarkerOptions()
                        .position(currentLatLng).icon(selfIcon));
            if (accuracyCircle != null)
                accuracyCircle.remove();

            if (selfMarker != null && selfMarker.getPosition() != null)
            {
                Point point = aMap.getProjection().toScreenLocation(
                        selfMarker.getPosition());
                point.offset(0, -ViewUtils.dpToPx2(activity, 5.0F));
                LatLng center = aMap.getProjection().fromScreenLocation(point);

                if (currentLocType != -1 && !locationUnavailable)
                    accuracyCircle = aMap.addCircle(locationUtil.buildCircleOptions(center, currentLocType, Integer.parseInt(locRadius)));
            }
        }
        catch (Exception e)
        {
        }
    }

    public int getCurrentLocType()
    {
        return currentLocType;
    }

    public void updateLocationView(boolean wearerChanged, Marker marker, int index)
    {
        // Fills the info panel for the current mode. wearerChanged matters only in tracker mode;
        // marker and index only in all-trackers mode. The fallback time string is yyyy-MM-dd, two
        // spaces, then HH:mm:ss from the current clock.
        view.locationShow();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf_hr = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdf_se = new SimpleDateFormat("ss");
        Date curDate = new Date();
        switch (locationMode)
        {
            case LOCATION_TYPE_GPS:
                if (locationUnavailable)
                {
                    String addrGPS = "";
                    view.updateLocShowTypeNAI(1, addrGPS);
                }
                else
                {
                    view.updateLocShowTypeImg(currentLocType, currentLocSubType);

                    String locTime = "";

                    // Twelve digits yymmddhhmmss gain the prefix 20 and separators, giving
                    // yyyy-MM-dd HH:mm:ss. A value of 1 to 11 characters leaves locTime empty;
                    // only a null or empty value falls back to the current time.
                    if (locTimeRaw != null && locTimeRaw.length() > 0)
                    {
                        if (locTimeRaw.length() >= 12)
                        {
                            locTime = "20" + locTimeRaw.substring(0, 2) + "-" + locTimeRaw.substring(2, 4) + "-" +
                                    locTimeRaw.substring(4, 6) + " " + locTimeRaw.substring(6, 8) + ":" + locTimeRaw.substring(8, 10) + ":" +
                                    locTimeRaw.substring(10, 12);
                        }
                    }
                    else
                    {
                        locTime = sdf.format(curDate) + "  " + sdf_hr.format(curDate) + ":" + sdf_se.format(curDate);
                    }

                    // An offline device shows the time with the offline flag. When online, the
                    // name line is reset and the time is shown only after a wearer change.
                    if (!deviceOnline)
                    {
                        view.updateLocShowTypeNameTime(true, locTime);
                    }
                    else
                    {
                        view.updateLocShowTypeNameTC();
                        if (wearerChanged && currentWearer != null)
                        {
                            view.updateLocShowTypeNameTime(false, locTime);
                        }
                    }
                    // After a BLE scan the address line shows the BLE state; otherwise the address
                    // stored with the fix wins over locationUtil's latest reverse geocode.
                    if (bleScanned)
                    {
                        view.updateLocShowTypeAddress(bleScanned, null, 1);
                    }
                    else
                    {
                        if (locationUtil != null)
                        {
                            String addr = "";
                            if (!TextUtils.isEmpty(currentAddress))
                            {
                                addr = currentAddress;
                            }
                            else
                            {
                                addr = locationUtil.getAddress();
                            }
                            view.updateLocShowTypeAddress(bleScanned, addr, 1);
                        }
                    }
                }
                break;
            case LOCATION_TYPE_AGPS:
                // The fixed coordinate (39.904983, 116.427287) is treated throughout as no real
                // fix; here it selects no-info variant 2 instead of the phone's address and time.
                if (!mobileLatLng.equals(new LatLng(39.904983, 116.427287)))
                {
                    String addrAGPS = sdf.format(curDate) + "  " + sdf_hr.format(curDate) + ":" + sdf_se.format(curDate);

                    String loc_address = LocationMobileAMapUtil.getAddress();

                    view.updatelocShowTypeINA(curDate, loc_address, addrAGPS);
                }
                else
                {
                    String msg_AGPS = "";
                    view.updateLocShowTypeNAI(2, msg_AGPS);
                }
                break;
            case LOCATION_TYPE_WIFI:
                // In all-trackers mode the caller must pass the tapped marker. The phone's marker
                // shows only the current time; any other marker shows that tracker's address, name
                // and time. For the current wearer, at selfListIndex, the fresher locTimeRaw and
                // currentLocType are used.
                if (!marker.equals(mobileMarker))
                {
                    if (index == selfListIndex)
                    {
                        view.changeLocationType(true, currentLocType, 0);
                    }
                    else
                    {
                        view.changeLocationType(false, trackers.get(index).loc.locType,
                                currentLocSubType);
                    }

                    String addr = "";
                    String locTime = "";
                    if (trackers.get(index).time != null && trackers.get(index).time.length() > 0)
                    {
                        if (index == selfListIndex)
                        {
                            if (locTimeRaw != null && locTimeRaw.length() >= 12)
                            {
                                locTime = "20" + locTimeRaw.substring(0, 2) + "-" + locTimeRaw.substring(2, 4) + "-" +
                                        locTimeRaw.substring(4, 6) + " " + locTimeRaw.substring(6, 8) + ":" + locTimeRaw.substring(8, 10) + ":" + locTimeRaw.substring(10, 12);
                            }
                        }
                        else
                        {
                            if (trackers.get(index).time.length() >= 12)
                            {
                                locTime = "20" + trackers.get(index).time.substring(0, 2) + "-" + trackers.get(index).time.substring(2, 4) + "-" +
                                        trackers.get(index).time.substring(4, 6) + " " + trackers.get(index).time.substring(6, 8) + ":" + trackers.get(index).time.substring(8, 10) + ":" + trackers.get(index).time.substring(10, 12);
                            }
                        }
                    }
                    else
                    {
                        locTime = sdf.format(curDate) + "  " + sdf_hr.format(curDate) + ":" + sdf_se.format(curDate);
                    }

                    // A tracker fix without an address falls back to the phone's address.
                    if (trackers.get(index).loc.address != null)
                    {
                        addr = trackers.get(index).loc.address;
                    }
                    else
                    {
                        addr = mobileAddress;
                    }

                    String nameTime = locationUtil.getWearerNameByImei(trackers.get(index).imei) + "   " + locTime;

                    view.updateLocShowTypeAN(addr, nameTime);
                }
                else
                {
                    String locTime = sdf.format(curDate) + "  " + sdf_hr.format(curDate) + ":" + sdf_se.format(curDate);
                    view.updateLocShowTypeNAI(3, locTime);
                }

                break;
        }

    }

    public void locateCurrent()
    {
        // Requests the reverse geocode of the tracker position; the result is read later through
        // locationUtil.getAddress, as the regeocode branch of the receiver does.
        if (currentLatLng != null)
            locationUtil.requestAddress(new LatLonPoint(currentLatLng.latitude,
                    currentLatLng.longitude));
    }

    public void sendDrawSelfMarker()
    {
        // Code 4 makes drawSelfMarker run on the handler's thread.
        mainHandler.sendEmptyMessage(4);
    }

    private void updateProgress()
    {
        // Runs once per RefreshLoop tick on the handler. Without a pending query the run ends on
        // the first tick. With one, the bar advances by one per tick up to 999 in tracker or phone
        // mode, and in tracker mode a received push jumps straight to 1000. All-trackers mode has
        // no branch here and does not advance the bar.
        if (!hasPendingQuery)
        {
            progressCount = 1000;
        }
        if (progressCount < 999)
        {
            if (locationMode == LocationAMapPresenter.LOCATION_TYPE_GPS)
            {
                if (trackerPushReceived)
                {
                    progressCount = 1000;
                }
                else
                {
                    view.updateLocShowProgressBar(progressCount++);
                }
            }
            else if (locationMode == LocationAMapPresenter.LOCATION_TYPE_AGPS)
            {
                view.updateLocShowProgressBar(progressCount++);
            }
        }
        else
        {
            view.showProgress(false);
            // Only a run without a pending query shows the toast deferred by an offline or SGIP:24
            // answer.
            if (!hasPendingQuery)
            {
                canRefresh = true;
                if (pendingToastMessage != null && pendingToastMessage != "")
                {
                    view.showUpdateMsgToast(pendingToastMessage, 1);
                    pendingToastMessage = null;
                }
            }
            else if (locationMode == LOCATION_TYPE_GPS && !canRefresh)
            {
                // canRefresh must be true before refreshLocationInfo, because refreshView redraws
                // markers in tracker and phone modes only when it is; the recenter flag makes that
                // draw center on the fresh fix.
                needRecenterChild = true;
                canRefresh = true;
                refreshLocationInfo();
            }
            else if (locationMode == LOCATION_TYPE_AGPS && !canRefresh)
            {
                needRecenterMobile = true;
                canRefresh = true;
                refreshLocationInfo();
            }
        }
    }

    public void onDestroy()
    {
        // Pending handler work is dropped before mainHandler is nulled, a flag-0 real-time packet
        // is queued for the current wearer, the receiver is unregistered through appContext, and
        // the timer is stopped. No other method may be called afterwards, since mainHandler,
        // appContext and activity are null.
        mainHandler.removeCallbacksAndMessages(null);
        if (currentWearer != null &&currentWearer.imei != null)
        {
            SocketManager.addRealTimePosPkg(currentWearer.imei, 0);
            mainHandler.removeMessages(SET_LOCATE_ACTION);
        }
        canRefresh = true;
        mainHandler = null;
        appContext.unregisterReceiver(wearerReceiver);
        wearerReceiver = null;
        if (locTimer != null)
        {
            locTimer.cancel();
            locTimer.purge();
            locTimerTask.cancel();
        }
        locTimer = null;
        locTimerTask = null;

        appContext = null;
        activity = null;
    }

    public void onResume()
    {
        // The current wearer is read again from LoveSdk, which may hold a different one by now.
        // The camera-location flag and unread badge are refreshed only for trackers that support
        // photo location.
        currentWearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (currentWearer != null && !TextUtils.isEmpty(currentWearer.imei))
        {
            if (FunUtils.isTrackerSupportPhotoLoc(currentWearer.imei))
            {
                photoLocEnabled = Utils.getBooleanSharedPreferences(appContext,
                        "key_photoloc_on_" + currentWearer.imei, 0);

                if (loginNameEx != null)
                {
                    int count =
                            LoveAroundDataBase.getInstance(appContext).countUnreadType6(loginNameEx, currentWearer.imei);
                    if (count > 0)
                    {
                        view.updateLocCameraUnread(true);
                    }
                    else
                    {
                        view.updateLocCameraUnread(false);
                    }
                }
            }
        }

        // SDK builds rebuild the side bar when alertEnabledFlag is set, and reselect the current
        // wearer in it.
        if (Utils.IS_SDK)
        {
            if (LoveSdk.getLoveSdk().alertEnabledFlag)
            {
                view.updateInitData();
                view.resetLocSideBarAdapter(1);
            }

            if (currentWearer != null && currentWearer.imei != null)
            {
                view.selectLocSideBarAdapter();
            }
        }
    }

    public void resetState()
    {
        // Returns every zoom, recenter and progress flag to its start value and clears the map,
        // then rebuilds icons, the tracker list and the phone position from LoveSdk and
        // LocationMobileAMapUtil. openRoundMenuPending is not among the flags reset. Marker and
        // circle fields are nulled after aMap.clear(), so later remove() calls skip them.
        childZoom = 15;// 缩放级别
        cameraAnimDuration = 200;// 动画播放时间
        shortAnimDuration = 200;// 短距离动画播放时间
        longAnimDuration = 2000;// 长距离动画播放时间
        refreshCounter = 0;
        firstLocationPending = true;
        cameraChanged = false;// 切换为其他界面未保存地图状态
        allZoom = 15;// 缩放级别
        needRecenterAll = true;
        canRefresh = true;// 刷新
        hasPendingQuery = false;
        locRequestPending = false;
        trackerPushReceived = false;
        allTrackersFetched = false;
        bleScanned = false;
        locRadius = "100";
        locationMode = LOCATION_TYPE_GPS;
        needRecenterChild = true;
        locationUnavailable = false;
        mobileZoom = 15;// 缩放级别
        needRecenterMobile = true;
        selfListIndex = -1;
        selectedListIndex = -1;
        resetZoomPending = true;
        accuracyCircle = null;
        currentLatLng = null;
        selfMarker = null;
        aMap.clear();

        if (currentWearer != null)
        {
            // The tracker icon is built from the wearer's head image in LoveSdk.mHeadImgMap, or
            // from the default layout when there is no current wearer.
            selfIcon = BitmapDescriptorFactory.fromView(MapMarkerUtil.converLayoutGDView(appContext, LoveSdk.mHeadImgMap.get(currentWearer.getWearerId())));
        }
        else
        {
            selfIcon = BitmapDescriptorFactory.fromView(MapMarkerUtil.converLayoutGDView(appContext, null));
        }

        //手机定位的头像图标
        mobileIcon = BitmapDescriptorFactory.fromView(MapMarkerUtil.converLayoutGDView(appContext, BitmapFactory.decodeResource(appContext.getResources(), R.drawable.default_loc_my)));
        trackers = LoveSdk.getLoveSdk().getAllTrackerLocs();

        buildTrackerIcons();
        mobileLatLng = LocationMobileAMapUtil.getLatLng();
    }

    private void buildTrackerIcons()
    {
        // A null or empty tracker list leaves trackerIcons untouched, keeping the icons from the
        // previous build. Trackers with a zero latitude or longitude get no icon.
        if (null != trackers && trackers.size() > 0)
        {
            trackerIcons.clear();
            for (int i = 0; i < trackers.size(); i++)
            {
                if (trackers.get(i).loc.getLon() != 0 && trackers.get(i).loc.getLat() != 0)
                {
                    LatLng point = new LatLng(trackers.get(i).loc.getLat(),
                            trackers.get(i).loc.getLon());

                    if (point.latitude != 0 || point.longitude != 0)
                    {
                        // Head images are keyed by wearer id, so each tracker's imei is first
                        // mapped to its wearer id.
                        BitmapDescriptor onIcon = BitmapDescriptorFactory.fromView(MapMarkerUtil.converLayoutGDView(appContext, LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().getWearerIdByImei(trackers.get(i).imei))));//View转BitmapDescriptor
                        trackerIcons.add(onIcon);
                    }
                }
            }
        }
    }

    /**
     * 基础配置和信息
     */
    private AMap aMap;

    /**
     * Saved camera center per view, written by saveCameraState and used when a draw does not
     * recenter on the fix.
     */
    private LatLng childCenter;
    private LatLng mobileCenter;
    private LatLng allCenter;
    private MapHandler mainHandler;
    private BitmapDescriptor selfIcon;
    private Marker selfMarker;
    private Circle accuracyCircle;
    private LatLng currentLatLng;
    /**
     * Phone position from LocationMobileAMapUtil; compared with the fixed coordinate to decide
     * whether the phone marker is drawn.
     */
    private LatLng mobileLatLng;
    private BitmapDescriptor mobileIcon;
    private Marker mobileMarker;
    private Marker lastListMarker;
    private Circle lastListCircle;

    public void setAMap(AMap amap)
    {
        // Must run before any draw, since every marker, circle and camera call goes through aMap.
        // It also loads the phone position, both icons and the tracker list so a draw right after
        // has data.
        this.aMap = amap;
        mobileLatLng = LocationMobileAMapUtil.getLatLng();
        if (currentWearer != null)
        {
            selfIcon = BitmapDescriptorFactory.fromView(MapMarkerUtil.converLayoutGDView(appContext, LoveSdk.mHeadImgMap.get(currentWearer.getWearerId())));
        }
        else
        {
            selfIcon = BitmapDescriptorFactory.fromView(MapMarkerUtil.converLayoutGDView(appContext, null));
        }

        //手机定位的头像图标
        mobileIcon = BitmapDescriptorFactory.fromView(MapMarkerUtil.converLayoutGDView(appContext, BitmapFactory.decodeResource(appContext.getResources(), R.drawable.default_loc_my)));
        trackers = LoveSdk.getLoveSdk().getAllTrackerLocs();
        buildTrackerIcons();
    }

    private MyDialog editDialog;

    public void updateWearerInfo(MyDialog editDialog)
    {
        // Builds a copy of the wearer matching selectedImei with all fields kept but the nickname
        // slot replaced by the dialog's text, or an empty string without a dialog. The copy
        // becomes current and is sent as an update packet. selectedImei must match a known wearer,
        // or the first findWearerByImei call throws.
        String nickName = "";
        if (editDialog != null)
            nickName = editDialog.getEditText();

        currentWearer =
                new Wearer(findWearerByImei(selectedImei).getWearerId(),
                        findWearerByImei(selectedImei).getWearerName(), findWearerByImei(selectedImei).gender, findWearerByImei(selectedImei).height,
                        findWearerByImei(selectedImei).weight, findWearerByImei(selectedImei).dob, nickName,
                        findWearerByImei(selectedImei).userMobile, findWearerByImei(selectedImei).imei, findWearerByImei(selectedImei).markPicID,
                        findWearerByImei(selectedImei).relationship, findWearerByImei(selectedImei).relationshipPic,
                        findWearerByImei(selectedImei).relationshipName);

        SocketManager.addWearerUpdatePkg(currentWearer);
    }

    public Wearer findWearerByImei(String imei)
    {
        // Scans the whole list and keeps the last match, so with duplicate imeis the later wearer
        // wins; returns null when the list is null or nothing matches. imei must not be null.
        Wearer wearer = null;
        if (wearers != null)
        {
            for (int i = 0; i < wearers.size(); i++)
            {
                if (imei.equals(wearers.get(i).imei))
                {
                    wearer = wearers.get(i);
                }
            }
        }
        return wearer;
    }

    private LocationAMapUtil locationUtil;
    private LatLng cameraTarget;
    private String mobileAddress;

    /**
     * 从消息推送切换儿童定位相关地图状态信息的初始化
     */
    private float childZoom = 15;// 缩放级别
    /**
     * Camera animation lengths in milliseconds; each draw copies one of the two fixed values into
     * cameraAnimDuration.
     */
    private long cameraAnimDuration = 200;// 动画播放时间
    private long shortAnimDuration = 200;// 短距离动画播放时间
    private long longAnimDuration = 2000;// 长距离动画播放时间

    public int getWearerIndex(String imei)
    {
        // Returns the first matching position, unlike findWearerByImei, which keeps the last; -1
        // for a null or empty list or no match.
        if (wearers != null && wearers.size() > 0)
        {
            for (int i = 0; i < wearers.size(); i++)
            {
                if (imei.equals(wearers.get(i).imei))
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * When true, the next tracker draw centers on the fix instead of the saved childCenter;
     * updateChildLocation clears it after a draw that did not throw.
     */
    private boolean needRecenterChild = true;// 重新设置标志位

    // 判断地图状态是否改变
    public void markCameraChanged()
    {
        cameraChanged = true;
    }

    // 保存地图改变的缩放级别和中心位置
    public void saveCameraState()
    {
        // Acts only after the camera changed. Zoom is cut to a whole number, e.g. 15.7 becomes 15.
        // In tracker mode the marker is redrawn so its circle is placed with the new projection.
        if (cameraChanged)
        {
            switch (locationMode)
            {
                case LOCATION_TYPE_GPS:
                    float zoom = aMap.getCameraPosition().zoom;
                    LatLng position = aMap.getCameraPosition().target;
                    childZoom = (int) zoom;
                    childCenter = position;
                    sendDrawSelfMarker();
                    break;

                case LOCATION_TYPE_AGPS:
                    float zoommobile = aMap.getCameraPosition().zoom;
                    LatLng pointmobile = aMap.getCameraPosition().target;
                    mobileZoom = (int) zoommobile;
                    mobileCenter = pointmobile;
                    break;

                case LOCATION_TYPE_WIFI:
                    float zoomall = aMap.getCameraPosition().zoom;
                    LatLng pointall = aMap.getCameraPosition().target;
                    allZoom = (int) zoomall;
                    allCenter = pointall;
                    break;

                default:
                    break;
            }
        }
    }

    private boolean cameraChanged = false;// 切换为其他界面未保存地图状态
    /**
     * Cleared after the first tracker draw that did not throw; resetState does not set it again,
     * so SDK builds open the round menu at most once per presenter through updateChildLocation.
     */
    private boolean openRoundMenuPending = true;
    int refreshCounter = 0;
    /**
     * Set by resetState; the first camera move away from the fix triggers one more tracker draw.
     */
    private boolean firstLocationPending = true;
    /**
     * True when the tracker fix is (0, 0) or updateChildLocation had to fall back; no tracker
     * marker or circle is drawn, and the panel shows the no-info variant.
     */
    private boolean locationUnavailable = false;
    private float mobileZoom = 15;// 缩放级别
    private boolean needRecenterMobile = true;
    /**
     * Forces the short animation for the first draw after a mode change or reset.
     */
    private boolean resetZoomPending = true;
    private float allZoom = 15;// 缩放级别
    /**
     * Milliseconds slept between progress ticks: 60 in tracker mode, 5 in phone mode or after an
     * offline answer.
     */
    private int refreshInterval;
    /**
     * 0 means idle or reset, 1 a request just sent, up to 999 the bar position, and 1000 a
     * finished run.
     */
    private int progressCount;
    /**
     * True while the delayed first query from initWithContext, or one set through
     * setHasPendingQuery, waits for its answer; it makes the progress bar run its full length.
     */
    private boolean hasPendingQuery;
    /**
     * While true, LocObjectThread skips the cxwz query.
     */
    private boolean locRequestPending;
    private boolean trackerPushReceived;
    private String pendingToastMessage;
    /**
     * Set after an all-trackers answer with status 0 or offline; resetState and other failures
     * clear it.
     */
    private boolean allTrackersFetched;

    public void refreshLocationInfo()
    {
        // Copies the current wearer's latest fix from LoveSdk.leastTrackerDataMap: time, type,
        // subtype, address, Wi-Fi list, position and radius, then redraws through refreshView.
        // Nothing happens without a wearer or without cached data for its imei.
        if (currentWearer != null && currentWearer.imei != null)
        {
            if (currentWearer != null && currentWearer.imei != null)
            {
                view.updateTvNameTime(currentWearer != null ? currentWearer.getWearerName() : "");
            }
            if (LoveSdk.getLoveSdk().leastTrackerDataMap != null
                    && LoveSdk.getLoveSdk().leastTrackerDataMap.get(currentWearer.imei) != null)
            {
                locTimeRaw = LoveSdk.getLoveSdk().leastTrackerDataMap.get(currentWearer.imei).loc.createTime;
                currentLocType = LoveSdk.getLoveSdk().leastTrackerDataMap.get(currentWearer.imei).loc.getLocType();
                currentAddress = LoveSdk.getLoveSdk().leastTrackerDataMap.get(currentWearer.imei).loc.address;

                // Type 3 is drawn the same as type 2, the Wi-Fi type.
                if (currentLocType == 3)
                {
                    currentLocType = 2;
                }

                currentLocSubType = LoveSdk.getLoveSdk().leastTrackerDataMap.get(currentWearer.imei).loc.wt;
                wifiList = new ArrayList<>();
                wifiList.clear();
                wifiList = LoveSdk.getLoveSdk().leastTrackerDataMap.get(currentWearer.imei).wifis;
                // A fix with a zero latitude or longitude keeps the previous currentLatLng;
                // childCenter is still set to it, so the next draw centers there.
                if (LoveSdk.getLoveSdk().leastTrackerDataMap.get(currentWearer.imei).loc.getLat() != 0
                        && LoveSdk.getLoveSdk().leastTrackerDataMap.get(currentWearer.imei).loc.getLon() != 0)
                {
                    currentLatLng = new LatLng(LoveSdk.getLoveSdk().leastTrackerDataMap.get(currentWearer.imei).loc.getLat(),
                            LoveSdk.getLoveSdk().leastTrackerDataMap.get(currentWearer.imei).loc.getLon());
                }
                childCenter = currentLatLng;

                locRadius = LoveSdk.getLoveSdk().leastTrackerDataMap.get(currentWearer.imei).loc.radius;
                if (locRadius == null)
                {
                    locRadius = "100";
                }

                // A Wi-Fi fix with no stored Wi-Fi entries is shown as type 0 on the round menu.
                if (currentLocType == LOCATION_TYPE_WIFI)
                {
                    if (wifiList != null && wifiList.size() > 0)
                    {
                        view.updateRoundMenuView(currentLocType);
                    }
                    else
                    {
                        view.updateRoundMenuView(0);
                    }
                }
                else
                {
                    view.updateRoundMenuView(currentLocType);
                }

                refreshView();
            }
        }
    }

    /**
     * 从消息推送切换儿童定位相关地图状态信息的更新
     */
    public void onMarkerClick(Intent intent)
    {
        // The zoom from the extras is applied even when the position is missing; a position with
        // either coordinate 0 leaves the map as it is.
        Bundle bundle = intent.getExtras();
        String addr = bundle.getString("address");
        double lat = bundle.getDouble("lat");
        double lon = bundle.getDouble("lon");
        childZoom = bundle.getFloat("zoom");

        if (addr != null && addr != "")
        {
            currentAddress = addr;
        }
        if (lon != 0 && lat != 0)
        {
            needRecenterChild = true;
            resetZoomPending = true;
            currentLatLng = new LatLng(lat, lon);
            refreshView();
        }
    }

    /**
     * 请求定位后更新显示
     */
    @SuppressLint("NewApi")
    public void refreshView()
    {
        // Tracker and phone views redraw only when no progress run holds canRefresh false, while
        // the all-trackers view clears and redraws on each call.
        switch (locationMode)
        {
            case LOCATION_TYPE_GPS:
                if (currentLatLng != null)
                {
                    queryLat = currentLatLng.latitude;
                    queryLon = currentLatLng.longitude;
                }
                // After a BLE scan with a fix type other than 0 and a real phone position, the
                // phone's coordinates stand in for the tracker's as the query point.
                if (bleScanned)
                {
                    if (mobileLatLng != null && mobileLatLng.latitude != 0
                            && mobileLatLng.longitude != 0)
                    {
                        if (currentLocType != 0)
                        {
                            queryLat = mobileLatLng.latitude;
                            queryLon = mobileLatLng.longitude;
                        }
                    }
                }

                try
                {
                    // The city lookup runs before the canRefresh check, so it can happen during a
                    // progress run; so can the address request below.
                    requestGeocode();

                    if (canRefresh)
                    {
                        clearMarkers();
                        updateChildLocation(currentLocType, queryLat, queryLon);
                        updateLocationView(true, null, 0);
                    }
                    locationUtil.requestAddress(new LatLonPoint(queryLat, queryLon));
                }
                catch (Exception e)
                {
                    e.getCause();
                }
                break;
            case LOCATION_TYPE_AGPS:
                if (canRefresh)
                {
                    clearMarkers();
                    mobileLatLng = LocationMobileAMapUtil.getLatLng();
                    updateMobileLocation(mobileLatLng.latitude, mobileLatLng.longitude);
                    updateLocationView(true, null, 0);
                }
                break;
            case LOCATION_TYPE_WIFI:
                clearMarkers();
                requestAllLocationsInternal();
                break;
            default:
                break;
        }

    }

    private void requestGeocode()
    {
        // Skipped when Utils.isODM is set. The HTTP reverse geocode goes out only on a connected
        // Wi-Fi network with a known tracker position, and repeats on each refresh until
        // parseCurrentCity clears geocodeAllowed.
        if (!Utils.isODM)
        {
            ConnectivityManager con = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = con.getActiveNetworkInfo();
            if (info != null && info.isConnected() && info.getTypeName().equalsIgnoreCase("WIFI"))
            {
                if (currentLatLng != null && geocodeAllowed)
                {
                    // Built from queryLat and queryLon, so after a BLE scan the phone's position
                    // may be geocoded instead of the tracker's.
                    final String api_map = Utils.URL_GEOCODE + "?latlng=" + queryLat + ","
                            + queryLon + "&language=zh-CN&sensor=true";

                    OkHttpUtils.get().url(api_map).build().execute(new GetCurrentCityCallback());
                }
            }
        }
    }

    public void updateChildLocation(int locType, double lat, double lon)
    {
        try
        {
            // Draws the tracker at (lat, lon) and moves the camera there or to the saved center. A
            // (0, 0) input falls back to the phone position and marks the location unavailable. If
            // the phone position is also (0, 0), the phone request and tracker query are restarted
            // and the previous currentLatLng is kept.
            LatLng fallbackTarget = null;
            if (lat == 0.0 && lon == 0.0)
            {
                if (mobileLatLng != null && mobileLatLng.latitude == 0.0 && mobileLatLng.longitude == 0.0)
                {
                    new LocationMobileAMapUtil(appContext);
                    mainHandler.sendEmptyMessage(CHILD_LOC_OBJECT);
                }
                else
                {
                    currentLatLng = new LatLng(mobileLatLng.latitude, mobileLatLng.longitude);
                    locationUtil.requestAddress(new LatLonPoint(mobileLatLng.latitude, mobileLatLng.longitude));
                }
                // At the fixed coordinate no recenter is forced, zoom drops to 3 below, and no
                // marker is drawn.
                if (!currentLatLng.equals(new LatLng(39.904983, 116.427287)))
                {
                    needRecenterChild = true;
                }
                locationUnavailable = true;
            }
            else
            {
                currentLatLng = new LatLng(lat, lon);
            }
            Log.e("childLatLng", "" + needRecenterChild);
            if (needRecenterChild && currentLatLng.equals(new LatLng(39.904983, 116.427287)))
            {
                childZoom = 3.0F;
            }
            if (aMap != null)
            {
                cameraTarget = aMap.getCameraPosition() != null ? aMap.getCameraPosition().target : fallbackTarget;
            }
            float distance = 0.0F;
            if (cameraTarget != null)
            {
                distance = locationUtil.calculateDistance(cameraTarget, currentLatLng);
            }
            // A reset draw animates for 200 ms. Otherwise a distance from the old camera target
            // strictly between 100 and 2000, as returned by calculateDistance, gets 2000 ms and
            // anything else 200 ms. E.g. 500 gives 2000 ms, while 50 or 5000 give 200 ms.
            if (resetZoomPending)
            {
                cameraAnimDuration = shortAnimDuration;
            }
            else if (distance < 2000.0F && distance > 100.0F)
            {
                cameraAnimDuration = longAnimDuration;
            }
            else
            {
                cameraAnimDuration = shortAnimDuration;
            }
            if (!needRecenterChild)
            {
                if (childCenter == null)
                {
                    childCenter = currentLatLng;
                }
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(childCenter, childZoom), cameraAnimDuration, null);
            }
            else
            {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, childZoom), cameraAnimDuration, null);
            }
            if (selfMarker != null)
                selfMarker.remove();
            if (!locationUnavailable && !currentLatLng.equals(new LatLng(39.904983, 116.427287)))
            {
                selfMarker = aMap.addMarker(new MarkerOptions().position(currentLatLng).icon(selfIcon));
            }
            // 标记不在屏幕范围内时重新移动地图
            if (selfMarker != null && getLatLngOutOfScreen(selfMarker.getPosition()) != null)
            {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, childZoom), cameraAnimDuration, null);
            }
            // Posted 200 ms later on the handler, and only in SDK builds once a tracker marker
            // exists.
            if (Utils.IS_SDK && openRoundMenuPending && selfMarker != null)
            {
                mainHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        openRoundMenu();
                    }
                }, 200L);
            }
            if (accuracyCircle != null)
                accuracyCircle.remove();
            // Same circle placement as drawSelfMarker; a loc type of -1 or an unavailable fix
            // draws none.
            if (selfMarker != null && selfMarker.getPosition() != null)
            {
                Point point = aMap.getProjection().toScreenLocation(selfMarker.getPosition());
                point.offset(0, -ViewUtils.dpToPx2(activity, 5.0F));
                LatLng center = aMap.getProjection().fromScreenLocation(point);
                if (locType != -1 && !locationUnavailable)
                    accuracyCircle = aMap.addCircle(locationUtil.buildCircleOptions(center, locType, Integer.parseInt(locRadius)));
            }
            // These one-shot flags are cleared only after a draw that did not throw; a failure
            // leaves them set for the next try.
            openRoundMenuPending = false;
            needRecenterChild = false;
            resetZoomPending = false;
        }
        catch (Exception e)
        {
            e.getCause();
        }
    }

    // 清除地图上的定位标记和圆圈
    public void clearMarkers()
    {
        if (selfMarker != null)
            selfMarker.remove();
        if (accuracyCircle != null)
            accuracyCircle.remove();
        if (mobileMarker != null)
            mobileMarker.remove();
        // Removed markers and circles stay in the static lists until requestAllLocationsInternal
        // clears them.
        if (listMark != null && listMark.size() > 0)
        {
            for (Marker marker : listMark)
            {
                marker.remove();
            }
        }
        if (listCircle != null && listCircle.size() > 0)
        {
            for (Circle circle : listCircle)
            {
                circle.remove();
            }
        }
    }

    // 延迟弹出离线地图下载(0)或更新(1)提示
    private void sendDownloadPrompt(int arg1)
    {
        // MapHandler runs code 6 on the thread that built the presenter, so the dialog is not
        // shown from the worker thread in parseCurrentCity; it appears 10000 ms later.
        Message message = new Message();
        message.what = 6;
        message.arg1 = arg1;
        mainHandler.sendMessageDelayed(message, 10000L);
    }

    // 点在屏幕范围内返回 null, 否则返回该点
    public LatLng getLatLngOutOfScreen(LatLng latLng)
    {
        if (latLng == null)
        {
            latLng = null;
        }
        else
        {
            // Maps the four screen corners to coordinates, in the order top-left, bottom-left,
            // top-right, bottom-right, and tests the point against that polygon with
            // AreaLine.isPointInPolygon. Any result other than -1 counts as on screen. The full
            // display size is used, not the map view's size.
            WindowManager windowManager = activity.getWindowManager();
            int width = windowManager.getDefaultDisplay().getWidth();
            int height = windowManager.getDefaultDisplay().getHeight();
            List<DPoint> corners = new ArrayList<>();
            corners.clear();
            Point topLeft = new Point();
            topLeft.offset(0, 0);
            LatLng topLeftLatLng = aMap.getProjection().fromScreenLocation(topLeft);
            corners.add(new DPoint(topLeftLatLng.latitude, topLeftLatLng.longitude));
            Point bottomLeft = new Point();
            bottomLeft.offset(0, height);
            LatLng bottomLeftLatLng = aMap.getProjection().fromScreenLocation(bottomLeft);
            corners.add(new DPoint(bottomLeftLatLng.latitude, bottomLeftLatLng.longitude));
            Point topRight = new Point();
            topRight.offset(width, 0);
            LatLng topRightLatLng = aMap.getProjection().fromScreenLocation(topRight);
            corners.add(new DPoint(topRightLatLng.latitude, topRightLatLng.longitude));
            Point bottomRight = new Point();
            bottomRight.offset(width, height);
            LatLng bottomRightLatLng = aMap.getProjection().fromScreenLocation(bottomRight);
            corners.add(new DPoint(bottomRightLatLng.latitude, bottomRightLatLng.longitude));
            if (corners != null && corners.size() != 0)
            {
                if (AreaLine.isPointInPolygon(new DPoint(latLng.latitude, latLng.longitude),
                        corners.toArray(new DPoint[corners.size()])) != -1)
                {
                    latLng = null;
                }
            }
            else
            {
                latLng = null;
            }
        }
        return latLng;
    }

    private void openRoundMenu()
    {
        view.openRoundMenu();
    }

    private void updateMobileLocation(double lat, double lon)
    {
        // Phone-view counterpart of updateChildLocation, with its own zoom, center and recenter
        // flag. A (0, 0) input restarts the phone request and uses whatever position it holds now.
        // The fixed coordinate gets zoom 3 and no marker. Any Throwable is swallowed, leaving the
        // flags set for the next try.
        try
        {
            if (lat == 0.0 && lon == 0.0)
            {
                new LocationMobileAMapUtil(appContext);
                mobileLatLng = LocationMobileAMapUtil.getLatLng();
            }
            else
            {
                mobileLatLng = new LatLng(lat, lon);
            }
            if (needRecenterMobile && mobileLatLng.equals(new LatLng(39.904983, 116.427287)))
            {
                mobileZoom = 3.0F;
            }
            LatLng target;
            if (aMap != null && aMap.getCameraPosition() != null)
            {
                target = aMap.getCameraPosition().target;
            }
            else
            {
                target = null;
            }
            float distance = 0.0F;
            if (target != null)
            {
                distance = locationUtil.calculateDistance(target, mobileLatLng);
            }
            if (resetZoomPending)
            {
                cameraAnimDuration = shortAnimDuration;
            }
            else if (distance < 2000.0F && distance > 100.0F)
            {
                cameraAnimDuration = longAnimDuration;
            }
            else
            {
                cameraAnimDuration = shortAnimDuration;
            }
            if (!needRecenterMobile)
            {
                if (mobileCenter == null)
                {
                    mobileCenter = mobileLatLng;
                }
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mobileCenter, mobileZoom), cameraAnimDuration, null);
            }
            else
            {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mobileLatLng, mobileZoom), cameraAnimDuration, null);
            }
            if (mobileMarker != null)
                mobileMarker.remove();
            if (!mobileLatLng.equals(new LatLng(39.904983, 116.427287)))
            {
                mobileMarker = aMap.addMarker(new MarkerOptions().position(mobileLatLng).icon(mobileIcon));
            }
            needRecenterMobile = false;
            resetZoomPending = false;
        }
        catch (Throwable e)
        {
        }
    }

    /**
     * Receives the answer to requestGeocode. Errors are ignored, so geocodeAllowed stays true and
     * the next refresh on Wi-Fi asks again.
     */
    public class GetCurrentCityCallback extends StringCallback
    {
        @Override
        public void onResponse(String s)
        {
            parseCurrentCity(s);
        }

        @Override
        public void onError(Call call, Exception e)
        {
        }

        public void parseCurrentCity(final String json)
        {
            try
            {
                // Skipped once the user cancelled the download prompt (neverShow) or once an
                // answer was accepted. currentCity becomes the long name of the last address
                // component typed locality in the first result. The offline-map check then runs on
                // a new thread.
                if (!OffLineMapManagerEngine.neverShow && geocodeAllowed)
                {
                    //try to stop geocode request;
                    geocodeAllowed = false;
                    Gson gson = new Gson();
                    currentCityData = gson.fromJson(json, CurrentCityData.class);

                    List<CurrentCityData.ResultsBean.AddressComponentsBean> addressComponents = currentCityData.getResults().get(0).getAddress_components();
                    for (int i = 0; i < addressComponents.size(); i++)
                    {
                        List<String> addTp = addressComponents.get(i).getTypes();
                        if (addTp.contains("locality"))
                        {
                            currentCity = addressComponents.get(i).getLong_name();
                        }
                    }

                    offlineMapPrefs = appContext.getSharedPreferences("key_offline_maps_set", Context.MODE_PRIVATE);

                    new Thread()
                    {
                        public void run()
                        {
                            try
                            {
                                // The engine state of the city selects the prompt. States 3, -1
                                // and 101 give a download prompt only if the city is already in
                                // the record. States 4, 0, 1 and 2 give none, 7 gives an update
                                // prompt, and anything else a download prompt.
                                int state = offlineMapEngine
                                        .getCity(currentCity).getState();
                                // An empty preferences file or an empty recorded array gives the
                                // download prompt whatever the state.
                                if (!offlineMapPrefs.getAll().isEmpty())
                                {
                                    String record = offlineMapPrefs.getString(DOWNLOAD_MAP, null);
                                    JSONArray jsonArr = new JSONArray(record);
                                    if (jsonArr.length() == 0)
                                    {
                                        sendDownloadPrompt(0); // dl hint
                                    }
                                    else
                                    {
                                        if (state == 3 || state == -1 || state == 101)
                                        {
                                            for (int i = 0; i < jsonArr.length(); i++)
                                            {
                                                JSONObject jsonObj = (JSONObject) jsonArr
                                                        .get(i);
                                                if (jsonObj.getString("city").equals(currentCity))
                                                {
                                                    // cityAlreadyQueued tells the dialog's OK handler
                                                    // not to append this city to the record again.
                                                    cityAlreadyQueued = true;
                                                    sendDownloadPrompt(0);
                                                    return;
                                                }
                                            }
                                            return;
                                        }
                                        if (state != 4 && state != 0 && state != 1 && state != 2)
                                        {
                                            if (state == 7)
                                            {
                                                cityAlreadyQueued = true;
                                                sendDownloadPrompt(1);
                                            }
                                            else
                                            {
                                                sendDownloadPrompt(0);
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    sendDownloadPrompt(0);
                                }
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    }.start();
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * False during a progress run; redraws in tracker and phone views wait until updateProgress or
     * resetRefreshState sets it back.
     */
    private boolean canRefresh = true;
    private boolean cityAlreadyQueued = false;
    private CurrentCityData currentCityData;
    /**
     * Cleared by the first accepted geocode answer and not set again in this class, so the city
     * check runs once per presenter.
     */
    private boolean geocodeAllowed = true;

    /**
     * Bound to the looper of the thread that built the presenter; worker threads and the progress
     * loop post here so map and view calls stay on it. Codes 0 to 2 start queries, 3 shows the
     * phone address, 4 redraws the tracker marker, 5 is a progress tick, 6 shows the offline-map
     * prompt, and 1000 queues a real-time packet.
     */
    @SuppressLint("HandlerLeak")
    private class MapHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case CHILD_LOC_OBJECT:
                    startLocObjectThread();
                    break;

                case MOBILE_LOC_OBJECT:
                    requestMobileLocation();
                    break;

                case ALL_LOC_OBJECT:
                    requestAllLocations();
                    break;

                case 3:
                    showMobileAddress();
                    break;

                case 4:
                    drawSelfMarker();
                    break;
                case 5:
                    updateProgress();
                    break;

                case 6:
                    String message;
                    // arg1 0 asks to download and 1 to update; any other value builds the dialog
                    // with a null message.
                    if (msg.arg1 == 0)
                    {
                        message = activity.getString(R.string.download_map);
                    }
                    else if (msg.arg1 == 1)
                    {
                        message = activity.getString(R.string.update_map);
                    }
                    else
                    {
                        message = null;
                    }
                    Activity forActivity;

                    // An activity hosted in a parent attaches the dialog to the parent; a
                    // finishing activity gets no dialog.
                    if (activity.getParent() != null)
                    {
                        forActivity = activity.getParent();
                    }
                    else
                    {
                        forActivity = activity;
                    }
                    if (forActivity != null && !forActivity.isFinishing())
                    {
                        try
                        {
                            ConfirmDialog builder = new ConfirmDialog(forActivity);
                            builder.createDialog(message,
                                    activity.getString(R.string.dialog_title),
                                    new ConfirmDialog.OnBttonClick() {
                                        @Override
                                        public void clickcan() {
                                            // Cancel sets the static neverShow, which
                                            // parseCurrentCity checks before accepting another
                                            // answer.
                                            OffLineMapManagerEngine.neverShow = true;
                                        }

                                        @Override
                                        public void clickOK() {
                                            try {
                                                // OK starts the download and records the city with
                                                // state 0 under DOWNLOAD_MAP, unless
                                                // parseCurrentCity found it already recorded. E.g. a
                                                // record holding one city gains the new entry at
                                                // index 1; with no record yet, a one-element array
                                                // is written.
                                                offlineMapEngine.downloadCity(currentCity, OffLineMapManagerEngine.LOCAL);
                                                offlineMapPrefs =
                                                        activity.getSharedPreferences("key_offline_maps_set", Context.MODE_PRIVATE);
                                                if (!offlineMapPrefs.getAll().isEmpty()) {
                                                    offlineMapRecord = offlineMapPrefs.getString(DOWNLOAD_MAP, null);
                                                }
                                                if (offlineMapRecord != null) {
                                                    if (cityAlreadyQueued) {
                                                        cityAlreadyQueued = false;
                                                    } else {
                                                        JSONArray jsonArr = new JSONArray(offlineMapRecord);
                                                        JSONObject jsonObj = new JSONObject();
                                                        jsonObj.put("city", currentCity);
                                                        jsonObj.put("state", 0);
                                                        jsonArr.put(jsonArr.length(), jsonObj);
                                                        SharedPreferences.Editor editor = offlineMapPrefs.edit();
                                                        editor.putString(DOWNLOAD_MAP, jsonArr.toString());
                                                        editor.commit();
                                                    }
                                                } else {
                                                    JSONArray jsonArr = new JSONArray();
                                                    JSONObject jsonObj = new JSONObject();
                                                    jsonObj.put("city", currentCity);
                                                    jsonObj.put("state", 0);
                                                    jsonArr.put(jsonObj);
                                                    SharedPreferences.Editor editor = offlineMapPrefs.edit();
                                                    editor.putString(DOWNLOAD_MAP, jsonArr.toString());
                                                    editor.commit();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).show();
                        } catch (Exception e) {
                            e.getCause();
                        }
                    }
                    break;
                case SET_LOCATE_ACTION:

                    // Same packet as the timer's, sent only while the screen is on and a wearer is
                    // set.
                    if (Utils.isScreenOn())
                    {
                        if (currentWearer != null)
                            SocketManager.addRealTimePosPkg(currentWearer.imei, 1);
                    }
                    break;
            }
        }
    }

    private boolean needRecenterAll = true;
    /**
     * Position of the current wearer in trackers, found in requestAllLocationsInternal; -1 when
     * absent or after a reset.
     */
    private int selfListIndex = -1;// 初始化标志位

    public void setSelectedIndex(int index)
    {
        selectedListIndex = index;
    }

    public int getSelectedIndex()
    {
        return selectedListIndex;
    }

    /**
     * Tracker index picked in the list; -1 after a reset, and set to selfListIndex on each
     * all-trackers draw.
     */
    private int selectedListIndex = -1;// 初始化标志位

    // 在地图上显示全部定位信息

    private void requestAllLocationsInternal()
    {
        // Rebuilds the all-trackers view: clears the static lists, then adds a point, marker and
        // optional circle for each tracker with non-zero latitude and longitude, adds the phone
        // marker, and places the camera. For the current wearer, a real currentLatLng replaces the
        // list's own fix unless it is the fixed coordinate.
        try
        {
            if (currentWearer != null && currentWearer.imei != null)
                selfListIndex = locationUtil.findTrackerIndex(currentWearer.imei);

            selectedListIndex = selfListIndex;
            listPoints.clear();
            listMark.clear();
            listCircle.clear();
            if (trackers != null && trackers.size() > 0)
            {
                for (int i = 0; i < trackers.size(); i++)
                {
                    TrackerLeastData leastdata = trackers.get(i);
                    if (leastdata.loc.getLon() != 0 && leastdata.loc.getLat() != 0)
                    {
                        LatLng point = new LatLng(leastdata.loc.getLat(),
                                leastdata.loc.getLon());

                        if (selfListIndex >= 0 && selfListIndex == i && currentLatLng != null
                                && currentLatLng.latitude != 0 && currentLatLng.longitude != 0)
                        {
                            if (!currentLatLng.equals(new LatLng(39.904983, 116.427287)))
                            {
                                point = new LatLng(currentLatLng.latitude,
                                        currentLatLng.longitude);
                            }
                        }
                        else if (selfListIndex >= 0 && selfListIndex == i && (currentLatLng == null || (currentLatLng.latitude == 0 && currentLatLng.longitude == 0)))
                        {
                            point = new LatLng(leastdata.loc.getLat(),
                                    leastdata.loc.getLon());
                        }
                        listPoints.add(point);


                        if (point != null && point.latitude != 0 || point.longitude != 0)
                        {
                            // trackerIcons holds entries only for trackers whose latitude and
                            // longitude are both non-zero, in the same order as listPoints.
                            lastListMarker = aMap.addMarker(new MarkerOptions()
                                    .position(point).icon(trackerIcons.get(listPoints.size() - 1)));
                            listMark.add(lastListMarker);
                        }


                        // A circle is drawn only when the fix carries a radius and a loc type
                        // other than -1.
                        if (leastdata.loc.radius != null && leastdata.loc.locType != -1)
                        {
                            lastListCircle = aMap.addCircle(locationUtil.buildCircleOptions(
                                    point, leastdata.loc.locType,
                                    Integer.parseInt(leastdata.loc.radius)));
                            listCircle.add(lastListCircle);
                        }
                    }

                }
            }

            // The phone marker needs a non-zero position that is not the fixed coordinate.
            if (mobileLatLng != null && mobileLatLng.latitude != 0 && mobileLatLng.longitude != 0)
            {
                mobileLatLng = new LatLng(mobileLatLng.latitude, mobileLatLng.longitude);
                if (!mobileLatLng.equals(new LatLng(39.904983, 116.427287)))
                {
                    mobileMarker = aMap.addMarker(new MarkerOptions()
                            .position(mobileLatLng).icon(mobileIcon));
                }
            }


            // With no tracker points, the camera goes to the saved all-view center, or to the
            // phone when a recenter is pending, with zoom 3 if the phone sits at the fixed
            // coordinate.
            if (listPoints.size() == 0)
            {
                if (!needRecenterAll)
                {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(allCenter,
                            allZoom));// 设置显示地图显示的中心位置及缩放级别
                }
                else
                {
                    if (needRecenterAll)
                    {
                        if (mobileLatLng.equals(new LatLng(39.904983, 116.427287)))
                        {
                            allZoom = 3;
                        }
                    }
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mobileLatLng, allZoom));
                }
                needRecenterAll = false;

                return;
            }
            // The first draw after a mode switch fits all points, plus the phone when it has a
            // real position, with 10 px padding; later draws keep the saved center and zoom.
            if (needRecenterAll)
            {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(listPoints.get(0).latitude,
                                listPoints.get(0).longitude), allZoom));// 根据所要显示的经纬度范围设置地图显示的缩放级别及地图中心位置
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng point : listPoints)
                {
                    builder.include(point);
                }

                if (!mobileLatLng.equals(new LatLng(39.904983, 116.427287)))
                    builder.include(mobileLatLng);

                LatLngBounds bounds = builder.build();

                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                        10));
                needRecenterAll = false;
            }
            else
            {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(allCenter,
                        allZoom));
                needRecenterAll = false;
                return;
            }
        }
        catch (Throwable e)
        {
        }

        // Reached after the bounds fit or after a swallowed exception; applies the camera's
        // current target and zoom once more.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(aMap.getCameraPosition().target, aMap.getCameraPosition().zoom));
    }

    public int indexOfMarker(Marker marker)
    {
        // Returns -1 when the marker is not in listMark, e.g. for the phone's marker.
        int index = -1;
        for (int i = 0; i < listMark.size(); i++)
        {
            if (marker.equals(listMark.get(i)))
            {
                index = i;
                break;
            }
        }
        return index;
    }

    private void resetRefreshState()
    {
        // Ends any progress run: canRefresh true stops RefreshLoop, progressCount 0 lets
        // refreshLocation send a new request, and the view's bar is reset.
        canRefresh = true;
        progressCount = 0;
        view.resetLocShowTypeProbar();
    }

    /**
     * 更新定位模式下地图显示的圆点位置
     */
    public void selectLocationType(int position)
    {
        // The run is reset before locationMode changes, and refreshView runs last so it draws in
        // the new mode. For all trackers, the value 2 is posted as ALL_LOC_OBJECT to fetch every
        // tracker.
        resetZoomPending = true;
        resetRefreshState();
        switch (position)
        {
            case LOCATION_TYPE_GPS:
                if (currentWearer != null && FunUtils.isTrackerSupportPhotoLoc(currentWearer.imei))
                    view.updateLocationCamera();
                view.changeLocationType(LOCATION_TYPE_GPS);
                break;
            case LOCATION_TYPE_AGPS:
                view.changeLocationType(LOCATION_TYPE_AGPS);

                break;
            case LOCATION_TYPE_WIFI:
                mainHandler.sendEmptyMessage(position);
                view.changeLocationType(LOCATION_TYPE_WIFI);
                break;
            default:
                break;
        }
        this.locationMode = position;
        refreshView();
    }

    /**
     * 子线程定位
     */
    public class LocObjectThread implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                // Skipped while locRequestPending is true; the command string sent is kt*cxwz*,
                // then the imei, then a star.
                if (!locRequestPending)
                {
                    if (currentWearer != null)
                        SocketManager.addCMDSendPkg("cxwz", currentWearer.imei,
                                "kt" + "*" + "cxwz" + "*" + currentWearer.imei + "*");
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    class RefreshLoop implements Runnable
    {
        public void run()
        {
            // Sleeps refreshInterval milliseconds, then posts tick code 5, until canRefresh turns
            // true or progressCount reaches 1000. The sleeping happens off the handler's thread;
            // only the tick touches the view.
            while (!canRefresh && progressCount != SET_LOCATE_ACTION)
            {
                try
                {
                    Thread.sleep(refreshInterval);
                    mainHandler.sendEmptyMessage(5);
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    public class AllObjectThread implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                // Queues the all-trackers query only while no answer has set allTrackersFetched.
                if (!allTrackersFetched)
                {
                    SocketManager.addTrackerGetAllPkg();// 请求全部附表定位信息
                }
            }
            catch (Exception e)
            {
            }
        }
    }

}
