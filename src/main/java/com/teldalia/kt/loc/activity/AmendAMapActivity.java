/*
 * Lets the user pick a corrected position for the current wearer on an AMap map and submit it
 * together with the wearer's latest Wi-Fi list. The start point comes from the intent extras mLat,
 * mLng and zoom. updataLocation moves the camera there and pins a marker to a fixed screen point
 * just above centre, and getLoc and the save action both read that marker's position. Each time
 * the camera settles, a background thread posts to mHandler, which runs getLoc on the main thread
 * to reverse-geocode into the address field. Save sends the marker position through SocketManager
 * and waits for the wifilocationset broadcast, which returns address, lat, lon and zoom to the
 * caller as RESULT_OK.
 */
package com.teldalia.kt.loc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WiFiData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.loc.longsocket.protocol.TrackerWifiGetRes;
import com.teldalia.kt.loc.widget.SearchDialog;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.utils.LocationMobileAMapUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德地图的修改纠偏
 */
public class AmendAMapActivity extends com.teldalia.kt.loc.common.BaseActivity implements View.OnClickListener,
        AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMapTouchListener,
        GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Zoom used when moving the camera and returned to the caller. It starts at 18, is replaced by
     * the zoom extra, then by each settled camera's zoom in onCameraChangeFinish, and is reset to
     * 18 when a search result is picked.
     */
    float current_map_zoom = 18.0f;
    public static final double DALIAN_LAT = 38.861624;// 大连的经纬度
    public static final double DALIAN_LON = 121.523804;
    private MapView mMapView;// 高德地图 View
    private AMap aMap;

    private Wearer mWearer;

    /**
     * Camera animation time in milliseconds, passed to animateCamera in updataLocation.
     */
    private int map_move_camera_duration = 444;

    /**
     * Overwritten by the formatted address of each successful reverse-geocode; the save result
     * returns the text field, not this value.
     */
    private String addressName = "示例省示例市示例区示例路1号";
    /**
     * Start coordinates from the intent extras. If both are 0, no position was given and
     * updataLocation falls back to LocationMobileAMapUtil.getLatLng(); getLoc and onMapClick also
     * use them.
     */
    private double mLat, mLng;
    // 上次逆地理编码查询的经纬度
    double lat;
    double lng;
    /**
     * Replaced on every save with the wifis of the wearer's entry in leastTrackerDataMap; the save
     * is refused when that list is null or empty.
     */
    private List<WiFiData> mWifiList = new ArrayList<WiFiData>();
    /**
     * True until the map is touched or a search result is chosen; while true, getLoc queries the
     * intent coordinates instead of the marker.
     */
    private boolean isFirst = true;
    /**
     * Ensures only the first map click re-centres on the intent coordinates.
     */
    private boolean isFirstLoc = true;
    private EditText tVAddress;
    private GeocodeSearch geocoderSearch;
    /**
     * Screen size in pixels, read once in findView and used to pin the marker near the screen
     * centre.
     */
    private int width, height;
    private LatLng mLocationLatLng;
    /**
     * The one marker on the map; updataLocation removes the old one before creating a new one.
     */
    private Marker mMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amend_location);
        findView();

        // The MapView must get onCreate before initData calls getMap on it; findView runs first so
        // mMapView and tVAddress exist.
        mMapView.onCreate(savedInstanceState);
        initData();
        // Registered here and unregistered in onDestroy, so the save reply is heard for the
        // activity's whole life.
        initReceiver();
        // Kept in AppUtils.activityS until onDestroy removes it.
        AppUtils.activityS.add(this);
    }

    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teldalia.kt.wifilocationset");
        registerReceiver(receiver, intentFilter);
    }

    private void initData() {
        // getMap and setUpMap run only once, guarded by aMap being null.
        if (aMap == null) {
            aMap = mMapView.getMap();
            setUpMap();
        }
        new LocationMobileAMapUtil(this);
        Bundle bundle = this.getIntent().getExtras();
        // Missing extras leave mLat and mLng at 0 and the zoom at 18, which sends updataLocation
        // to its fallback position.
        if (bundle != null) {
            if (bundle.containsKey("mLat")) {
                mLat = bundle.getDouble("mLat");
            }
            if (bundle.containsKey("mLng")) {
                mLng = bundle.getDouble("mLng");
            }
            if (bundle.containsKey("zoom")) {
                current_map_zoom = bundle.getFloat("zoom");
            }
        }
        mWearer = LoveSdk.getLoveSdk().getCurrentWearer();
        //更新地址信息和图标位置
        updataLocation(mLat, mLng);
    }

    private void findView() {
        this.<TextView>findViewById(com.teldalia.kt.R.id.ivTitleName).setText(getResources().getString(R.string.amendwifi_title));
        ImageView ivBack = this.<ImageView>findViewById(com.teldalia.kt.R.id.ivTitleBtnLeftButton);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        TextView tX = this.<TextView>findViewById(com.teldalia.kt.R.id.ivTitleBtnRightText);
        tX.setVisibility(View.VISIBLE);
        tX.setText(getString(com.teldalia.kt.R.string.setting_save));
        tX.setOnClickListener(this);
        mMapView = (MapView) findViewById(R.id.amend_mapview);
        WindowManager wm = this.getWindowManager();

        width = wm.getDefaultDisplay().getWidth();

        height = wm.getDefaultDisplay().getHeight();
        //获取和新设置地址
        RelativeLayout loc_rlayout = this.<RelativeLayout>findViewById(R.id.amend_loc_position);
        loc_rlayout.setOnClickListener(this);
        ImageView loc_img = this.<ImageView>findViewById(R.id.loc_posi_img);
        loc_img.setImageResource(R.drawable.default_generalsearch_sugg_searchicon_normal);
        tVAddress = this.<EditText>findViewById(R.id.loc_posi_address);
        // Clicks on the address field and on the search icon both open the search dialog in
        // onClick.
        tVAddress.setEnabled(true);
        tVAddress.setOnClickListener(this);
        ((ImageView) this.findViewById(R.id.loc_posi_img)).setOnClickListener(this);
    }

    private void setUpMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // Initial zoom before the extras apply; updataLocation then animates to current_map_zoom.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        //监听地图改变
        aMap.setOnCameraChangeListener(this);
        //地图点击
        aMap.setOnMapClickListener(this);
        //地图触摸
        aMap.setOnMapTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            if (!SocketUtils.hasNetwork(AmendAMapActivity.this)) {
                Toast.makeText(AmendAMapActivity.this, getString(com.teldalia.kt.R.string.err_network), Toast.LENGTH_SHORT).show();
            } else {
                // A fresh list is built for each save and stays empty unless a wearer is set and
                // leastTrackerDataMap holds an entry for its imei.
                mWifiList = new ArrayList<>();
                //保存
                mWifiList.clear();
                if (mWearer != null && LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei) != null) {
                    mWifiList = LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei).wifis;
                }
                if (mWifiList != null && mWifiList.size() > 0) {
                    // Both coordinates must be non-zero; if either is 0, the tap does nothing and
                    // shows no message.
                    if (mMarker.getPosition().latitude != 0 && mMarker.getPosition().longitude != 0) {
                        showProgressDlg(getString(R.string.insure_hint_joining));
                        // The reply comes as the "com.teldalia.kt.wifilocationset" broadcast, which
                        // closes the progress dialog.
                        SocketManager.addTrackerWifiLocPkg(mWearer.imei, mMarker.getPosition().latitude, mMarker.getPosition().longitude, mWifiList);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.amendwifi_hint), Toast.LENGTH_SHORT).show();
                }
            }

        } else if (v.getId() == R.id.loc_posi_address || v.getId() == R.id.loc_posi_img) {
            SearchDialog mySearchDialog = new SearchDialog(this);
            // cityCode is empty until the first successful reverse-geocode sets it.
            mySearchDialog.configure(cityCode, new SearchDialog.SearchListener() {

                @Override
                public void refreshSearchUI(LatLonPoint llp, String address) {
                    // A picked result resets zoom to 18, moves the camera and marker there, writes
                    // the address, clears isFirst and reverse-geocodes the marker through getLoc.
                    current_map_zoom = 18;
                    //更新地址信息和图标位置
                    updataLocation(llp.getLatitude(), llp.getLongitude());
                    tVAddress.setText(address);
                    tVAddress.setSelection(tVAddress.getText().toString().trim().length());
                    isFirst = false;
                    getLoc();
                }
            });
            mySearchDialog.show();
        }


    }

    private void toBack() {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            // Back finishes without setResult, so the caller gets no result data, and false keeps
            // the key from the superclass.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在Resume中执行 地图的onResume()
        mMapView.onResume();
        MobclickAgent.onPageStart("LU");
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any Throwable from the map's onPause is swallowed so the analytics calls below still
        // run.
        try {
            mMapView.onPause();
        } catch (Throwable t) {
            // 忽略地图暂停时的异常
        }
        MobclickAgent.onPageEnd("LU");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在Destroy中 销毁地图的 onDestroy
        mMapView.onDestroy();
        //广播注销掉
        unregisterReceiver(receiver);
        AppUtils.activityS.remove(this);
    }

    private void updataLocation(double mLat, double mLng) {
        // Only the exact pair (0, 0) triggers the fallback; a zero latitude with a non-zero
        // longitude is used as given.
        if (mLat == 0 && mLng == 0) {
            mLocationLatLng = LocationMobileAMapUtil.getLatLng();
        } else {
            mLocationLatLng = new LatLng(mLat, mLng);

        }

        // The camera target is read before the animation starts, so the new marker is created at
        // the previous centre and then moved onto the fixed screen point.
        LatLng ll = aMap.getCameraPosition().target;
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLocationLatLng, current_map_zoom), map_move_camera_duration, null);
        // 创建一个Marker覆盖物并将其添加到地图上指定的位置
        //  如果本身有一个清除一个覆盖物
        if (mMarker != null) {
            mMarker.remove();
        }
        mMarker = addMarker(ll);
        // Pins the marker 15 pixels above the screen centre; on a 1080 by 1920 display that is
        // pixel (540, 945).
        mMarker.setPositionByPixels(width / 2, height / 2 - 15);
    }

    /**
     * 添加标记
     */
    private Marker addMarker(LatLng ll) {
        // 经纬度都为0时不添加marker
        if (ll.latitude != 0 || ll.longitude != 0) {
            // Nothing is added when ll is (0, 0).
            mMarker = aMap.addMarker(new MarkerOptions()
                    .position(ll)
                    .draggable(true)
                    .icon(BitmapDescriptorFactory
                            .fromResource(com.teldalia.kt.R.drawable.dingwei)));// 设置覆盖物的图标

        }
        // In that case the current mMarker field is returned unchanged.
        return mMarker;
    }


    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only result code 1000 is handled; other codes leave the address field and cityCode as
        // they were.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                addressName = result.getRegeocodeAddress().getFormatAddress();
                tVAddress.setText(addressName);
                tVAddress.setSelection(tVAddress.getText().toString().trim().length());
                // The search dialog is configured with this city code the next time it opens.
                cityCode = result.getRegeocodeAddress().getCityCode();
            }
        }
    }

    /**
     * 地理编码回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult addr, int rCode) {

    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.wifilocationset")) {
                // The progress dialog from the save is closed first, whatever the status.
                dismissProgressDlg();
                String status = intent.getStringExtra("status");
                // Status "0" means success; any other status shows the msg extra and keeps the
                // activity open for another try.
                if ("0".equals(status)) {
                    Toast.makeText(AmendAMapActivity.this, getString(R.string.amend_loc_success), Toast.LENGTH_LONG).show();
                    Intent intent1 = new Intent();
                    intent1.putExtra("address", tVAddress.getText().toString().trim());
                    intent1.putExtra("lat", mMarker.getPosition().latitude);
                    intent1.putExtra("lon", mMarker.getPosition().longitude);
                    intent1.putExtra("zoom", current_map_zoom);
                    // -1 is RESULT_OK; the caller gets the address text, the marker's latitude and
                    // longitude and the zoom.
                    AmendAMapActivity.this.setResult(-1, intent1);
                    toBack();
                } else {

                    String msg = intent.getStringExtra("msg");
                    Toast.makeText(AmendAMapActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            } else if (action.equals("com.teldalia.kt.trackerwifiget")) {
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                    String result = intent.getStringExtra("msg");
                    Gson mGson = new Gson();
                    try {
                        TrackerWifiGetRes rs = mGson.fromJson(result, TrackerWifiGetRes.class);
                    } catch (Exception e) {
                    }
                } else {
                    //获取wifi失败 提示错误信息
                    String msg = intent.getStringExtra("msg");
                    Toast.makeText(AmendAMapActivity.this, msg, Toast.LENGTH_SHORT).show();

                }
            }
        }
    };
    /**
     * Empty until a reverse-geocode succeeds.
     */
    private String cityCode = "";

    //实时获取地址
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is created on the main thread without a Looper argument, so messages run
            // there; what 0 from GetLocThread triggers getLoc and other values are ignored.
            switch (msg.what) {
                case 0:
                    getLoc();
                    break;
                default:
                    break;
            }
        }
    };

    /*
   *地址转化拿到数据
   *
   * */
    private void getLoc() {
        // 设置搜索的经纬度
        LatLonPoint point = new LatLonPoint(mLat, mLng);
        // Until isFirst is cleared, the query uses the intent coordinates, even when they are (0,
        // 0).
        if (!isFirst) {
            //新老地址不一致
            if (!(mMarker.getPosition().latitude == lat) && !(mMarker.getPosition().longitude == lng)) {
                // The marker is queried only when both latitude and longitude differ from the last
                // query in lat and lng. For example, last query (38.86, 121.52) and marker (38.87,
                // 121.52) returns without a query.
                point = new LatLonPoint(mMarker.getPosition().latitude, mMarker.getPosition().longitude);
                lat = mMarker.getPosition().latitude;
                lng = mMarker.getPosition().longitude;
            } else {
                return;
            }
        }
        // A new GeocodeSearch is made per query, and its result arrives in onRegeocodeSearched.
        geocoderSearch = new GeocodeSearch(this);
        // 设置搜索后的结果监听者
        geocoderSearch.setOnGeocodeSearchListener(this);

        // 逆地理编码查询条件：逆地理编码查询的地理坐标点、查询范围、坐标类型。
        RegeocodeQuery query = new RegeocodeQuery(point, 200f, "autonavi");
        // 异步查询
        geocoderSearch.getFromLocationAsyn(query);
    }

    /*
   *  地图改变监听函数
   * */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The thread only posts message 0, so getLoc runs on the main thread after the camera
        // settles.
        Thread t = new Thread(new GetLocThread());
        t.start();
        // Keeps the user's settled zoom for later updataLocation calls and for the save result.
        current_map_zoom = aMap.getCameraPosition().zoom;
    }

    @Override
    public void onMapClick(LatLng point) {
        // The first click moves camera and marker back to the intent coordinates; later clicks do
        // nothing.
        if (isFirstLoc) {
            updataLocation(mLat, mLng);
        }
        isFirstLoc = false;
    }

    @Override
    public void onTouch(MotionEvent event) {
        // Any touch switches getLoc from the intent coordinates to the marker position.
        isFirst = false;
    }

    /**
     * Runnable started from onCameraChangeFinish that hands work to the main thread through
     * mHandler; exceptions from sending are ignored.
     */
    public class GetLocThread implements Runnable {

        @Override
        public void run() {
            try {
                mHandler.sendEmptyMessage(0);

            } catch (Exception e) {
            }
        }

    }
}
