/*
 * Shows a Google map for the current wearer's tracker, for the phone's own position, or for every
 * tracker plus the phone, chosen by mLocationObject (0 child, 1 phone, 2 all). Broadcasts from the
 * socket layer carry replies and pushes; the receiver reloads cached data from LoveSdk and calls
 * updateMapView, which clears the map, redraws markers and accuracy circles for the chosen mode,
 * and asks for a reverse-geocoded address that returns as another broadcast and fills the info
 * panel through showLocMsg. Pressing update sends a location query and starts ThreadShow, which
 * posts message 5 to the handler to step a progress bar until a push arrives or the count ends,
 * then reloads. Camera moves store a zoom and target per mode so later redraws keep the user's
 * view after the first centering. onCreate must run initData before initGMap (icons need mWearer)
 * and findView before initLocationData (which touches mRoundMenuView).
 */
package com.teldalia.kt.loc.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.DPoint;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.common.BaseActivity;
import com.teldalia.kt.loc.data.TrackerLeastData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WiFiData;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.loc.service.ServiceUtils;
import com.teldalia.kt.loc.widget.CameraLocTypePopWindow;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.res.activity.WebActivity;
import com.teldalia.kt.utils.ViewUtils;
import com.teldalia.kt.res.widget.ComposerLayout;
import com.teldalia.kt.utils.AreaLine;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.LocationAMapUtil;
import com.teldalia.kt.utils.LocationMobileGMapUtil;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.MapManager;
import com.teldalia.kt.utils.MapMarkerUtil;
import com.teldalia.kt.utils.RegExp;
import com.teldalia.kt.utils.Utils;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click, dialog, camera-change, map-click and marker-click listener, so every UI
 * and map callback lands on the main thread in this one instance and shares its fields without
 * locking.
 */
public class LocationGMapActivity extends BaseActivity implements View.OnClickListener, MyDialog.OnMyDialogListener,
        GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

    /**
     * Handler message code: when the screen is on, its case sends a real-time position package
     * with flag 1 for the current imei; onDestroy removes any pending copy of it.
     */
    public static final int SET_LOCATE_ACTION = 1000;

    /**
     * Location type codes stored in loc.locType and mLocationType; getCircle indexes its
     * four-entry colour arrays with them, so only 0 to 3 are valid there.
     */
    public static final int LOCATION_TYPE_GPS = 0;
    public static final int LOCATION_TYPE_AGPS = 1;
    public static final int LOCATION_TYPE_WIFI = 2;

    /**
     * Display modes kept in mLocationObject; the same values also serve as handler message codes,
     * so sending CHILD_LOC_OBJECT starts the tracker query thread and ALL_LOC_OBJECT the
     * all-tracker request.
     */
    private static final int CHILD_LOC_OBJECT = 0;
    private static final int MOBILE_LOC_OBJECT = 1;
    private static final int ALL_LOC_OBJECT = 2;
    /**
     * Request code for CommonGMapActivity in child mode; onActivityResult checks it as the literal
     * 0.
     */
    protected static final int AMEND_AMAP_LOCATION = 0;

    private MyDialog mEditPhoneDialog;
    private LocationAMapUtil mLocationAMapUtil;

    private RelativeLayout mBtnBack; // 返回
    private RelativeLayout mBtnSet; // 设置
    private RelativeLayout mLocationChild; // 儿童
    private RelativeLayout mLocationPerson; // 我
    private RelativeLayout mLocationAll; // 儿童和我
    private RelativeLayout mLocationCamera; // 照相定位

    private TextView mTvNameTime; // 儿童头像名称和更新时间
    private RelativeLayout mBtnUpdate; // 更新状态

    private ComposerLayout mRoundMenuView; // 圆弧菜单
    private RelativeLayout mRoundMenuViewRl; // 布局

    private MapView mMapView; // google map 控制器
    private GoogleMap gMap;
    private LatLng childLatLng; // 儿童表经纬度
    private LatLng mobileLatLng; // 我自己的经纬度
    private int mLocationType = 0; // 儿童表定位类型
    private int mWifiType = 0; // 儿童表wifi类型
    /**
     * Accuracy radius as text, parsed with Integer.parseInt each time a circle is drawn and used
     * as the circle radius in metres; falls back to "100" when the cache holds null.
     */
    private String mRadiusChild = "100";
    private Marker childMarker;
    private Marker mobileMarker;
    private Marker mMarker;
    private Circle mCircle;
    private Circle mCircle_Child;
    /**
     * Static, so shared by every instance of this activity; updateAllLocation clears it and
     * refills it in the order markers are added, and onMarkerClick searches it to find a tapped
     * tracker.
     */
    private static final List<Marker> listMark = new ArrayList<>(); // 所有标记
    /**
     * Static like listMark; refilled by updateAllLocation, one circle per located tracker that has
     * a radius and a locType other than -1.
     */
    private static final List<Circle> listCircle = new ArrayList<>(); // 所有精度半径

    private Wearer mWearer; // 佩戴者
    private List<Wearer> mWearers; // 佩戴者个数
    private String addressChild;
    private String mUser; // 用户名

    private int height;
    private int width;

    private LocationMobileGMapUtil mLocationMobileGMapUtil;
    private boolean isUpdate; // 是否点击更新位置

    private String mCreatedTime; // 定位最新时间
    /**
     * One marker icon per tracker with a nonzero position, built by setMarkerView;
     * updateAllLocation takes icon listMark.size() for each new marker, so the order here must
     * match its filtering.
     */
    private List<BitmapDescriptor> listAllView = new ArrayList<>();

    private List<WiFiData> mWifiList = new ArrayList<>(); // wifi热点
    private RelativeLayout locationShow; // 位置信息显示
    private ImageView locShowTypeImg; // 固定类型图片
    private TextView locShowTypeNameTime; // 固定头名称+时间图片
    private EditText locShowTypeAddress; // 我地址
    private ImageView locShowTypeDeleted; // 关闭
    private RelativeLayout locShowTypeProbar; // 进度栏显示
    private ProgressBar mlocShowProgressBar; // 进度栏
    /**
     * Current display mode; switched by the three mode buttons and read by nearly every method and
     * by the broadcast receiver to decide what to redraw.
     */
    private int mLocationObject = CHILD_LOC_OBJECT; // 默认儿童
    private String isUpdateMsg;
    /**
     * 相机定位
     */
    private ImageView locCameraImg;
    private ImageView locCameraUnread;
    private LinearLayout locCameraUnreadll;
    private boolean isPhotoLocOn;



    private BitmapDescriptor childView;
    /**
     * Zoom for the child view; onCameraChange replaces it with the user's zoom cut to an integer,
     * and it drops to 3 when the first child position equals the fixed coordinate (39.904983,
     * 116.427287).
     */
    private float zoom_child = 15; // google map 当前显示比例
    private LatLng mTarget_child;
    private LatLng mTargetloc;
    private long map_move_camera_duration = 200;
    private long map_move_first_duration = 200;
    private long map_move_duration = 2000;
    /**
     * When true the next child redraw centres on childLatLng; when false it centres on
     * mTarget_child, the last camera target recorded by onCameraChange, so the user's pan survives
     * redraws.
     */
    private boolean isFirst_child = true;
    /**
     * True when the tracker has no usable position; it hides the child marker and circle and makes
     * showLocMsg show the name with the address hint instead of type and time.
     */
    private boolean IS_NO_PUSHDATA = false;

    private BitmapDescriptor mobileView;
    private float zoom_mobile = 15;
    private LatLng mTarget_mobile;
    private boolean isFirst_mobile = true;

    /**
     * currentindex is the current wearer's position in listAllLocations, found by
     * findTrackerIndex; lastIndex is the list index of the tracker last tapped in the all view and
     * picks the target of the round menu actions.
     */
    private int currentindex = -1;
    private int lastIndex = -1;
    /**
     * Set by updateBtnView and onActivityResult, cleared after each child or phone redraw; it
     * selects the first-move duration value.
     */
    private boolean IS_FIRST_MOVE = true;

    private LatLng mTarget_all;
    private float zoom_all = 15;
    private boolean isFirst_all = true;

    /**
     * PBRUN_END is true while no progress run is active; ThreadShow loops only while it is false,
     * so setting it true (initProgress, end of a run) stops the loop, and child and phone redraws
     * are skipped while a run is active.
     */
    private boolean PBRUN_END = true;
    /**
     * stepProgress counts ticks from 0; 1000 marks the end of a run. With sleepTime 60 a child run
     * needs about 1000 × 60 ms = 60 s, with 5 about 5 s, not counting handler delay.
     */
    private int stepProgress; // P进度条
    private int sleepTime; // 进度间隔毫秒
    /**
     * IS_PARA_SET_SUCCESS stops LocObjectThread from sending another query;
     * IS_ALL_TRACKER_LD_GET_SUCCESS does the same for AllObjectThread; LD_PUSH_COMING ends a child
     * progress run once a push for this imei arrives.
     */
    private boolean IS_PARA_SET_SUCCESS;
    private boolean IS_ALL_TRACKER_LD_GET_SUCCESS;
    private boolean LD_PUSH_COMING;
    /**
     * Imei of the tracker chosen for a phone call in the round menu; doOk reads it to build the
     * wearer update when no number was stored.
     */
    private String imei = "";

    /**
     * Timer and task are created together in initTask and cancelled together in onDestroy.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Set when the BLE ready broadcast arrives in child mode or useBleAbility finds BLE on; in
     * child mode updateMapView then draws the phone's position instead of the tracker's, when the
     * phone has a nonzero position and the type is not GPS.
     */
    private boolean isMTTogther; //是否是GPS+蓝牙模式
    /**
     * Static list of the tracker positions drawn in the all view, index-aligned with listMark;
     * updataUi and onMarkerClick read it by marker index.
     */
    private static final List<LatLng> listPoints = new ArrayList<>();
    /**
     * Snapshot of every tracker's latest data from LoveSdk, taken in initGMap and replaced on a
     * successful all-tracker reply.
     */
    private List<TrackerLeastData> listAllLocations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_google_location);
        initData();
        initGMap(savedInstanceState);
        findView();
        setOnClickListener();
        initLocationData();
        initReceiver();
        // Registers the activity in the shared AppUtils list; onDestroy removes it again.
        AppUtils.activityS.add(this);
    }

    /**
     * Every action listed here is handled in receiver; registration happens once in onCreate and
     * is undone in onDestroy, so receiver callbacks arrive only while the activity exists.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.wearerparaset"); // 设置儿童参数
        filter.addAction("com.teldalia.kt.trackerldpush"); // 推送儿童定位数据
        filter.addAction("com.teldalia.kt.alltrackerldget"); // 获取所有儿童的定位数据
        filter.addAction("com.teldalia.kt.wearerparaquery"); // 查询定位数据
        filter.addAction("com.teldalia.kt.wifilocationquery"); // wifi定位数据
        filter.addAction("com.teldalia.kt.wearerupdate"); // 修改备注名
        filter.addAction("com.teldalia.kt.trackerldget"); // 获取最新定位数据
        filter.addAction("com.teldalia.kt.ble_can_be_scaned");//扫描Ble是否已开启
        filter.addAction("com.teldalia.kt.locmobile");// 更新位置
        filter.addAction("com.teldalia.kt.regeocode");// 位置后通知更新地址
        filter.addAction("com.teldalia.kt.mobileaddress");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MapView is created in code, so each lifecycle call is forwarded by hand; onDestroy ends
        // that chain.
        mMapView.onDestroy();
        if (mWearer != null && mWearer.imei != null) {
            // Sends the real-time position package with flag 0, the opposite of the flag 1 sent by
            // the timer task and the SET_LOCATE_ACTION message, and drops any pending
            // SET_LOCATE_ACTION.
            SocketManager.addRealTimePosPkg(mWearer.imei, 0);
            handler.removeMessages(SET_LOCATE_ACTION);
        }
        unregisterReceiver(receiver);
        AppUtils.activityS.remove(this);
        // Both timer and task come from initTask, so task is non-null whenever timer is; nulling
        // them afterwards lets the check pass only once.
        if(timer != null) {
            timer.cancel();
            timer.purge();
            task.cancel();
        }
        timer = null;
        task = null;
    }

    /**
     * 查找id
     */
    private void findView() {
        mBtnBack = (RelativeLayout) findViewById(R.id.position_title_back);
        mBtnSet = (RelativeLayout) findViewById(R.id.position_title_menu);
        mTvNameTime = (TextView) findViewById(R.id.position_title_text);
        mBtnUpdate = (RelativeLayout) findViewById(R.id.location_update_rl);
        mLocationChild = (RelativeLayout) findViewById(R.id.child_ll);
        mLocationChild.setBackgroundResource(R.drawable.v5_loc_child); // 默认验证儿童
        mLocationPerson = (RelativeLayout) findViewById(R.id.person_ll);
        mLocationAll = (RelativeLayout) findViewById(R.id.child_and_person_rl);
        mLocationCamera = (RelativeLayout) findViewById(R.id.btn_location_camera);
        mRoundMenuViewRl = (RelativeLayout) findViewById(R.id.google_menue_ll);
        mRoundMenuView = (ComposerLayout) findViewById(R.id.rsv_test);
        // Screen size in pixels feeds the round menu layout and the newLatLngBounds call in
        // updateAllLocation.
        WindowManager wm = this.getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        int rid[] = {R.drawable.btn_loc_monitor, R.drawable.btn_loc_tellphone, R.drawable.btn_loc_voicechat,
                R.drawable.btn_loc_reviseposition};
        // Passes the four menu icons together with screen size and current location type; the
        // click handler in setListener switches on the view ids 100 to 103 for these buttons.
        mRoundMenuView.initData(rid, 8, width / 4, 200, width, height, mLocationType);

        locationShow = (RelativeLayout) findViewById(R.id.location_loctype); // 最上层信息布局
        locationShow.setVisibility(View.GONE);
        locShowTypeImg = (ImageView) findViewById(R.id.loc_loctype_img);
        locShowTypeNameTime = (TextView) findViewById(R.id.loc_loctype_name);
        locShowTypeAddress = (EditText) findViewById(R.id.loc_loctype_address);
        locShowTypeDeleted = (ImageView) findViewById(R.id.loc_loctype_dele);
        locShowTypeProbar = (RelativeLayout) findViewById(R.id.location_loctype_progress);
        mlocShowProgressBar = (ProgressBar) findViewById(R.id.pb_progressbar);

        // The title starts with the wearer's name and is not changed elsewhere in this class; the
        // panel holds the time.
        if(mWearer!=null&&mWearer.imei!=null){
            mTvNameTime.setText((mWearer != null) ? mWearer.getWearerName() : ""); // 显示儿童名称
        }

        locCameraUnreadll = (LinearLayout)findViewById(R.id.camera_loc_photo);
        locCameraUnread = (ImageView)findViewById(R.id.iv_loc_camera_unread);
        locCameraImg = (ImageView)findViewById(R.id.iv_loc_camera_photo);
        // Uses mWearer.imei directly, so a wearer must have been found in initData. The camera
        // button and the unread badge appear only for trackers that support photo location, and
        // the badge only when the database counts unread type-6 entries for this user and imei.
        if (FunUtils.isTrackerSupportPhotoLoc(mWearer.imei)) {
            mLocationCamera.setVisibility(View.VISIBLE);
            if (LoveAroundDataBase.getInstance(this).countUnreadType6(mUser,mWearer.imei) > 0) {
                locCameraUnreadll.setVisibility(View.VISIBLE);
            }else {
                locCameraUnreadll.setVisibility(View.GONE);
            }
        }else {
            mLocationCamera.setVisibility(View.GONE);
            locCameraUnreadll.setVisibility(View.GONE);
        }

    }

    /**
     * 设置监听
     */
    private void setOnClickListener() {
        // Connects title buttons, mode buttons and the info panel parts to onClick; the round menu
        // buttons get their own listener in setListener.
        mBtnBack.setOnClickListener(this);
        mBtnSet.setOnClickListener(this);
        mBtnUpdate.setOnClickListener(this);
        mLocationChild.setOnClickListener(this);
        mLocationPerson.setOnClickListener(this);
        mLocationAll.setOnClickListener(this);
        locShowTypeDeleted.setOnClickListener(this);
        locShowTypeImg.setOnClickListener(this);
        locationShow.setOnClickListener(this);
    }

    /**
     * 更新按钮ui
     *
     * @param locationObject
     */
    private void updateBtnView(int locationObject) {
        // Resetting the progress state sets PBRUN_END true, which ends any running ThreadShow
        // loop, so switching mode cancels an update run before the map is redrawn.
        IS_FIRST_MOVE = true;
        initProgress();
        switch (locationObject) {
            case CHILD_LOC_OBJECT:
                if (FunUtils.isTrackerSupportPhotoLoc(mWearer.imei)) {
                    mLocationCamera.setVisibility(View.VISIBLE);
                }
                mBtnUpdate.setVisibility(View.VISIBLE);
                mLocationChild.setBackgroundResource(R.drawable.v5_loc_child);
                mLocationPerson.setBackgroundDrawable(null);
                mLocationAll.setBackgroundDrawable(null);
                break;
            case MOBILE_LOC_OBJECT:
                mLocationCamera.setVisibility(View.GONE);
                mBtnUpdate.setVisibility(View.VISIBLE);
                mLocationChild.setBackgroundDrawable(null);
                mLocationPerson.setBackgroundResource(R.drawable.v5_loc_mobile);
                mLocationAll.setBackgroundDrawable(null);
                break;
            // All mode hides the update button and the panel and posts message 2, which starts a
            // phone position request and, unless a previous reply succeeded, a request for every
            // tracker's position.
            case ALL_LOC_OBJECT:
                mLocationCamera.setVisibility(View.GONE);
                locShowTypeProbar.setVisibility(View.GONE);
                locationShow.setVisibility(View.GONE);
                mBtnUpdate.setVisibility(View.GONE);
                handler.sendEmptyMessage(locationObject);
                mLocationChild.setBackgroundDrawable(null);
                mLocationPerson.setBackgroundDrawable(null);
                mLocationAll.setBackgroundResource(R.drawable.v5_loc_family);
                break;
        }

        // Redraws at once with cached data; replies to the requests above arrive later as
        // broadcasts and redraw again.
        updateMapView();

    }


    /**
     * Created during activity construction on the main thread, so every message, including ticks
     * posted from ThreadShow, runs on the UI thread and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case CHILD_LOC_OBJECT: // 儿童监听
                    new Thread(new LocObjectThread()).start();
                    break;
                case MOBILE_LOC_OBJECT: // 移动位置
                    // Constructs a LocationMobileGMapUtil for this activity and keeps no
                    // reference; the comment on the all case marks this as getting the phone's
                    // position.
                    new LocationMobileGMapUtil(LocationGMapActivity.this);
                    break;
                case ALL_LOC_OBJECT: // 我和儿童位置
                    new LocationMobileGMapUtil(LocationGMapActivity.this); // 正在获取我位置
                    new Thread(new AllObjectThread()).start();
                    break;
                // Codes 3 to 5 are plain literals: 3 shows addressName, 4 redraws the child marker
                // after a camera move, 5 advances the progress bar.
                case 3: // 显示地址
                    locShowTypeAddress.setText(addressName);
                    break;
                case 4: // 重新添加儿童标记
                    addMarker();
                    break;
                case 5: // 更新进度条
                    showProgressBar();
                    break;
                case SET_LOCATE_ACTION: // 更新位置
                    // Real-time tracking is requested only while the screen is on, the same rule
                    // the timer task follows.
                    if (Utils.isScreenOn()) {
                        SocketManager.addRealTimePosPkg(mWearer.imei, 1);
                    }
                    break;
            }
        }

    };

    /**
     * 数据更新回调函数
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Runs on the main thread. Status extras follow one pattern: "0" means success,
        // Utils.isNotOnLine identifies an offline tracker, anything else may carry a message in
        // the "msg" extra to show.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only pushes for the current imei count. The map reloads only in child mode while the
            // round menu is closed, but LD_PUSH_COMING is set either way so a running child
            // progress bar still finishes.
            if (action.equals("com.teldalia.kt.trackerldpush")) { // 推送儿童定位数据
                String imei = intent.getStringExtra("imei");
                if (imei != null && mWearer != null && mWearer.imei != null && mWearer.imei.equals(imei)) {
                    if (mLocationObject == CHILD_LOC_OBJECT && !mRoundMenuView.isShow()) {
                        IS_NO_PUSHDATA = false;
                        initLocationData(); // 初始化定位
                    }
                    LD_PUSH_COMING = true;
                }
            }else if (action.equals("com.teldalia.kt.regeocode")) {
                if (mLocationObject != ALL_LOC_OBJECT) {
                    if (PBRUN_END) {
                        showLocMsg(false, null, 0); // 获取位置信息显示
                    }
                }else if (mLocationObject == ALL_LOC_OBJECT) {
                    locShowTypeAddress.setText(mLocationAMapUtil.getAddress());
                }
            } else if (action.equals("com.teldalia.kt.trackerldget")) { // 获取最新定位数据
                initLocationData();
                if (mWearer != null && mWearer.imei != null) {
                    SocketManager.addCMDSendPkg("cxwz", mWearer.imei, "kt*cxwz*" + mWearer.imei + "*");
                }
            } else if (action.equals("com.teldalia.kt.alltrackerldget")) { // 获取所有儿童的定位数据
                String status = intent.getStringExtra("status");
                // On success the tracker list is reloaded, its marker icons rebuilt before the
                // redraw so icon and marker indices match, and the success flag keeps
                // AllObjectThread from asking again; an offline reply also sets the flag.
                if ("0".equals(status)) {
                    listAllLocations = LoveSdk.getLoveSdk().getAllTrackerLocs();
                    mLocationAMapUtil.setTrackerList(listAllLocations);
                    setMarkerView();
                    updateMapView();
                    IS_ALL_TRACKER_LD_GET_SUCCESS = true;
                } else if (Utils.isNotOnLine(status)) {
                    String msg = String.format(getString(com.teldalia.kt.R.string.not_online), mWearer != null ? mWearer.getWearerName() : "");
                    Toast.makeText(LocationGMapActivity.this, msg, Toast.LENGTH_SHORT).show();
                    IS_ALL_TRACKER_LD_GET_SUCCESS = true;
                } else {
                    String msg = intent.getStringExtra("msg");
                    if (msg != null && msg != "") {
                        Toast.makeText(LocationGMapActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    IS_ALL_TRACKER_LD_GET_SUCCESS = false;
                }
            } else if (action.equals("com.teldalia.kt.wearerparaset")) { // 设置儿童参数
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                    IS_PARA_SET_SUCCESS = true;
                } else if (Utils.isNotOnLine(status)) {
                    // Offline during an update run: instead of a toast now, the message is stored
                    // and isUpdate cleared, so the next progress tick sets stepProgress to 1000,
                    // ends the run and shows the stored message.
                    if (isUpdate) {
                        sleepTime = 5;
                        isUpdateMsg = String.format(getString(com.teldalia.kt.R.string.not_online),
                                mWearer != null ? mWearer.getWearerName() : "");
                        isUpdate = false;
                    } else {
                        String msg = String.format(getString(com.teldalia.kt.R.string.not_online),
                                mWearer != null ? mWearer.getWearerName() : "");
                        Toast.makeText(LocationGMapActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    IS_PARA_SET_SUCCESS = true;
                } else if ("1".equals(status)) {
                    IS_PARA_SET_SUCCESS = false;
                } else if ("SGIP:24".equals(status)) {
                    IS_PARA_SET_SUCCESS = true;
                    if (isUpdate) {
                        sleepTime = 5;
                        isUpdateMsg = intent.getStringExtra("msg");
                        isUpdate = false;
                    } else {
                        String msg = intent.getStringExtra("msg");
                        if (msg != null && msg != "") {
                            Toast.makeText(LocationGMapActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    IS_PARA_SET_SUCCESS = true;
                } else {
                    String msg = intent.getStringExtra("msg");
                    if (msg != null && msg != "" && msg != "E501") {
                        Toast.makeText(LocationGMapActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    IS_PARA_SET_SUCCESS = false;

                }
            } else if (action.equals("com.teldalia.kt.wearerupdate")) { // 修改备注名
                String status = intent.getStringExtra("status");
                // A successful wearer update, such as a phone number saved through doOk, triggers
                // a new wearer query so the stored data matches.
                if ("0".equals(status)) {
                    SocketManager.addWearerQueryPkg();
                } else if (Utils.isNotOnLine(status)) {
                    String msg = String.format(getString(com.teldalia.kt.R.string.not_online),
                            mWearer != null ? mWearer.getWearerName() : "");
                    Toast.makeText(LocationGMapActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    String msg = intent.getStringExtra("msg");
                    if (msg != null && msg != "") {
                        Toast.makeText(LocationGMapActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (action.equals("com.teldalia.kt.ble_can_be_scaned")){
                // BLE readiness only matters in child mode, where it switches the drawn position
                // to the phone's, as handled in updateMapView.
                if(mLocationObject == CHILD_LOC_OBJECT) {
                    isMTTogther = true;
                    updateMapView();
                }

            }else if (action.equals("com.teldalia.kt.locmobile")) {
                if (mLocationObject == MOBILE_LOC_OBJECT) {
                    updateMapView();
                }
            }else if (action.equals("com.teldalia.kt.mobileaddress")) {
                // The "status" extra carries the tag passed as the third argument of
                // requestGoogleAddress, so each reply reaches the view that asked for it; a null
                // tag would throw here.
                String provider = intent.getStringExtra("status");
                if (provider.equals("LocationGMapActivity")) {
                    if(mLocationObject == ALL_LOC_OBJECT){
                        locShowTypeAddress.setText(LocationMobileGMapUtil.getAddress());
                    }else if(mLocationObject != ALL_LOC_OBJECT) {
                        if(PBRUN_END){
                            showLocMsg(false,null,0);
                        }
                    }
                }else if (provider.equals("LocationMobileGMapUtil")) {
                    if (mLocationObject == MOBILE_LOC_OBJECT) {
                        if(PBRUN_END){
                            showLocMsg(false,null,0); // 获取位置信息显示
                        }
                    }
                }
            }
        }
    };

    private void initData() {
        // Reads the saved user name, which findView needs for the unread photo count.
        mUser = Utils.getStringSharedPreferences(this, "key_nameex", SocketManager.loginMethod);
        mLocationMobileGMapUtil = new LocationMobileGMapUtil(this);

        if (LoveSdk.getLoveSdk().trackerData != null) {
            mWearers = LoveSdk.getLoveSdk().trackerData.mWearers;
        }
        mWearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (mWearer != null && mWearer.imei != null) {
            // Sends an immediate location query and reads the per-imei photo-location switch, both
            // only when a wearer with an imei exists.
            SocketManager.addCMDSendPkg("cxwz", mWearer.imei, "kt*cxwz*" + mWearer.imei + "*");

            isPhotoLocOn = Utils.getBooleanSharedPreferences(this, "key_photoloc_on_" + mWearer.imei, 0);
        }
        if (mWearer != null && mWearer.imei != null) {
            SocketManager.addTrackerLDGetPkg(mWearer.imei); // 手动获取儿童位置
        }
        // The AMap helper gets the wearer list so it can resolve names, phone numbers and indices
        // by imei later.
        mLocationAMapUtil = new LocationAMapUtil(LocationGMapActivity.this);
        mLocationAMapUtil.setWearers(mWearers);
        // Starts the periodic task last; its run method dereferences mWearer.imei.
        initTask();
    }

    /**
     * The task runs on the Timer's own thread: first after 1 ms, then every 480 × 1000 ms = 8
     * minutes, sending a real-time position request with flag 1 while the screen is on.
     */
    private void initTask() {
        task = new TimerTask() {  //定时更新经纬度
            @Override
            public void run() {
                if (Utils.isScreenOn()) { //屏幕开启的时候才监听位置变化
                    SocketManager.addRealTimePosPkg(mWearer.imei, 1);
                }
            }
        };
        timer = new Timer();
        timer.schedule(task, 1l, 480 * 1000);
    }

    private void initGMap(Bundle savedInstanceState) {
        FrameLayout mapRoot = (FrameLayout) findViewById(R.id.gatl_MapRoot);

        // The MapView gets savedInstanceState before it is attached, as the MapView lifecycle
        // requires.
        mMapView = new MapView(this);
        mMapView.setLayoutParams(new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
        mMapView.onCreate(savedInstanceState);
        mapRoot.addView(mMapView);

        // Needs to call MapsInitializer before doing any CameraUpdateFactory calls
        try {
            MapsInitializer.initialize(this);
        } catch (GooglePlayServicesNotAvailableException e) {
            // GooglePlayServices is not available.
        }

        MapManager mapManager = new MapManager(this, false);
        // MapManager builds the GoogleMap from the view; the check only creates it when none
        // exists yet.
        if (gMap == null) {
            gMap = mapManager.createAMap(mMapView, 1, false);
        }

        // Camera, click and marker callbacks all come back to this activity.
        gMap.setOnMarkerClickListener(this);

        gMap.setOnCameraChangeListener(this); // 设置地图移动回调
        gMap.setOnMapClickListener(this);

        // The phone position comes from a static value in LocationMobileGMapUtil and may be (0,0)
        // until a position arrives.
        mobileLatLng = LocationMobileGMapUtil.getLatLng();
        if (mWearer != null) {
            // The child icon uses the wearer's head image from LoveSdk.mHeadImgMap, keyed by
            // wearer id; with no wearer a null image is passed.
            childView = BitmapDescriptorFactory.fromBitmap(MapMarkerUtil.converLayoutGoogleView(this, LoveSdk.mHeadImgMap.get(mWearer.getWearerId())));
        } else {
            childView = BitmapDescriptorFactory.fromBitmap(MapMarkerUtil.converLayoutGoogleView(this, null));
        }
        mobileView = BitmapDescriptorFactory.fromBitmap(MapMarkerUtil.converLayoutGoogleView(this, BitmapFactory.decodeResource(LocationGMapActivity.this.getResources(), com.teldalia.kt.R.drawable.default_loc_my)));

        // Takes the current tracker snapshot and builds its icons so the all view can draw at
        // once.
        listAllLocations = LoveSdk.getLoveSdk().getAllTrackerLocs();
        setMarkerView();
    }

    /**
     * 设置全部View
     *
     */
    private void setMarkerView() {
        // Uses the same filter as updateAllLocation, both latitude and longitude nonzero, so icon
        // i matches the i-th drawn marker. With a null or empty list the old icons stay.
        if(listAllLocations!=null&&listAllLocations.size()>0){
            listAllView.clear();
            for (int i = 0; i < listAllLocations.size(); i++) {
                if(listAllLocations.get(i).loc.getLon()!=0&&listAllLocations.get(i).loc.getLat()!=0){
                    LatLng mGoogleLoc = new LatLng(listAllLocations.get(i).loc.getLat(), listAllLocations.get(i).loc.getLon());
                    if(mGoogleLoc.latitude != 0 || mGoogleLoc.longitude != 0) {
                        // Each icon is looked up by the record id LoveSdk finds for that entry's
                        // imei, then drawn into a marker bitmap.
                        BitmapDescriptor view = BitmapDescriptorFactory.fromBitmap(MapMarkerUtil.converLayoutGoogleView(this, LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().getWearerRecordId(listAllLocations.get(i).imei))));
                        listAllView.add(view);
                    }
                }
            }
        }
    }

    /**
     * 初始化位置信息
     */
    private void initLocationData() {
        // Does nothing unless LoveSdk has cached data for the current imei; otherwise it copies
        // creation time, type, address, Wi-Fi type, hotspots, position and radius into fields and
        // redraws.
        if (mWearer != null && mWearer.imei != null
                && LoveSdk.getLoveSdk().leastTrackerDataMap != null
                && LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei) != null) { // 获取缓存字段
            mCreatedTime = LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei).loc.createTime;
            mLocationType = LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei).loc.getLocType(); // 一般类型
            addressChild = LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei).loc.address;
            // 类型3按wifi类型处理
            if(mLocationType == 3) {
                mLocationType = 2;
            }
            // mWifiType picks between the plain and the corrected Wi-Fi icon in showLocMsg.
            mWifiType = LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei).loc.wt; // 设备Wifi类型
            mWifiList = new ArrayList<WiFiData>();
            mWifiList.clear();
            mWifiList = LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei).wifis; // wifi热点列表

            // childLatLng changes only when both coordinates are nonzero, so a cached (0,0) keeps
            // the previous child position.
            if(LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei).loc.getLat()!=0&&LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei).loc.getLon()!=0){
                childLatLng = new LatLng(LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei).loc.getLat(), LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei).loc.getLon());
            }
            mRadiusChild = LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei).loc.radius; // 定位精度
            if (mRadiusChild == null)
                mRadiusChild = "100";
            // A Wi-Fi position without a hotspot list shows the round menu as type 0, as for GPS.
            if (mLocationType == 2) {
                if (mWifiList != null && mWifiList.size() > 0) { // 如果有值
                    mRoundMenuView.setLocType(mLocationType);
                } else {
                    mRoundMenuView.setLocType(0); // 设置类型
                }
            } else {
                mRoundMenuView.setLocType(mLocationType);
            }

            // A new helper instance is made on every reload, and requestGoogleAddress is called on
            // it afterwards.
            mLocationMobileGMapUtil = new LocationMobileGMapUtil(LocationGMapActivity.this);

            updateMapView(); // 更新地图
        }
    }

    /**
     * 更新地图
     */
    private void updateMapView() {
        // Child and phone redraws run only when no progress run is active, while the address
        // request is sent every time; the all view is always redrawn.
        switch (mLocationObject) {
            case 0: // 儿童
                // Stays (0,0) when no child position exists, which updateChildLocation treats as
                // no data.
                double latitude = 0;
                double longitude = 0;
                if(childLatLng != null) {
                    latitude = childLatLng.latitude;
                    longitude = childLatLng.longitude;
                }
                if(isMTTogther) {
                    if(mobileLatLng != null && mobileLatLng.latitude != 0 && mobileLatLng.longitude != 0 && mLocationType!=0){
                        latitude = mobileLatLng.latitude;
                        longitude = mobileLatLng.longitude;
                    }
                }
                if (PBRUN_END) {
                    clearMapMarker();
                    updateChildLocation(mLocationType, latitude, longitude); // 跟新儿童位置
                    showLocMsg(true,null,0); // 获取位置信息显示
                }
                mLocationMobileGMapUtil.requestGoogleAddress(latitude, longitude,"LocationGMapActivity");
                break;
            case 1: // 我
                if (PBRUN_END) {
                    clearMapMarker();
                    // Reads the newest phone position from the static helper before drawing and
                    // before the address request.
                    mobileLatLng = LocationMobileGMapUtil.getLatLng();
                    updateMoblieLocation(mobileLatLng.latitude, mobileLatLng.longitude); // 更新我的位置
                    showLocMsg(true,null,0); // 获取位置信息显示
                }
                mLocationMobileGMapUtil.requestGoogleAddress(mobileLatLng.latitude, mobileLatLng.longitude,"LocationMobileGMapUtil");
                break;
            case 2: // 儿童和user
                clearMapMarker();
                updateAllLocation();
                break;
        }
    }

    public void clearMapMarker() {
        // Removes every marker and circle; childMarker, mobileMarker and mCircle_Child keep
        // pointing at removed objects until they are replaced.
        gMap.clear();
    }

    /**
     * Draws the child marker and accuracy circle and positions the camera. A (0,0) input means no
     * data: the phone position is used for childLatLng when it has one, otherwise a phone position
     * and tracker query are started; marker and circle are then suppressed by IS_NO_PUSHDATA.
     */
    private void updateChildLocation(int locType, double latitude, double longitude) {
        if (latitude == 0 && longitude == 0) {
            if (mobileLatLng != null && mobileLatLng.latitude == 0 && mobileLatLng.longitude == 0) {
                new LocationMobileGMapUtil(LocationGMapActivity.this); // 正在获取我位置
                handler.sendEmptyMessage(CHILD_LOC_OBJECT); // 获取定位
            } else {
                childLatLng = new LatLng(mobileLatLng.latitude, mobileLatLng.longitude);
                mLocationMobileGMapUtil.requestGoogleAddress(mobileLatLng.latitude, mobileLatLng.longitude, "LocationGMapActivity");
            }
            // Any position other than the fixed coordinate forces the next move to centre on it.
            if(!childLatLng.equals(new LatLng(39.904983, 116.427287))) {
                isFirst_child = true;
            }
            IS_NO_PUSHDATA = true;
        } else {
            childLatLng = new LatLng(latitude, longitude);
        }
        Log.e("childLatLng", isFirst_child + "");
        // When the first child position equals the fixed coordinate (39.904983, 116.427287), the
        // zoom drops to 3; that coordinate never gets a marker.
        if (isFirst_child && childLatLng.equals(new LatLng(39.904983, 116.427287))) {
            zoom_child = 3;
        }
        if (gMap != null) {
            mTargetloc = gMap.getCameraPosition() != null ? gMap.getCameraPosition().target : null;
        }
        if (mTargetloc != null) {
        }
        if (IS_FIRST_MOVE) {
            map_move_camera_duration = map_move_first_duration;
        } else if (0.0F < 2000.0F && 0.0F > 100.0F) {
            map_move_camera_duration = map_move_duration;
        } else {
            map_move_camera_duration = map_move_first_duration;
        }

        // The first draw centres on the child; later draws keep the camera at the last target
        // saved by onCameraChange, or at the child on first use.
        if (isFirst_child) {
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(childLatLng, zoom_child));
        } else {
            if (mTarget_child == null) {
                mTarget_child = childLatLng;
            }
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mTarget_child, zoom_child));
        }
        if (childMarker != null)
            childMarker.remove();
        if(!IS_NO_PUSHDATA) {
            if(!childLatLng.equals(new LatLng(39.904983, 116.427287))) {
                childMarker = gMap.addMarker(new MarkerOptions().position(childLatLng).icon(childView));
            }
        }

        if (mCircle_Child != null)
            mCircle_Child.remove();

        // checkCamera returns non-null when AreaLine gives -1 for the marker against the screen
        // corners; the camera then recentres on the child.
        if (childMarker != null && checkCamera(childMarker.getPosition()) != null) {
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(childLatLng, zoom_child));
        }

        if (childMarker != null && childMarker.getPosition() != null) {
            // The circle centre is the marker point moved 5 dp up on screen and projected back,
            // e.g. a marker at pixel (540, 960) with 5 dp = 15 px gives (540, 945). Because the
            // offset is in pixels, the ground distance changes with zoom, which is why message 4
            // redraws after camera moves.
            Point centerPoint = gMap.getProjection().toScreenLocation(childMarker.getPosition()); // 标记的屏幕位置
            centerPoint.offset(0, -ViewUtils.dpToPx2(this, 5));
            LatLng circle_center = gMap.getProjection().fromScreenLocation(centerPoint); // 地图经纬度
            if (locType != -1) {
                if (!IS_NO_PUSHDATA) {
                    mCircle_Child = gMap.addCircle(getCircle(circle_center, locType, Integer.parseInt(mRadiusChild)));
                }
            }

        }

        // Clearing both flags makes later redraws keep the user's camera.
        isFirst_child = false;
        IS_FIRST_MOVE = false;
    }

    /**
     * Projects the four screen corners to coordinates in the order top-left, bottom-left,
     * top-right, bottom-right and hands them with the point to AreaLine.isPointInPolygon. Returns
     * the point only when that call gives -1; any other result, or a null argument, returns null.
     */
    public LatLng checkCamera(LatLng latLngNorth) {
        if(latLngNorth == null) return null;
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        List<DPoint> pointList = new ArrayList<>();  // 盛放 地图左上角、地图右上角、地图左下角、地图右下角4个点的 经纬度
        pointList.clear();

        Point pointLT = new Point(); // 地图左上角x,y值
        pointLT.offset(0, 0);
        LatLng latLngLT = gMap.getProjection().fromScreenLocation(pointLT); // 地图左上角的点的经纬度
        // AreaLine takes degrees and scales them to micro-degrees itself.
        pointList.add(new DPoint(latLngLT.latitude, latLngLT.longitude));  // 地图左上角的点的经纬度放入list中

        Point pointLB = new Point(); // 地图左下角x,y值
        pointLB.offset(0, height);
        LatLng latLngLB = gMap.getProjection().fromScreenLocation(pointLB); // 地图左下角的点的经纬度
        pointList.add(new DPoint(latLngLB.latitude, latLngLB.longitude));  // 地图左下角的点的经纬度放入list中

        Point pointRT = new Point(); // 地图右上角x,y值
        pointRT.offset(width, 0);
        LatLng latLngRT = gMap.getProjection().fromScreenLocation(pointRT); // 地图右上角的点的经纬度
        pointList.add(new DPoint(latLngRT.latitude, latLngRT.longitude));  // 地图右上角的点的经纬度放入list中

        Point pointRB = new Point(); // 地图右下角x,y值
        pointRB.offset(width, height);
        LatLng latLngRB = gMap.getProjection().fromScreenLocation(pointRB); // 地图右下角的点的经纬度
        pointList.add(new DPoint(latLngRB.latitude, latLngRB.longitude));  // 地图右下角的点的经纬度放入list中

        if(pointList == null || pointList.size() == 0) {
            return null;
        }
        DPoint point = new DPoint(latLngNorth.latitude, latLngNorth.longitude);  // latLngNorth
        int index = AreaLine.isPointInPolygon(point,  pointList.toArray(new DPoint[pointList.size()]));
        if(index != -1) {
            return null;
        }
        return latLngNorth;
    }

    /**
     * Builds a camera position with bearing 0 and tilt 25 for the given target and zoom.
     */
    public CameraPosition getCameraPosition(LatLng latLng, float zoom) {
        return CameraPosition.builder().target(latLng).zoom(zoom).bearing(0).tilt(25).build();
    }

    /**
     * Colours come from two arrays indexed by locType, so locType must be 0 to 3. Example: locType
     * 2 gives stroke loc_line_wifi and fill loc_circle_wifi; 3 uses loc_circle_wifi for both. The
     * radius is in metres.
     */
    public CircleOptions getCircle(LatLng latLng, int locType, int radius) {
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latLng);
        circleOptions.strokeWidth(1);
        circleOptions.radius(radius);
        int[] type4 = { com.teldalia.kt.R.color.loc_line_gps, com.teldalia.kt.R.color.loc_line_agps,
                com.teldalia.kt.R.color.loc_line_wifi, com.teldalia.kt.R.color.loc_circle_wifi };
        circleOptions.strokeColor(getResources().getColor(type4[locType]));
        int[] typeStroke4 = { com.teldalia.kt.R.color.loc_circle_gps, com.teldalia.kt.R.color.loc_circle_agps,
                com.teldalia.kt.R.color.loc_circle_wifi, com.teldalia.kt.R.color.loc_circle_wifi };
        circleOptions.fillColor(getResources().getColor(typeStroke4[locType]));
        return circleOptions;
    }

    /**
     * 跟新移动位置
     *
     * @param latitude
     * @param longitude
     */
    private void updateMoblieLocation(double latitude, double longitude) {
        if (latitude == 0 && longitude == 0) {
            new LocationMobileGMapUtil(LocationGMapActivity.this); // 正在获取我位置
            mobileLatLng = LocationMobileGMapUtil.getLatLng();
        } else {
            mobileLatLng = new LatLng(latitude, longitude);
        }

        if (isFirst_mobile && mobileLatLng.equals(new LatLng(39.904983, 116.427287))) {
            zoom_mobile = 3;
        }

        LatLng mTarget = gMap != null && gMap.getCameraPosition() != null ? gMap.getCameraPosition().target : null;
        if (mTarget != null) {
        }
        if (IS_FIRST_MOVE) {
            map_move_camera_duration = map_move_first_duration;
        } else if (0.0F < 2000.0F && 0.0F > 100.0F) {
            map_move_camera_duration = map_move_duration;
        } else {
            map_move_camera_duration = map_move_first_duration;
        }

        // First draw centres on the phone; later draws use mTarget_mobile, the last target
        // recorded while in phone mode.
        if (isFirst_mobile) {
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mobileLatLng, zoom_mobile));
        } else {
            if (mTarget_mobile == null) {
                mTarget_mobile = mobileLatLng;
            }
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mTarget_mobile, zoom_mobile));
        }

        if (mobileMarker != null)
            mobileMarker.remove();
        if(!mobileLatLng.equals(new LatLng(39.904983, 116.427287))){
            mobileMarker = gMap.addMarker(new MarkerOptions().position(mobileLatLng).icon(mobileView));
        }

        isFirst_mobile = false;
        IS_FIRST_MOVE = false;
    }

    /**
     * 更新所有位置
     *
     */
    private void updateAllLocation() {
        // Rebuilds every marker and circle in the all view. Entries at 0,0 are skipped in the
        // points, markers and listAllView alike, so those three stay index-aligned;
        // getLocationIndex maps a marker index back to listAllLocations.
        try {
            if (mWearer != null && mWearer.imei != null) {
                // Without a wearer, currentindex keeps its previous value; lastIndex is reset to
                // it so the round menu targets the current wearer until another marker is tapped.
                currentindex = mLocationAMapUtil.findTrackerIndex(mWearer.imei); // 获取当前儿童位置
            }
            lastIndex = currentindex;
            listPoints.clear();
            listMark.clear();
            listCircle.clear();
            if(listAllLocations!=null&&listAllLocations.size()>0){
                for (int i = 0; i < listAllLocations.size(); i++) {
                    TrackerLeastData mLe = listAllLocations.get(i);
                    if(mLe.loc.getLon()!=0&&mLe.loc.getLat()!=0){
                        LatLng mLatLng = new LatLng(mLe.loc.getLat(), mLe.loc.getLon());
                        // The current wearer's entry takes the cached childLatLng, which may be a
                        // position corrected in CommonGMapActivity, unless it is zero or the fixed
                        // coordinate.
                        if (currentindex >= 0 && currentindex == i && childLatLng != null && childLatLng.latitude!=0 && childLatLng.longitude!=0) { // 儿童表取缓存值
                            if(!childLatLng.equals(new LatLng(39.904983, 116.427287))) {
                                mLatLng = new LatLng(childLatLng.latitude, childLatLng.longitude);
                            }
                        }else if (currentindex >= 0 && currentindex == i && (childLatLng == null || (childLatLng.latitude==0 && childLatLng.longitude == 0))) {
                            mLatLng = new LatLng(mLe.loc.getLat(), mLe.loc.getLon());
                        }
                        listPoints.add(mLatLng);
                        if(mLatLng != null && mLatLng.latitude != 0 || mLatLng.longitude != 0) {
                            mMarker = gMap.addMarker(new MarkerOptions().position(mLatLng).icon(listAllView.get(listMark.size())));// 获取Marker对象
                            listMark.add(mMarker);
                        }

                        // A circle is added only when the entry has a radius and a locType other
                        // than -1; the radius text must parse as an integer.
                        if (mLe.loc.radius != null && mLe.loc.locType != -1) {
                            mCircle = gMap.addCircle(getCircle(mLatLng, mLe.loc.locType, Integer.parseInt(mLe.loc.radius)));// 获得与Marker对应的Circle对象
                            listCircle.add(mCircle);
                        }
                    }
                }
            }

            // The phone marker is added only for a nonzero position other than the fixed
            // coordinate; it is not put in listMark, so onMarkerClick treats it as the non-tracker
            // marker.
            if (mobileLatLng != null && mobileLatLng.latitude!=0 && mobileLatLng.longitude!=0) {
                mobileLatLng = new LatLng(mobileLatLng.latitude,
                        mobileLatLng.longitude);
                if(!mobileLatLng.equals(new LatLng(39.904983, 116.427287))) {
                    mobileMarker = gMap.addMarker(new MarkerOptions().position(mobileLatLng).icon(mobileView));
                }
            }

            // With no tracker drawn, the camera goes to the phone position on the first draw (zoom
            // 3 at the fixed coordinate) or to the saved target afterwards.
            if (listPoints.size() == 0) {
                if (!isFirst_all) {
                    gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mTarget_all, zoom_all));
                } else {
                    if (isFirst_all
                            && mobileLatLng.equals(new LatLng(39.904983, 116.427287))) {
                        zoom_all = 3;
                    }
                    gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mobileLatLng, zoom_all));
                }
                isFirst_all = false;
                return;
            }
            // After the first draw the user's saved view is kept and the method returns before the
            // zoom-13 step at the end.
            if (!isFirst_all) {
                gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mTarget_all, zoom_all));
                isFirst_all = false;
                return;
            }
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(listPoints.get(0).latitude, listPoints.get(0).longitude), zoom_all));

            // The first draw fits every tracker point plus the phone into the screen size with 150
            // px padding; toUpDate sets isFirst_all again so an update refits.
            LatLngBounds.Builder b = LatLngBounds.builder();
            for (LatLng mLatLng : listPoints) {
                b.include(mLatLng);
            }

            if(!mobileLatLng.equals(new LatLng(39.904983, 116.427287))) {
                b.include(mobileLatLng);
            }
            LatLngBounds bounds = b.build();
            gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, 150));
            isFirst_all = false;
        } catch (Exception e) {
            Log.e("google", "删除marker标记错误~！" + e.getMessage());

        }
        // Reached only after the bounds fit or after an exception, both early returns skip it; it
        // recentres at zoom 13 on the current camera target.
        gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gMap.getCameraPosition().target,13.f));
    }

    /**
     * If BLE is enabled for the tracker and its state is 1, the phone position is used for
     * drawing; otherwise the scan service is stopped and started again for this imei.
     */
    private void useBleAbility(){
        if(mWearer!=null&&mWearer.imei!=null)
            if(LoveSdk.getLoveSdk().isBleEnabled(mWearer.imei)&&LoveSdk.getLoveSdk().getBleState(mWearer.imei) == 1) {
                isMTTogther = true;
            }else {
                ServiceUtils.stopBleScanService(getApplicationContext());
                ServiceUtils.startScanBleService(getApplicationContext(),mWearer.imei,false);
            }

    }

    /**
     * 更新位置信息
     */
    private void toUpDate() {
        // Clearing IS_PARA_SET_SUCCESS lets LocObjectThread send the location query again.
        if (mLocationObject == CHILD_LOC_OBJECT) {
            IS_PARA_SET_SUCCESS = false;
            handler.sendEmptyMessage(CHILD_LOC_OBJECT);
            useBleAbility();
        } else if (mLocationObject == MOBILE_LOC_OBJECT) {
            handler.sendEmptyMessage(MOBILE_LOC_OBJECT);
        } else if (mLocationObject == ALL_LOC_OBJECT) {
            handler.sendEmptyMessage(ALL_LOC_OBJECT);
            // Forces the next all-view redraw to fit all points again instead of keeping the
            // user's view.
            isFirst_all = true;
        }
        // Progress only starts if no run is active; for child and phone modes it also sets the
        // tick interval.
        showProgress(mLocationObject);
    }

    /**
     * 添加标识
     *
     * @param
     */
    private void addMarker() {
        if(childLatLng != null && childLatLng.latitude == 0 &&childLatLng.longitude == 0) {
            IS_NO_PUSHDATA = true;
        }
        // gMap.clear runs only once a child marker exists, so a first call leaves other map
        // objects alone.
        if (childMarker != null)
            gMap.clear(); // 清空图层
        if(!IS_NO_PUSHDATA) {
            childMarker = gMap.addMarker(new MarkerOptions().position(childLatLng).icon(childView)); // 添加标记
        }
        if (mCircle_Child != null)
            mCircle_Child.remove();


        if (childMarker != null) {
            Point centerPoint = gMap.getProjection().toScreenLocation(childMarker.getPosition()); // 标记的屏幕位置
            centerPoint.offset(0, -ViewUtils.dpToPx2(this, 5));
            LatLng circle_center = gMap.getProjection().fromScreenLocation(centerPoint); // 地图经纬度
            if(mLocationType != -1) {
                if(!IS_NO_PUSHDATA) {
                    mCircle_Child = gMap.addCircle(getCircle(circle_center, mLocationType, Integer.parseInt(mRadiusChild))); // 定位精度
                }
            }

        }
    }

    /**
     * 显示位置信息
     */
    private void showLocMsg(boolean isDevice, Marker marker,int index) {
        locationShow.setVisibility(View.VISIBLE);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
        SimpleDateFormat formatSec = new SimpleDateFormat("ss");
        String timeStamp = "";
        Date date = null;
        switch (mLocationObject) {
            case CHILD_LOC_OBJECT:
                // No child data: name only, the address hint and the default image.
                if(IS_NO_PUSHDATA) {
                    locShowTypeNameTime.setText((mWearer != null) ? mWearer.getWearerName() : "");
                    locShowTypeAddress.setText(getString(R.string.location_addresshint));
                    locShowTypeImg.setImageResource(R.drawable.v5_loc_default);
                }else {
                    if (mLocationType == 0) {
                        locShowTypeImg.setImageResource(R.drawable.loctype_gps);
                    } else if (mLocationType == 1) {
                        locShowTypeImg.setImageResource(R.drawable.loctype_agqs);
                    } else if (mLocationType == 2 && mWifiType == 0) {
                        locShowTypeImg.setImageResource(R.drawable.loctype_wifi);
                    } else if (mLocationType == 2 && mWifiType == 1) {
                        locShowTypeImg.setImageResource(R.drawable.loctype_wifi_correction);
                    } else {
                        locShowTypeImg.setImageResource(R.drawable.loctype_agqs);
                    }
                    if (mCreatedTime != null && mCreatedTime.length() > 0) {
                        // createTime is read as twelve digits in two-digit groups of year, month,
                        // day, hour, minute and second, with "20" put before the year, giving the
                        // form "20YY-MM-DD hh:mm:ss". A shorter non-empty value leaves the time
                        // empty; an empty one uses the current time.
                        if (mCreatedTime.length() >= 12) {
                            timeStamp = "20" + mCreatedTime.substring(0, 2) + "-"
                                    + mCreatedTime.substring(2, 4) + "-" + mCreatedTime.substring(4, 6) + " "
                                    + mCreatedTime.substring(6, 8) + ":" + mCreatedTime.substring(8, 10) + ":"
                                    + mCreatedTime.substring(10, 12);
                        }
                    } else {
                        date = new Date();
                        timeStamp = format.format(date) + "  " + formatTime.format(date) + ":"
                                + formatSec.format(date);
                    }
                    if (isDevice && mWearer != null) {
                        locShowTypeNameTime.setText(mWearer.getWearerName() + "   " + timeStamp);
                    }
                    // In BLE mode the phone address is shown; otherwise the cached tracker
                    // address, falling back to the phone address.
                    if(isMTTogther) {
                        locShowTypeAddress.setText(LocationMobileGMapUtil.getAddress());
                    }else {
                        locShowTypeAddress.setText(!TextUtils.isEmpty(addressChild) ? addressChild : LocationMobileGMapUtil.getAddress());

                    }
                    // An empty address starts reverse geocoding of the child position; the reply
                    // comes back as a mobileaddress broadcast tagged for this activity and calls
                    // this method again.
                    if (locShowTypeAddress.getText().toString().trim() == null
                            || locShowTypeAddress.getText().toString().trim().length() == 0) {
                        mLocationMobileGMapUtil.requestGoogleAddress(childLatLng.latitude, childLatLng.longitude, "LocationGMapActivity");
                    }
                }
                break;
            case MOBILE_LOC_OBJECT:
                // The phone at the fixed coordinate gets the default image and address hint;
                // otherwise the current time is shown, since the phone has no stored creation
                // time.
                if(mobileLatLng.equals(new LatLng(39.904983, 116.427287))) {
                    locShowTypeNameTime.setText(getString(R.string.message_my_my));
                    locShowTypeAddress.setText(getString(R.string.location_addresshint));
                    locShowTypeImg.setImageResource(R.drawable.v5_loc_default);
                }else {
                    locShowTypeImg.setImageResource(R.drawable.loctype_agqs);
                    date = new Date();
                    timeStamp = format.format(date) + "  " + formatTime.format(date) + ":" + formatSec.format(date);
                    locShowTypeNameTime.setText(getString(R.string.message_my_my) + "  " + timeStamp);
                    locShowTypeAddress.setText(LocationMobileGMapUtil.getAddress());
                }
                break;
            case ALL_LOC_OBJECT:
                // A tapped tracker marker shows that tracker's type, time and address; the current
                // wearer (index equal to currentindex) uses the cached child fields, the others
                // their list entries.
                if(!marker.equals(mobileMarker)) {
                    if (index == currentindex) {
                        if (mLocationType == 0) {
                            locShowTypeImg.setImageResource(R.drawable.loctype_gps);
                        } else if (mLocationType == 1) {
                            locShowTypeImg.setImageResource(R.drawable.loctype_agqs);
                        } else if (mLocationType == 2) {
                            locShowTypeImg.setImageResource(R.drawable.loctype_wifi);
                        } else {
                            locShowTypeImg.setImageResource(R.drawable.loctype_agqs);
                        }
                    } else {
                        if (listAllLocations.get(index).loc.locType == 0) {
                            locShowTypeImg.setImageResource(R.drawable.loctype_gps);
                        } else if (listAllLocations.get(index).loc.locType == 1) {
                            locShowTypeImg.setImageResource(R.drawable.loctype_agqs);
                        } else if (listAllLocations.get(index).loc.locType == 2 && mWifiType == 0) {
                            locShowTypeImg.setImageResource(R.drawable.loctype_wifi);
                        } else if (listAllLocations.get(index).loc.locType == 2 && mWifiType == 1) {
                            locShowTypeImg.setImageResource(R.drawable.loctype_wifi_correction);
                        } else {
                            locShowTypeImg.setImageResource(R.drawable.loctype_agqs);
                        }
                    }

                    if (listAllLocations.get(index).time != null && listAllLocations.get(index).time.length() > 0) {
                        if (index == currentindex) {
                            if (mCreatedTime != null && mCreatedTime.length() >= 12) {
                                timeStamp = "20" + mCreatedTime.substring(0, 2) + "-"
                                        + mCreatedTime.substring(2, 4) + "-" + mCreatedTime.substring(4, 6) + " "
                                        + mCreatedTime.substring(6, 8) + ":" + mCreatedTime.substring(8, 10) + ":"
                                        + mCreatedTime.substring(10, 12);
                            }
                        } else {
                            if (listAllLocations.get(index).time.length() >= 12) {
                                timeStamp = "20" + listAllLocations.get(index).time.substring(0, 2) + "-"
                                        + listAllLocations.get(index).time.substring(2, 4) + "-" + listAllLocations.get(index).time.substring(4, 6) + " "
                                        + listAllLocations.get(index).time.substring(6, 8) + ":" + listAllLocations.get(index).time.substring(8, 10) + ":"
                                        + listAllLocations.get(index).time.substring(10, 12);
                            }
                        }
                    } else {
                        date = new Date();
                        timeStamp = format.format(date) + "  " + formatTime.format(date) + ":"
                                + formatSec.format(date);
                    }
                    // A tracker without a stored address shows addressName.
                    locShowTypeAddress.setText(listAllLocations.get(index).loc.address!=null?listAllLocations.get(index).loc.address:addressName);
                    locShowTypeNameTime.setText(mLocationAMapUtil.getWearerNameByImei(listAllLocations.get(index).imei) + "   " + timeStamp);
                }else {
                    date = new Date();
                    timeStamp = format.format(date) + "  " + formatTime.format(date) + ":" + formatSec.format(date);
                    locShowTypeImg.setImageResource(R.drawable.loctype_agqs);
                    locShowTypeNameTime.setText(getString(R.string.message_my_my) + "  " + timeStamp);
                    locShowTypeAddress.setText(LocationMobileGMapUtil.getAddress());
                }
                break;
        }
    }

    /**
     * 初始化进度条
     */
    private void initProgress() {
        // Ends any progress run (ThreadShow stops on PBRUN_END) and hides the bar.
        PBRUN_END = true;
        stepProgress = 0; // 初始化进度为0
        locShowTypeProbar.setVisibility(View.GONE); // 隐藏
    }

    /**
     * One progress tick, run on the main thread for handler message 5. A run ends when
     * stepProgress reaches 1000: at once if isUpdate was cleared, on a child push, or after
     * counting up. The final tick hides the bar and either shows a stored offline message or
     * reloads with centring for child and phone.
     */
    private void showProgressBar() {
        if (!isUpdate) {
            stepProgress = 1000;
        }

        // Ticks count up to 999; the next tick goes to the finishing branch, which ends the loop
        // through PBRUN_END or stepProgress 1000.
        if (stepProgress < 1000 - 1) {
            if (mLocationObject == CHILD_LOC_OBJECT) {
                if (LD_PUSH_COMING) {
                    stepProgress = 1000;
                } else {
                    mlocShowProgressBar.setProgress(stepProgress++);
                }
            } else if (mLocationObject == MOBILE_LOC_OBJECT) {
                mlocShowProgressBar.setProgress(stepProgress++);
            }
        } else {
            locationShow.setVisibility(View.VISIBLE);
            locShowTypeProbar.setVisibility(View.GONE);

            if (!isUpdate) {
                PBRUN_END = true;
                if (isUpdateMsg != null && isUpdateMsg != "") {
                    Toast.makeText(LocationGMapActivity.this, isUpdateMsg, Toast.LENGTH_SHORT).show();
                }
            } else if (mLocationObject == CHILD_LOC_OBJECT) {
                if (!PBRUN_END) {
                    isFirst_child = true;
                    PBRUN_END = true;
                    initLocationData();
                }
            } else if (mLocationObject == MOBILE_LOC_OBJECT) {
                if (!PBRUN_END) {
                    isFirst_mobile = true;
                    PBRUN_END = true;
                    initLocationData();
                }
            }
        }
    }

    /**
     * 显示进度条
     *
     * @param locationObject
     */
    private void showProgress(int locationObject) {
        if (PBRUN_END) {
            if (locationObject == CHILD_LOC_OBJECT) {
                sleepTime = 60;
                stepProgress = 0;
            } else if (locationObject == MOBILE_LOC_OBJECT) {
                sleepTime = 5;
                stepProgress = 0;
            }
            PBRUN_END = false;
            LD_PUSH_COMING = false;
            locationShow.setVisibility(View.GONE);
            locShowTypeProbar.setVisibility(View.VISIBLE);
            new Thread(new ThreadShow()).start();
        }
    }

    private void toBack() {
		finish();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back always finishes the activity and reports the key as not consumed.
		case KeyEvent.KEYCODE_BACK:
			toBack();
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.position_title_back) {// 返回
            toBack();
        } else if (v.getId() == R.id.position_title_menu) {// 设置
            Intent intent = new Intent(LocationGMapActivity.this, GetMoreActivity3.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);


        } else if (v.getId() == R.id.location_update_rl) {// 更改位置

            // An update is only started with a network; isUpdate marks a user-started run, which
            // the progress and offline handling depend on.
            if(!SocketUtils.hasNetwork(LocationGMapActivity.this)){
                Toast.makeText(LocationGMapActivity.this, getString(com.teldalia.kt.R.string.err_network), Toast.LENGTH_SHORT).show();
            }else {
                isUpdate = true;
                toUpDate();
            }

        } else if (v.getId() == R.id.child_ll) { // 儿童监听
            // Each mode button stores its mode and then redraws via updateBtnView.
            mLocationObject = CHILD_LOC_OBJECT;
            updateBtnView(mLocationObject); // 更新UI
        } else if (v.getId() == R.id.person_ll) { // user监听
            mLocationObject = MOBILE_LOC_OBJECT;
            updateBtnView(mLocationObject);
        } else if (v.getId() == R.id.child_and_person_rl) { // 儿童和user
            mLocationObject = ALL_LOC_OBJECT;
            updateBtnView(mLocationObject);
        } else if (v.getId() == R.id.loc_loctype_dele) { // 最上层布局引导
            locationShow.setVisibility(View.GONE);
        } else if (v.getId() == R.id.loc_loctype_img) { // 类型图片
            // Opens an in-app web page describing the location types, with a localized title.
            Intent intent =new Intent(this,WebActivity.class);
            intent.putExtra("title", getString(R.string.location_type_info));
            intent.putExtra("url", "http://news.watchmaker.example/position_en.html");
            startActivity(intent);
        }else if (v.getId() == R.id.btn_location_camera) { // 拍照定位
            // With the photo-location switch on, a popup offers silent or ringing capture;
            // otherwise PhotoLocActivity opens for this imei.
            if(isPhotoLocOn) {
                showCameraLocTypePopWindow(v);
            }else {
                Intent intent = new Intent(LocationGMapActivity.this,PhotoLocActivity.class);
                intent.putExtra("imei", mWearer.imei);
                startActivity(intent);
            }

        }else if (v.getId() == R.id.camera_loc_photo) {
            // Opens the photo-location browser for the current tracker.
            Intent intent = new Intent(LocationGMapActivity.this,PhotoLocBrowserActivity.class);
            intent.putExtra("imei", mWearer.imei);
            startActivity(intent);
        }
    }

    /**
     * 显示弹出菜单
     */
    private void showCameraLocTypePopWindow(View v) {
        // Silent and ring options both send a "pzdw" command through the "cxwz" send queue,
        // differing only in the field after the imei (1 silent, 2 ring), and confirm with a toast.
        CameraLocTypePopWindow mCameraLocTypePopWindow = new CameraLocTypePopWindow(LocationGMapActivity.this, new CameraLocTypePopWindow.onClickofCameraLoc() {
            @Override
            public void toSilent() {
                // 静默模式
                SocketManager.addCMDSendPkg("cxwz", mWearer.imei, "kt*pzdw*" + mWearer.imei + "*1*3*");
                Toast.makeText(LocationGMapActivity.this, getResources().getString(com.teldalia.kt.R.string.camera_loc_send_hint), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void toRing() {
                // 响铃模式
                SocketManager.addCMDSendPkg("cxwz", mWearer.imei, "kt*pzdw*" + mWearer.imei + "*2*3*");
                Toast.makeText(LocationGMapActivity.this, getResources().getString(com.teldalia.kt.R.string.camera_loc_send_hint), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void toExplain() {
                // 拍照定位说明
                Intent intent = new Intent(LocationGMapActivity.this,ActivityLocPhotoExplaination.class);
                startActivity(intent);

            }
        });

        mCameraLocTypePopWindow.toggle(v);

    }

    private Intent mIntent;
    /**
     * Text shown by handler message 3 and used as the fallback address in the all view.
     */
    private String addressName;

    /**
     * 设置圆形菜单按钮的点击事件
     */
    public void setListener() {
        // 实现OnClickListener接口,实现每个按钮的点击事件
        View.OnClickListener buttonListener = new View.OnClickListener() {

            @SuppressLint("ShowToast")
            @Override
            public void onClick(View view) {
                switch (view.getId()) {

                    case 100: // 定位监听
                        mIntent = new Intent(LocationGMapActivity.this, MonitorActivity.class);

                        if (mLocationObject == 2 && listAllLocations.size() > 0) {
                            mIntent.putExtra("imei", listAllLocations.get(lastIndex).imei);
                            mIntent.putExtra("phone", mLocationAMapUtil.getMobileByImei(listAllLocations.get(lastIndex).imei));
                        }
                        startActivity(mIntent);
                        break;

                    case 101: // 打电话
                        String phone = "";
                        // Remembers the chosen imei; when no phone number is known, the dialog's
                        // doOk uses it to store the number entered.
                        if (mLocationObject == 2 && listAllLocations.size() > 0) {
                            phone = mLocationAMapUtil.getMobileByImei(listAllLocations.get(lastIndex).imei);
                            imei = listAllLocations.get(lastIndex).imei;
                        } else {
                            imei = mWearer.imei;
                            phone = mWearer.mobile;
                        }
                        if (phone != null && phone != "") {
                            ViewUtils.call(LocationGMapActivity.this, phone);
                        } else {
                            mEditPhoneDialog = new MyDialog(LocationGMapActivity.this)
                                    .createDialog(LocationGMapActivity.this.getString(R.string.tell_phone_hint));
                            mEditPhoneDialog.setMyDialogListener(LocationGMapActivity.this);
                            mEditPhoneDialog.show();
                        }
                        break;

                    case 102: // 聊天
                        if (!FunUtils.isTrackerSupportVoiceMsg(mWearer.imei)) {
                            Toast.makeText(LocationGMapActivity.this, getString(com.teldalia.kt.R.string.string_func_not_support), 1).show();
                            return;
                        }
                        mIntent = new Intent(LocationGMapActivity.this, VoiceChatActivity.class);
                        if (mLocationObject == 2 && listAllLocations.size() > 0)
                            mIntent.putExtra("imei", listAllLocations.get(lastIndex).imei);
                        startActivity(mIntent);
                        break;

                    case 103: // 修正位置
                        if (!FunUtils.isTrackerSupportPositionTo(mWearer.imei)) {
                            Toast.makeText(LocationGMapActivity.this, getString(com.teldalia.kt.R.string.string_func_not_support), 1).show();
                            return;
                        }

                        // All mode opens the position editor with no result expected; child mode
                        // waits for a result with request code 0, which onActivityResult uses to
                        // move the child marker.
                        if (mLocationObject == 2 && listAllLocations.size() > 0) {
                            mIntent = new Intent(LocationGMapActivity.this, CommonGMapActivity.class);
                            mIntent.putExtra("mLat", listAllLocations.get(lastIndex).loc.getLat());
                            mIntent.putExtra("mLng", listAllLocations.get(lastIndex).loc.getLon());
                            mIntent.putExtra("isAmendWiFi", true);
                            mIntent.putExtra("zoom",gMap.getCameraPosition().zoom);
                            startActivity(mIntent);
                        } else {
                            mIntent = new Intent(LocationGMapActivity.this, CommonGMapActivity.class);
                            mIntent.putExtra("mLat", childLatLng.latitude);
                            mIntent.putExtra("mLng", childLatLng.longitude);
                            mIntent.putExtra("isAmendWiFi", true);
                            mIntent.putExtra("zoom",gMap.getCameraPosition().zoom);
                            startActivityForResult(mIntent, AMEND_AMAP_LOCATION);
                        }
                        break;
                }

                openRoundMenu();
            }

        };

        // Called each time the menu toggles, so the same listeners are set again; the container
        // click also toggles the menu.
        mRoundMenuView.setButtonsOnClickListener(buttonListener);
        mRoundMenuViewRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openRoundMenu();
            }
        });
    }

    /**
     * Always returns false, so the map's default marker handling still runs after this code.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        switch (mLocationObject) {
            case CHILD_LOC_OBJECT:
                // In child mode a tap counts only on the child marker and only while no progress
                // run is active; it recentres, sets the menu type, and opens the menu.
                if (PBRUN_END) {
                    if (childMarker != null && marker.equals(childMarker)) {
                        if (gMap != null) {
                            isFirst_child = true; // 为true时固定ui集中到一个点
                            updataUi(0);
                            if (mLocationType == 2) {
                                if (mWifiList != null && mWifiList.size() > 0) { // 如果有值
                                    mRoundMenuView.setLocType(mLocationType);
                                } else {
                                    mRoundMenuView.setLocType(0); // 设置类型
                                }
                                // In BLE mode a Wi-Fi position still shows the menu as type 0.
                                if(isMTTogther) {
                                    mRoundMenuView.setLocType(0);
                                }
                            } else {
                                mRoundMenuView.setLocType(mLocationType);
                            }
                            openRoundMenu(); // 打开菜单
                        }
                    }
                }
                break;
            case ALL_LOC_OBJECT:
                // Marker indices match listPoints; getLocationIndex maps them to listAllLocations.
                // A tap on any marker not in listMark is treated as the phone marker.
                for (int i = 0; i < listMark.size(); i++) {
                    if(marker.equals(listMark.get(i))) {
                        // updataUi sets the menu type from the tracker's list entry, but the
                        // following call overrides it with AGPS (1), so the all view always opens
                        // the menu with type 1.
                        updataUi(i);
                        mLocationMobileGMapUtil.requestGoogleAddress(listPoints.get(i).latitude, listPoints.get(i).longitude, "LocationGMapActivity");
                        mRoundMenuView.setLocType(LOCATION_TYPE_AGPS);
                        showLocMsg(false,marker,getLocationIndex(i));
                        openRoundMenu(); // 打开菜单
                        lastIndex = getLocationIndex(i);
                        return false;
                    }
                }
                // Any marker not found in listMark is handled as the phone marker: the panel shows
                // the phone and its address is requested.
                showLocMsg(false,marker,-1);
                mLocationMobileGMapUtil.requestGoogleAddress(mobileLatLng.latitude, mobileLatLng.longitude, "LocationGMapActivity");
                break;
        }
        return false;
    }

    /**
     * 移动地图到选中的位置
     */
    private void updataUi(int index) {
        switch (mLocationObject) {
            case CHILD_LOC_OBJECT:
                gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(childLatLng, zoom_child));
                break;
            case MOBILE_LOC_OBJECT:
                gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mobileLatLng, zoom_mobile));
                break;
            case ALL_LOC_OBJECT:
                gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(listPoints.get(index).latitude, listPoints.get(index).longitude), zoom_all));
                mRoundMenuView.setLocType(listAllLocations.get(getLocationIndex(index)).loc.locType);
                break;
        }
    }

    /**
     * Maps a marker index in the all view to its entry in listAllLocations.
     */
    private int getLocationIndex(int markIndex) {
        int count = -1;
        for (int j = 0; j < listAllLocations.size(); j++) {
            if (listAllLocations.get(j).loc.getLon() != 0 && listAllLocations.get(j).loc.getLat() != 0 && ++count == markIndex) {
                return j;
            }
        }
        return markIndex;
    }

    /**
     * 打开圆形菜单
     */
    private void openRoundMenu() {
        // Opening shows the container and expands the menu; closing collapses it first and hides
        // the container 250 ms later so the animation can finish.
        if (!mRoundMenuView.isShow()) {
            // 打开悬浮菜单
            mRoundMenuViewRl.setVisibility(View.VISIBLE);
            mRoundMenuView.expand();
        } else {
            // 关闭悬浮菜单
            mRoundMenuView.collapse();
            handler.postDelayed(new Runnable() {//通过定义延时，使布局随着动画滑出

                @Override
                public void run() {
                    mRoundMenuViewRl.setVisibility(View.GONE);

                }
            }, 250);
        }
        setListener();
    }

    @Override
    public void doOk() {
        // Validates the entered number with RegExp.StringEditRegExp and, for the imei chosen in
        // menu action 101, replaces mWearer with a copy of that wearer's stored fields plus the
        // entered text and sends the update; the wearerupdate broadcast then requeries wearers on
        // success.
        if (mEditPhoneDialog.getEditText() != null && mEditPhoneDialog.getEditText().length() > 0) {
            if (!RegExp.StringEditRegExp(mEditPhoneDialog.getEditText())) {
                Toast.makeText(LocationGMapActivity.this, getString(com.teldalia.kt.R.string.position_editname_hint),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (mEditPhoneDialog != null && mEditPhoneDialog.isShowing()) {
                    mEditPhoneDialog.dismiss();
                }
                if (imei != null) {
                    mWearer = new Wearer(getWearer(imei).getWearerId(),
                            getWearer(imei).getWearerName(), getWearer(imei).gender,
                            getWearer(imei).height, getWearer(imei).weight,
                            getWearer(imei).dob, mEditPhoneDialog.getEditText(), getWearer(imei).userMobile,
                            getWearer(imei).imei, getWearer(imei).markPicID, getWearer(
                                    imei).relationship, getWearer(imei).relationshipPic,
                            getWearer(imei).relationshipName);
                    SocketManager.addWearerUpdatePkg(mWearer); // 发送修改请求
                }
            }
        } else {
            Toast.makeText(LocationGMapActivity.this, getString(R.string.amend_phonenum_hint), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void doCancel() {
        if (mEditPhoneDialog != null && mEditPhoneDialog.isShowing()) {
            mEditPhoneDialog.dismiss();
        }
    }

    /**
     * Linear scan of mWearers; returns the last entry whose imei matches, or null when none
     * matches or the list is null. imei must not be null.
     */
    public Wearer getWearer(String imei) {
        Wearer ret = null;
        if (mWearers != null) {
            for (int i = 0; i < mWearers.size(); i++) {
                ret = imei.equals(mWearers.get(i).imei) ? mWearers.get(i) : ret;
            }
        }
        return ret;
    }

    @Override
    public void onCameraChange(CameraPosition cameraUpdate) { //地图移动回调
        if(IS_FIRST_IN_CLICK) {
            float currzoom = gMap.getCameraPosition().zoom;
            LatLng mLatLng = cameraUpdate.target;
            switch (mLocationObject) {
                case CHILD_LOC_OBJECT:
                    zoom_child = (int) currzoom;
                    mTarget_child = mLatLng;
                    handler.sendEmptyMessage(4);
                    break;
                case MOBILE_LOC_OBJECT:
                    zoom_mobile = (int) currzoom;
                    mTarget_mobile = mLatLng;
                    break;
                case ALL_LOC_OBJECT:
                    zoom_all = (int) currzoom;
                    mTarget_all = mLatLng;
                    break;

            }
        }

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Only child mode reacts. The first tap away from the child position redraws the child
        // once; every child-mode tap enables camera tracking in onCameraChange.
        if(mLocationObject == CHILD_LOC_OBJECT) {
            if (IS_FIRST_IN && childLatLng != null && !latLng.equals(childLatLng)) {
                updateChildLocation(mLocationType, childLatLng.latitude, childLatLng.longitude);
                IS_FIRST_IN = false;
            }
            IS_FIRST_IN_CLICK = true;
        }
    }

    int counter = 0;
    private boolean IS_FIRST_IN = true;
    private boolean IS_FIRST_IN_CLICK = false;

    /**
     * 处理进度条
     */
    class ThreadShow implements Runnable {

        @Override
        public void run() {
            while (!PBRUN_END && stepProgress != 1000) {
                try {
                    Thread.sleep(sleepTime);
                    handler.sendEmptyMessage(5);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 我和儿童定位线程
     */
    public class AllObjectThread implements Runnable {

        @Override
        public void run() {
            try {
                if (!IS_ALL_TRACKER_LD_GET_SUCCESS) {
                    SocketManager.addTrackerGetAllPkg(); //获取所有儿童最新位置
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 儿童定位线程
     */
    public class LocObjectThread implements Runnable {

        @Override
        public void run() {
            try {
                if (!IS_PARA_SET_SUCCESS && mWearer != null) {
                    SocketManager.addCMDSendPkg("cxwz", mWearer.imei, "kt*cxwz*" + mWearer.imei + "*");
                }
            } catch (Exception e) {
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the position editor result (request code 0): the returned address replaces the
        // cached one, and a nonzero position becomes the child position, centred on at the
        // returned zoom.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                String mName = data.getExtras().getString("address");
                double mLat = data.getExtras().getDouble("lat");
                double mLon = data.getExtras().getDouble("lon");
                zoom_child = data.getExtras().getFloat("moveZoom");
                if(mName!=null&&mName!=""){
                    addressChild = mName;
                }
                if(mLon!=0&&mLat!=0){
                    isFirst_child = true;
                    IS_FIRST_MOVE = true;
                    childLatLng = new LatLng(mLat,mLon);
                    updateMapView();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        MobclickAgent.onPageStart("L");
        MobclickAgent.onResume(LocationGMapActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        MobclickAgent.onPageEnd("L");
        MobclickAgent.onPause(LocationGMapActivity.this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // MapView keeps its own state only if this call is forwarded.
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
}
