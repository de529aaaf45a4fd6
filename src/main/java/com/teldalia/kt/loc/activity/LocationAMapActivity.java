/*
 * Drives a map screen that shows the current wearer's tracker, the user's own phone, or all
 * trackers, and it is the view side of LocationAMapPresenter. The presenter owns the wearer list,
 * location type, markers, selection and map camera state, and it calls back into the
 * ILocationAMapView methods here to change the info panel, progress bar, sidebar and round menu.
 * onCreate runs in a fixed order: build the presenter, read wearer data, bind views, set the map
 * cache directory, create the MapView, attach listeners, and hand the map to the presenter before
 * it resets and loads locations. Button highlighting, menu toggling and one navigation go through
 * the handler's message codes 0 to 4. Lifecycle calls are forwarded to the MapView and the
 * presenter.
 */
package com.teldalia.kt.loc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.common.BaseActivity;
import com.teldalia.kt.loc.data.TrackerLeastData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.inf.ILocationAMapView;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.loc.presenter.LocationAMapPresenter;
import com.teldalia.kt.loc.widget.LocSideBarAdapter;
import com.teldalia.kt.loc.widget.NaviTypeDialog;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.res.activity.WebActivity;
import com.teldalia.kt.utils.ViewUtils;
import com.teldalia.kt.res.widget.ComposerLayout;
import com.teldalia.kt.res.widget.SideBar;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.LocationMobileAMapUtil;
import com.teldalia.kt.utils.RegExp;
import com.teldalia.kt.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 定位界面Activity
 */
public class LocationAMapActivity extends BaseActivity implements View.OnClickListener, AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMapTouchListener, AMap.OnMarkerClickListener, ILocationAMapView, NaviTypeDialog.OnClickListener, MyDialog.OnMyDialogListener {
    /**
     * The values 0 and 1 are the gstype codes that updateLocShowTypeImg maps to the GPS icon and
     * the loctype_agqs icon.
     */
    public static final int LOCATION_TYPE_GPS = 0;
    public static final int LOCATION_TYPE_AGPS = 1;
    private MapView mMapView;// 地图View

    private TextView mTvNameTime;

    private ImageView person_ll_img;// 手机定位类image
    private ImageView child_ll_img;// 手表定位类image
    private ImageView child_and_person_img;// 全部定位类image
    private ImageView locCameraImg;// 拍照定位类image

    private RelativeLayout mRoundMenuViewRl;

    /**
     * mLocationCamera serves as either the navigation button or the photo-location button,
     * depending on what the current wearer's tracker supports (see findView and onClick).
     */
    private RelativeLayout mLocationChild, mLocationPerson, mLocationAll, mLocationCamera;// 手机定位类，手表定位类，全部定位类，拍照定位类

    /**
     * Request code used when AmendAMapActivity is started from the round menu. onActivityResult
     * only forwards a result when both this code and RESULT_OK match.
     */
    protected static final int AMEND_AMAP_LOCATION = 0;// 修正位置

    private RelativeLayout mBtnBack, mBtnSet, mBtnUpdate;// 后退(返回主界面)、菜单、更新
    private LinearLayout locCameraUnreadll;//照片定位未读信息
    private ImageView locCameraUnread;//照片定位未读信息
    /**
     * Created first in onCreate because initData and findView both read from it. It is set to null
     * in onDestroy.
     */
    public LocationAMapPresenter locationAMapPresenter;
    private AMap aMap;

    /**
     * mWearer, mUser and mWearers are copies of the presenter's state. initData refreshes all
     * three, both at start-up and after the sidebar or the presenter (updateInitData) changes the
     * wearer.
     */
    private Wearer mWearer;
    private String mUser;
    private List<Wearer> mWearers;

    /**
     * Floating round menu with four buttons. Their clicks reach the listener installed by
     * setListener, which switches on ids 100 to 103.
     */
    private ComposerLayout mRoundMenuView;

    private ImageView camera_navi;

    private RelativeLayout locationShow;

    private ImageView locShowTypeImg;
    private TextView locShowTypeNameTime;
    private EditText locShowTypeAddress;
    private ImageView locShowTypeDeleted;

    private RelativeLayout locShowTypeProbar;
    private ProgressBar mlocShowProgressBar;

    private LocSideBarAdapter mLocSideBarAdapter;
    private ListView mListViewSidebar;

    /**
     * Reused by every round-menu button handler for the activity it starts.
     */
    private Intent mIntent;

    /**
     * Created only when the call button finds no phone number. doOk and doCancel act on this
     * instance.
     */
    private MyDialog mEditPhoneDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_location);
        // Must exist before initData and findView, which both query it.
        locationAMapPresenter = new LocationAMapPresenter(this, getClass().getName(), this, this);
        // 数据初始化
        initData();
        // 找到集合下各个部件
        findView();
        /*set cache*/
        MapsInitializer.sdcardDir = getSdCacheDir();
        // The MapView needs its onCreate, with the saved bundle, before initAMap calls getMap on
        // it.
        mMapView.onCreate(bundle);
        // 设置监听
        setOnClickListener();
        // 获取地图实例
        // 初始化地图
        initAMap();
        // 初始化地图上的标志
        locationAMapPresenter.resetState();
        locationAMapPresenter.refreshLocationInfo();
        // Registered in the shared activity list. onDestroy removes it again.
        AppUtils.activityS.add(this);
    }

    /**
     * 获取地图缓存目录
     */
    private String getSdCacheDir() {
        // Stays empty unless external storage is mounted. Otherwise it points at Utils.MAP_PATH
        // with a trailing slash, creating the directory if it is missing.
        String fileDir = "";
        // SD卡首先要挂载
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File f = new File(Utils.MAP_PATH);
            if (!f.exists()) {
                f.mkdir();
            }
            fileDir = f.toString() + "/";
        }
        return fileDir;
    }

    /**
     * Re-reads the wearer list, user name and current wearer from the presenter. The sidebar item
     * handler and updateInitData call it again so these fields follow the presenter's current
     * wearer.
     */
    private void initData() {
        locationAMapPresenter.initWithContext(getApplicationContext());
        mWearers = locationAMapPresenter.getWearers();
        mUser = locationAMapPresenter.getNameEx();
        mWearer = locationAMapPresenter.getCurrentWearer();
    }

    private void initAMap() {
        // The null guard configures the map and its listeners only once. setAMap below still runs
        // on every call.
        if (aMap == null) {
            aMap = mMapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings(); //实例化UiSettings类
            uiSettings.setZoomControlsEnabled(false); //隐藏缩放按钮
            uiSettings.setScaleControlsEnabled(true); //显示地图缩放比例尺
            uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT); //设置高德地图logo位置
            //初始化地图位置
            aMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
            //绑定标志点击事件
            aMap.setOnMarkerClickListener(this);
            //绑定地图事件
            aMap.setOnCameraChangeListener(this);
            //监听地图点击事件
            aMap.setOnMapClickListener(this);
            //监听地图TOUCH事件
            aMap.setOnMapTouchListener(this);
        }
        // Gives the presenter the same map instance. It uses it for markers and camera moves such
        // as those in updateUi.
        locationAMapPresenter.setAMap(aMap);
    }

    @Override
    public void onClick(int naviType) {
        Intent intent = new Intent(this, NaviActivity.class);
        AMapUtils.calculateLineDistance(new LatLng(locationAMapPresenter.getTrackerLatLng().latitude, locationAMapPresenter.getTrackerLatLng().longitude),
                new LatLng(locationAMapPresenter.getMobileLatLng().latitude, locationAMapPresenter.getMobileLatLng().longitude));
        // Each position is a two-element array of latitude then longitude. The start is the phone
        // and the end is the tracker.
        double[] startPos = {locationAMapPresenter.getMobileLatLng().latitude, locationAMapPresenter.getMobileLatLng().longitude};
        double[] endPos = {locationAMapPresenter.getTrackerLatLng().latitude, locationAMapPresenter.getTrackerLatLng().longitude};
        intent.putExtra("startPosition", startPos);
        intent.putExtra("endPosition", endPos);
        // Only 0 and 1 are forwarded. Any other naviType starts NaviActivity with no naviType
        // extra.
        if (naviType == 1) {
            intent.putExtra("naviType", 1);
        } else if (naviType == 0) {
            intent.putExtra("naviType", 0);
        }
        startActivity(intent);
    }

    @Override
    public void updateInitData() {
        initData();
    }

    @Override
    public void updateLocCameraUnread(boolean isVisibleOrGone) {
        if (isVisibleOrGone) {
            locCameraUnread.setVisibility(View.VISIBLE);
        } else {
            locCameraUnread.setVisibility(View.GONE);
        }

    }

    @Override
    public void resetLocSideBarAdapter(int type) {
        if (type == 1) {
            // mLocSideBarAdapter is only created when findView builds the sidebar (Utils.IS_SDK),
            // so every adapter access is null-checked.
            if (mLocSideBarAdapter != null) {
                mLocSideBarAdapter.setWearers(mWearers);
                mLocSideBarAdapter.setSelected(0);
            }
        } else if (type == 2) {
            if (mLocSideBarAdapter != null) {
                mLocSideBarAdapter.setWearers(mWearers);
                mLocSideBarAdapter.setSelected(locationAMapPresenter.getWearerIndex(mWearer.imei) != -1 ? locationAMapPresenter.getWearerIndex(mWearer.imei) : 0);
            }
        }
    }

    @Override
    public void selectLocSideBarAdapter() {
        // Same row rule as type 2 above: the row of mWearer's imei, or row 0 when it is not found.
        // The list is then redrawn.
        if (mLocSideBarAdapter != null) {
            mLocSideBarAdapter.setSelected(locationAMapPresenter.getWearerIndex(mWearer.imei) != -1 ? locationAMapPresenter.getWearerIndex(mWearer.imei) : 0);
            mLocSideBarAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showProgress(boolean isVisibleOrGone) {
        // The info panel and the progress panel are shown alternately. True shows the progress
        // panel and hides the info panel.
        if (isVisibleOrGone) {
            locationShow.setVisibility(View.GONE);
            locShowTypeProbar.setVisibility(View.VISIBLE);
        } else {
            locationShow.setVisibility(View.VISIBLE);
            locShowTypeProbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLocShowTypeAddress(String address) {
        locShowTypeAddress.setText(address);
    }

    @Override
    public void locationShow() {
        locationShow.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateLocShowTypeNAI(int types, String loctype) {
        if (types == 1) {
            // mWearer can be null here, in which case an empty name is shown.
            locShowTypeNameTime.setText(mWearer != null ? mWearer.getWearerName() : "");
            locShowTypeAddress.setText(getString(R.string.location_addresshint));
            locShowTypeImg.setImageResource(R.drawable.v5_loc_default);
        } else if (types == 2) {
            locShowTypeNameTime.setText(getString(R.string.message_my_my));
            locShowTypeAddress.setText(getString(R.string.location_addresshint));
            locShowTypeImg.setImageResource(R.drawable.v5_loc_default);
        } else if (types == 3) {
            locShowTypeImg.setImageResource(R.drawable.loctype_agqs);
            locShowTypeNameTime.setText(getString(R.string.message_my_my) + "  " + loctype);
            locShowTypeAddress.setText(LocationMobileAMapUtil.getAddress());
        }
    }

    @Override
    public void updateLocShowTypeImg(int gstype, int subType) {
        if (gstype == 0) {
            locShowTypeImg.setImageResource(R.drawable.loctype_gps);
        } else if (gstype == 1) {
            locShowTypeImg.setImageResource(R.drawable.loctype_agqs);
        } else if (gstype == 2 && subType == 0) {
            locShowTypeImg.setImageResource(R.drawable.loctype_wifi);
        } else if (gstype == 2 && subType == 1) {
            locShowTypeImg.setImageResource(R.drawable.loctype_wifi_correction);
        } else {
            locShowTypeImg.setImageResource(R.drawable.loctype_agqs);
        }
    }

    @Override
    public void updateLocShowTypeNameTime(boolean flag, String ntstr) {
        if (flag) {
            locShowTypeNameTime.setTextColor(getResources().getColor(com.teldalia.kt.R.color.abardeen_yellow));
            locShowTypeNameTime.setText(mWearer.getWearerName() + getString(R.string.not_online2));
        } else {
            locShowTypeNameTime.setText(mWearer.getWearerName() + "   " + ntstr);
        }
    }

    @Override
    public void updateLocShowTypeNameTC() {
        locShowTypeNameTime.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));
    }

    @Override
    public void updateLocShowTypeAddress(boolean isReach, String address, int types) {
        if (types == 1) {
            if (isReach) {
                locShowTypeAddress.setText(LocationMobileAMapUtil.getAddress());
            } else {
                locShowTypeAddress.setText(address);
            }
            // If the field is still blank after trimming (for example a null or whitespace
            // address), the presenter is asked to locate the phone again.
            if (locShowTypeAddress.getText().toString().trim() == null || locShowTypeAddress.getText().toString().trim().length() == 0) {
                locationAMapPresenter.locateCurrent();
            }
        } else if (types == 2) {
            locShowTypeAddress.setText(address);
        }
    }

    @Override
    public void updatelocShowTypeINA(Date time, String address, String type) {
        locShowTypeImg.setImageResource(R.drawable.loctype_agqs);
        locShowTypeNameTime.setText(getString(R.string.message_my_my) + "  " + type);
        locShowTypeAddress.setText(address);
    }

    @Override
    public void changeLocationType(boolean isComparser, int locType, int subType) {
        if (isComparser) {
            if (locType == 0) {
                locShowTypeImg.setImageResource(R.drawable.loctype_gps);
            } else if (locType == 1) {
                locShowTypeImg.setImageResource(R.drawable.loctype_agqs);
            } else if (locType == 2) {
                locShowTypeImg.setImageResource(R.drawable.loctype_wifi);
            } else {
                locShowTypeImg.setImageResource(R.drawable.loctype_agqs);
            }
        } else {
            if (locType == 0) {
                locShowTypeImg.setImageResource(R.drawable.loctype_gps);
            } else if (locType == 1) {
                locShowTypeImg.setImageResource(R.drawable.loctype_agqs);
            } else if (locType == 2 && subType == 0) {
                locShowTypeImg.setImageResource(R.drawable.loctype_wifi);
            } else if (locType == 2 && subType == 1) {
                locShowTypeImg.setImageResource(R.drawable.loctype_wifi_correction);
            } else {
                locShowTypeImg.setImageResource(R.drawable.loctype_agqs);
            }
        }
    }

    @Override
    public void updateLocShowTypeAN(String address, String loctype) {
        locShowTypeAddress.setText(address);
        locShowTypeNameTime.setText(loctype);
    }

    @Override
    public void updateLocShowProgressBar(int progress) {
        mlocShowProgressBar.setProgress(progress);
    }

    @Override
    public void showUpdateMsgToast(String string, int type) {
        if (type == 1) {
            if (ActivityTaskUtil.isTopActivity(this, getClass().getName())) {
                Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
            }
        } else if (type == 2) {
            if (ActivityTaskUtil.isTopActivity(this, getClass().getName())) {
                Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
            }
        } else if (type == 3) {
            Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void updateTvNameTime(String naet) {
        mTvNameTime.setText(naet);
    }

    @Override
    public void updateRoundMenuView(int locType) {
        mRoundMenuView.setLocType(locType);
    }

    @Override
    public void openRoundMenu() {
        handler.sendEmptyMessage(3);
    }

    @Override
    public boolean isRoundMenuViewOpen() {
        // Reports the round menu's own shown state, which is the same check message 3 uses to
        // decide whether to expand or collapse.
        return mRoundMenuView.isShow();
    }

    @Override
    public void resetLocShowTypeProbar() {
        locShowTypeProbar.setVisibility(View.GONE);
    }

    @Override
    public void updateLocationCamera() {
        mLocationCamera.setVisibility(View.VISIBLE);
    }

    @Override
    public void changeLocationType(int btnType) {
        switch (btnType) {
            case 0:
                handler.sendEmptyMessage(0);
                break;
            case 1:
                handler.sendEmptyMessage(1);
                break;
            case 2:
                handler.sendEmptyMessage(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void intentActivity() {
        handler.sendEmptyMessage(4);
    }

    @Override
    public void updateUi(int index, int btnType) {
        switch (btnType) {
            case 0:
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationAMapPresenter.getChildCenter(),
                        locationAMapPresenter.getChildZoom()));
                break;
            case 1:
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationAMapPresenter.getMobileCenter(),
                        locationAMapPresenter.getMobileZoom()));
                break;
            case 2:
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationAMapPresenter.getAllCenter(),
                        locationAMapPresenter.getAllZoom()));
                mRoundMenuView.setLocType(locationAMapPresenter.getTrackerLeastDataList().get(index).loc.locType);
                break;
            default:
                break;
        }
    }

    @Override
    public void setLocType(int locType) {
        mRoundMenuView.setLocType(locType);
    }

    @Override
    public void notifyHandler(int what) {
        handler.sendEmptyMessage(what);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.position_title_back) {
            toBack();
        } else if (view.getId() == R.id.position_title_menu) {// 点击“更多”切换到设置界面(GetMoreActivity3)，并清除其上的activity
            Intent intent = new Intent(this, GetMoreActivity3.class);
            // CLEAR_TOP brings an existing instance of the settings activity to the front and
            // removes the activities above it, instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (view.getId() == R.id.location_update_rl) {
            if (!SocketUtils.hasNetwork(this)) {
                Toast.makeText(this, getString(com.teldalia.kt.R.string.err_network), Toast.LENGTH_SHORT).show();
            } else {
                // The pending-query flag is set before refreshLocation is called. This only
                // happens when a network is available; otherwise the user gets an error toast and
                // nothing is requested.
                locationAMapPresenter.setHasPendingQuery(true);
                locationAMapPresenter.refreshLocation();
            }
        } else if (view.getId() == R.id.child_ll) {
            // For each mode button, the presenter stores the type first and then applies it. The
            // presenter reports back through changeLocationType(int) and updateUi.
            locationAMapPresenter.setLocationType(0);
            locationAMapPresenter.selectLocationType(0);
        } else if (view.getId() == R.id.person_ll) {
            locationAMapPresenter.setLocationType(1);
            locationAMapPresenter.selectLocationType(1);
        } else if (view.getId() == R.id.child_and_person_rl) {
            locationAMapPresenter.setLocationType(2);
            locationAMapPresenter.selectLocationType(2);
        } else if (view.getId() == R.id.loc_loctype_dele) {
            locationShow.setVisibility(android.view.View.GONE);
        } else if (view.getId() == R.id.loc_loctype_img) {
            Intent i = new Intent(this, WebActivity.class);
            i.putExtra("title", getString(R.string.location_type_info));
            // Picks one of two help pages, depending on whether the locale string contains "es".
            if (Utils.getLocale(getApplicationContext()).indexOf("es") != -1) {
                i.putExtra("url", "http://news.example/position_en.html");
            } else {
                i.putExtra("url", "http://news.example/position.html");
            }
            startActivity(i);
        } else if (view.getId() == R.id.btn_location_camera) {
            // The checks run in this order: trackers that support looking-for open the
            // navigation-type dialog, then photo location enabled in the presenter opens the
            // popup, and otherwise PhotoLocActivity opens. That last branch needs mWearer to be
            // non-null.
            if (mWearer != null && FunUtils.isTrackerSupportLookingFor(mWearer.imei)) {
                new NaviTypeDialog(this, this).show();
            } else if (locationAMapPresenter.isPhotoLocEnabled()) {
                showCameraLocTypePopWindow(view);
            } else {
                Intent intent = new Intent(this, PhotoLocActivity.class);
                intent.putExtra("imei", mWearer.imei);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.camera_loc_photo) {
            // The unread-photo area opens the photo browser for the current wearer's imei.
            Intent intent = new Intent(this, PhotoLocBrowserActivity.class);
            intent.putExtra("imei", mWearer.imei);
            startActivity(intent);
        }
    }

    /**
     * 照相定位类型选择弹窗
     *
     * @param view
     */
    private void showCameraLocTypePopWindow(View view) {
        locationAMapPresenter.showCameraLocPopup(view);
    }

    /**
     * 获取地图和按钮控件并初始化
     */
    @SuppressLint("InflateParams")
    private void findView() {
        mBtnBack = (RelativeLayout) findViewById(R.id.position_title_back);
        mBtnSet = (RelativeLayout) findViewById(R.id.position_title_menu);
        mTvNameTime = (TextView) findViewById(R.id.position_title_text);
        mMapView = (MapView) findViewById(R.id.location_mapview);
        mBtnUpdate = (RelativeLayout) findViewById(R.id.location_update_rl);
        person_ll_img = (ImageView) findViewById(R.id.person_ll_img);
        child_ll_img = (ImageView) findViewById(R.id.child_ll_img);
        child_and_person_img = (ImageView) findViewById(R.id.child_and_person_img);
        mLocationChild = (RelativeLayout) findViewById(R.id.child_ll);
        child_ll_img.setBackgroundResource(R.drawable.v5_loc_child);
        mLocationPerson = (RelativeLayout) findViewById(R.id.person_ll);
        mLocationAll = (RelativeLayout) findViewById(R.id.child_and_person_rl);
        mLocationCamera = (RelativeLayout) findViewById(R.id.btn_location_camera);
        camera_navi = (ImageView) findViewById(R.id.camera_navi);
        // The camera button shows a navigation icon when the tracker supports looking-for, and a
        // camera icon otherwise.
        if (mWearer != null && FunUtils.isTrackerSupportLookingFor(mWearer.imei)) {
            camera_navi.setImageResource(R.drawable.navi);
        } else {
            camera_navi.setImageResource(R.drawable.ic_loc_camera);
        }
        mRoundMenuViewRl = (RelativeLayout) findViewById(R.id.rsv_test_rl);
        mRoundMenuView = (ComposerLayout) findViewById(R.id.rsv_test);

        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // Sets up the round menu with its four button drawables, the screen size, and the
        // presenter's current location type as its starting type.
        mRoundMenuView.initData(
                new int[]{R.drawable.btn_loc_monitor, R.drawable.btn_loc_tellphone,
                        R.drawable.btn_loc_voicechat, R.drawable.btn_loc_reviseposition},
                8, width / 4, 200, width, height, locationAMapPresenter.getCurrentLocType());

        locationShow = (RelativeLayout) findViewById(R.id.location_loctype);
        locationShow.setVisibility(View.GONE);
        locShowTypeImg = (ImageView) findViewById(R.id.loc_loctype_img);
        locShowTypeNameTime = (TextView) findViewById(R.id.loc_loctype_name);
        locShowTypeAddress = (EditText) findViewById(R.id.loc_loctype_address);
        locShowTypeDeleted = (ImageView) findViewById(R.id.loc_loctype_dele);

        locShowTypeProbar = (RelativeLayout) findViewById(R.id.location_loctype_progress);
        mlocShowProgressBar = (ProgressBar) findViewById(R.id.pb_progressbar);

        locCameraUnreadll = (LinearLayout) findViewById(R.id.camera_loc_photo);
        locCameraUnread = (ImageView) findViewById(R.id.iv_loc_camera_unread);
        locCameraImg = (ImageView) findViewById(R.id.iv_loc_camera_photo);

        // Photo-location support is checked first and shows the button with an unread badge when
        // the database has unread type-6 entries for this user and imei. Looking-for support shows
        // the button but hides the badge area. Otherwise, or when mWearer is null, both are
        // hidden.
        if (mWearer != null && FunUtils.isTrackerSupportPhotoLoc(mWearer.imei)) {
            mLocationCamera.setVisibility(View.VISIBLE);
            if (LoveAroundDataBase.getInstance(this).countUnreadType6(mUser, mWearer.imei) > 0) {
                locCameraUnread.setVisibility(View.VISIBLE);
            } else {
                locCameraUnread.setVisibility(View.GONE);
            }
        } else if (mWearer != null && FunUtils.isTrackerSupportLookingFor(mWearer.imei)) {
            mLocationCamera.setVisibility(View.VISIBLE);
            locCameraUnreadll.setVisibility(View.GONE);
        } else {
            mLocationCamera.setVisibility(View.GONE);
            locCameraUnreadll.setVisibility(View.GONE);
        }

        // The wearer sidebar is built only when Utils.IS_SDK is true. Otherwise mListViewSidebar
        // and mLocSideBarAdapter stay null.
        if (Utils.IS_SDK) {
            LinearLayout viewSidebar = (LinearLayout) findViewById(R.id.view_sidebar_map);
            viewSidebar.setVisibility(View.VISIBLE);
            final SideBar mViewSidebar = (SideBar) findViewById(R.id.side_bar);
            mViewSidebar.isShown();
            mListViewSidebar = (ListView) findViewById(R.id.showchilds_list);
            mLocSideBarAdapter = new LocSideBarAdapter(this);
            // The footer row collapses the sidebar and opens the add-by-scan screen.
            View mBottom = LayoutInflater.from(this).inflate(R.layout.layout_sidebar_bottom, null);
            mBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewSidebar.snapToState(0);
                    Intent intent = new Intent(LocationAMapActivity.this, ScanCodeAddActivity.class);
                    startActivity(intent);
                }
            });
            mListViewSidebar.addFooterView(mBottom);
            mListViewSidebar.setAdapter(mLocSideBarAdapter);
            mLocSideBarAdapter.setWearers(mWearers);
            mLocSideBarAdapter.setSelected(0);
            // Switching wearers follows a fixed order: close the menu, clear the old markers,
            // select and collapse, set the SDK's current wearer, refresh the local fields with
            // initData, then let the presenter react, reload and redraw in the current mode.
            mListViewSidebar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    closedRoundMenu();
                    locationAMapPresenter.clearMarkers();
                    mLocSideBarAdapter.setSelected(position);
                    mViewSidebar.snapToState(0);
                    // The row position is used directly as an index into the SDK's wearer list.
                    LoveSdk.getLoveSdk().currentWearer = LoveSdk.getLoveSdk().getWearers().get(position);
                    initData();
                    locationAMapPresenter.onWearerChanged();
                    locationAMapPresenter.refreshLocationInfo();
                    locationAMapPresenter.selectLocationType(locationAMapPresenter.getLocationType());
                }
            });
        }
    }

    /**
     * 设置各控件的点击监听
     */
    private void setOnClickListener() {
        mBtnBack.setOnClickListener(this);
        mBtnSet.setOnClickListener(this);
        mBtnUpdate.setOnClickListener(this);
        mLocationChild.setOnClickListener(this);
        mLocationPerson.setOnClickListener(this);
        mLocationAll.setOnClickListener(this);
        locShowTypeDeleted.setOnClickListener(this);
        locShowTypeImg.setOnClickListener(this);
        locationShow.setOnClickListener(this);
        mLocationCamera.setOnClickListener(this);
        locCameraUnreadll.setOnClickListener(this);
    }

    /**
     * 标志点的点击监听，可根据不同的标志添加不同的触发事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        switch (locationAMapPresenter.getLocationType()) {
            case 0:
                //手表模式
                locationAMapPresenter.setSelectedImei(marker);
                break;
            case 2:
                //全部模式
                int markerIndex = locationAMapPresenter.indexOfMarker(marker);
                if (markerIndex != -1) {
                    updateUi(markerIndex, locationAMapPresenter.getLocationType());
                    locationAMapPresenter.setSelectedMarker(2, markerIndex);
                    // Sets the round menu's type to 1 before the menu is toggled open.
                    mRoundMenuView.setLocType(1);
                    locationAMapPresenter.updateLocationView(false, marker, markerIndex);
                    openRoundMenu();
                    locationAMapPresenter.setSelectedIndex(markerIndex);
                } else {
                    locationAMapPresenter.updateLocationView(false, marker, markerIndex);
                    locationAMapPresenter.setSelectedMarker(1, 0);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        locationAMapPresenter.onCameraMoved(latLng);
    }

    /**
     * 关闭浮动按钮
     */
    private void closedRoundMenu() {
        if (mRoundMenuView.isShow()) {
            mRoundMenuView.collapse();
            handler.postDelayed(new Runnable() {
                public void run() {
                    mRoundMenuViewRl.setVisibility(android.view.View.GONE);
                }
            }, 250);
        }
    }

    /**
     * 浮动按钮监听器
     */
    public void setListener() {
        View.OnClickListener listener = new View.OnClickListener() {

            @SuppressLint("ShowToast")
            @Override
            public void onClick(View view) {
                String phone;
                switch (view.getId()) {
                    // In all mode with at least one tracker, the selected tracker's imei and phone
                    // are passed to MonitorActivity. Otherwise it starts with no extras.
                    case 100:
                        mIntent = new Intent(LocationAMapActivity.this, MonitorActivity.class);
                        if (locationAMapPresenter.getLocationType() == 2 && locationAMapPresenter.getTrackerLeastDataList().size() > 0) {
                            mIntent.putExtra("imei", locationAMapPresenter.getTrackerLeastDataList().get(locationAMapPresenter.getSelectedIndex()).imei);
                            mIntent.putExtra("phone", locationAMapPresenter.getSelectedPhone());
                        }
                        startActivity(mIntent);
                        break;
                    case 101:
                        // The number comes from the presenter's selection in all mode, or from the
                        // current wearer, which also becomes the selected imei. A null or empty
                        // number opens the edit-phone dialog instead of calling, and doOk then
                        // saves the entered number.
                        if (locationAMapPresenter.getLocationType() == 2 && locationAMapPresenter.getTrackerLeastDataList().size() > 0) {
                            phone = locationAMapPresenter.getSelectedPhone();
                            locationAMapPresenter.refreshSelectedImei();
                        } else {
                            locationAMapPresenter.setSelectedImei(mWearer.imei);
                            phone = mWearer.mobile;
                        }
                        if (phone != null && !"".equals(phone)) {
                            ViewUtils.call(LocationAMapActivity.this, phone);
                        } else {
                            mEditPhoneDialog = new MyDialog(LocationAMapActivity.this).createDialog(getString(R.string.tell_phone_hint));
                            mEditPhoneDialog.setMyDialogListener(LocationAMapActivity.this);
                            mEditPhoneDialog.show();
                        }
                        break;
                    case 102:
                        // Support is checked against mWearer even in all mode. The early return
                        // also skips the menu toggle at the end, so the menu stays open.
                        if (!FunUtils.isTrackerSupportVoiceMsg(mWearer.imei)) {
                            Toast.makeText(LocationAMapActivity.this, getString(com.teldalia.kt.R.string.string_func_not_support), Toast.LENGTH_LONG).show();
                            return;
                        }
                        mIntent = new Intent(LocationAMapActivity.this, VoiceChatActivity.class);
                        if (locationAMapPresenter.getLocationType() == 2 && locationAMapPresenter.getTrackerLeastDataList().size() > 0) {
                            mIntent.putExtra("imei", locationAMapPresenter.getTrackerLeastDataList().get(locationAMapPresenter.getSelectedIndex()).imei);
                        }
                        startActivity(mIntent);
                        break;
                    case 103:
                        // Requires both position-to support and wifi-correction support; either
                        // failing returns without toggling the menu. The tracker's coordinates and
                        // the current zoom are sent, and the result comes back through
                        // onActivityResult.
                        if (!FunUtils.isTrackerSupportPositionTo(mWearer.imei)) {
                            Toast.makeText(LocationAMapActivity.this, getString(com.teldalia.kt.R.string.string_func_not_support), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (mWearer != null && !FunUtils.isSupportWIFICorrection(mWearer.imei)) {
                            return;
                        }
                        if (locationAMapPresenter.getLocationType() == 2 && locationAMapPresenter.getTrackerLeastDataList().size() > 0) {
                            mIntent = new Intent(LocationAMapActivity.this, AmendAMapActivity.class);
                            mIntent.putExtra("mLat", locationAMapPresenter.getTrackerLeastDataList().get(locationAMapPresenter.getSelectedIndex()).loc.getLat());
                            mIntent.putExtra("mLng", locationAMapPresenter.getTrackerLeastDataList().get(locationAMapPresenter.getSelectedIndex()).loc.getLon());
                            mIntent.putExtra("zoom", aMap.getCameraPosition().zoom);
                            startActivityForResult(mIntent, AMEND_AMAP_LOCATION);
                        } else {
                            mIntent = new Intent(LocationAMapActivity.this, AmendAMapActivity.class);
                            mIntent.putExtra("mLat", locationAMapPresenter.getTrackerLatLng().latitude);
                            mIntent.putExtra("mLng", locationAMapPresenter.getTrackerLatLng().longitude);
                            mIntent.putExtra("zoom", aMap.getCameraPosition().zoom);
                            startActivityForResult(mIntent, AMEND_AMAP_LOCATION);
                        }
                        break;
                }
                // Reached after any handled button except the early returns, and toggles the menu
                // through message 3.
                openRoundMenu();
            }
        };

        mRoundMenuView.setButtonsOnClickListener(listener);

        // Tapping the layout behind the menu also toggles it.
        mRoundMenuViewRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openRoundMenu();
            }
        });
    }

    @Override
    public void doOk() {
        if (mEditPhoneDialog.getEditText() != null && mEditPhoneDialog.getEditText().length() > 0) {
            if (!RegExp.StringEditRegExp(mEditPhoneDialog.getEditText())) {
                Toast.makeText(this, getString(com.teldalia.kt.R.string.position_editname_hint), Toast.LENGTH_SHORT).show();
            } else {
                if (mEditPhoneDialog != null && mEditPhoneDialog.isShowing()) {
                    mEditPhoneDialog.dismiss();
                }
                if (locationAMapPresenter.getSelectedImei() != null) {
                    locationAMapPresenter.updateWearerInfo(mEditPhoneDialog);
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.amend_phonenum_hint), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void doCancel() {
        if (mEditPhoneDialog != null && mEditPhoneDialog.isShowing()) {
            mEditPhoneDialog.dismiss();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Each finished camera move, whether from a gesture or code, is saved by the presenter.
        // This pairs with markCameraChanged in onTouch.
        locationAMapPresenter.saveCameraState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == AMEND_AMAP_LOCATION) {
            locationAMapPresenter.onMarkerClick(data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        //resume 之后 register 下
        locationAMapPresenter.onResume();
        MobclickAgent.onPageStart("L");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A Throwable thrown by the MapView's pause is caught, so the analytics calls after it
        // still run.
        try {
            mMapView.onPause();
        } catch (Throwable e) {
            e.getCause();
        }

        MobclickAgent.onPageEnd("L");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The MapView is destroyed and the presenter shut down before both references are set to
        // null, and the activity leaves the shared list.
        super.onDestroy();
        mMapView.onDestroy();
        mMapView = null;
        locationAMapPresenter.onDestroy();
        locationAMapPresenter = null;
        AppUtils.activityS.remove(this);
    }

    /**
     * 返回主界面  点击回退按钮
     */
    private void toBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
            toBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        locationAMapPresenter.markCameraChanged();
    }

    /**
     * Handler:切换定位类型界面、开关浮动菜单及跳转Activity
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Tracker mode shows the camera button only when the wearer supports photo
                // location or looking-for, keeps the refresh button, and highlights the tracker
                // icon.
                case 0:
                    if (mWearer != null && (FunUtils.isTrackerSupportPhotoLoc(mWearer.imei) || FunUtils.isTrackerSupportLookingFor(mWearer.imei))) {
                        mLocationCamera.setVisibility(View.VISIBLE);
                    }
                    mBtnUpdate.setVisibility(View.VISIBLE);
                    child_ll_img.setBackgroundResource(R.drawable.v5_loc_child);
                    person_ll_img.setBackgroundResource(R.drawable.v5_loc_mobile_back);
                    child_and_person_img.setBackgroundResource(R.drawable.v5_loc_family_back);
                    break;
                // Phone mode hides the camera button and highlights the phone icon.
                case 1:
                    mLocationCamera.setVisibility(View.GONE);
                    mBtnUpdate.setVisibility(View.VISIBLE);
                    child_ll_img.setBackgroundResource(R.drawable.v5_loc_child_back);
                    person_ll_img.setBackgroundResource(R.drawable.v5_loc_mobile);
                    child_and_person_img.setBackgroundResource(R.drawable.v5_loc_family_back);
                    break;
                // All mode hides the camera button, the progress panel, the info panel and the
                // refresh button, and highlights the family icon.
                case 2:
                    mLocationCamera.setVisibility(View.GONE);
                    locShowTypeProbar.setVisibility(View.GONE);
                    locationShow.setVisibility(View.GONE);
                    mBtnUpdate.setVisibility(View.GONE);
                    child_ll_img.setBackgroundResource(R.drawable.v5_loc_child_back);
                    person_ll_img.setBackgroundResource(R.drawable.v5_loc_mobile_back);
                    child_and_person_img.setBackgroundResource(R.drawable.v5_loc_family);
                    break;
                case 3:
                    // Expands when hidden. When shown, it collapses and hides the backing layout
                    // after 250 ms. Either way the menu listeners are then reinstalled.
                    if (!mRoundMenuView.isShow()) {
                        mRoundMenuViewRl.setVisibility(View.VISIBLE);
                        mRoundMenuView.expand();
                    } else {
                        mRoundMenuView.collapse();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                mRoundMenuViewRl.setVisibility(android.view.View.GONE);
                            }
                        }, 250);
                    }
                    setListener();
                    break;
                case 4:
                    Intent i = new Intent(LocationAMapActivity.this, ActivityLocPhotoExplaination.class);
                    startActivity(i);
                    break;
            }
        }
    };
}
