/*
 * A map screen where the user pans the map to pick a point, in one of three modes set by launch
 * extras: amending the watch's WiFi location, setting the go-home mark, or picking an address to
 * hand back to the caller. onCreate reads the extras and cached tracker data, builds the map,
 * wires the title bar and then centres the camera. Each camera move asks for a reverse geocode.
 * That reply, like the socket replies, comes back as a broadcast, and the receiver fills the
 * address field or finishes with a result. The complete button picks saveData, toSaveKeyHome or
 * toSaveBack by mode.
 */
package com.teldalia.kt.loc.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.LocationMark;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WiFiData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.loc.widget.SearchGMapDialog;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.utils.LocationMobileAMapUtil;
import com.teldalia.kt.utils.LocationMobileGMapUtil;
import com.teldalia.kt.utils.MapManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @Comments:常用地址选择-地图
 */
public class CommonGMapActivity extends CustomTitleBarActivity implements GoogleMap.OnCameraChangeListener {

    private double latitude;
    private double longitude;
    private boolean isAmendWiFi;
    private SearchGMapDialog mSearchGMapDialog;
    private String title;
    private GoogleMap gMap;
    private MapView mMapView;
    private boolean isHomeKey;
    private Wearer mWearer;
    /**
     * Zoom used by updateLocation for every programmatic camera move. It is 15 unless the caller
     * passes a "zoom" extra.
     */
    private float current_map_zoom = 15f;
    /**
     * Filled only in WiFi-amend mode, from the cached tracker data. saveData refuses to send while
     * it is empty.
     */
    private List<WiFiData> mWifiList = new ArrayList<WiFiData>();
    /**
     * Mark type 3 is sent both when querying and when creating the home mark, so the query reply
     * and the save refer to the same kind of mark.
     */
    private int locationType = 3;   //家的坐标类型
    /**
     * Filled by the "locmarkquery" reply. toSaveKeyHome updates its first element if there is one
     * and creates a new mark if there is none.
     */
    private List<LocationMark> locationMarks = new ArrayList<LocationMark>();
    /**
     * Written by the search dialog callback and read in handleMessage, so the two must be set
     * before message 0 is sent.
     */
    private LatLng latLonPoint;
    private String address, addressName;
    /**
     * Set by the mere presence of an "isnotice" extra, whatever its value, and it turns the screen
     * read-only.
     */
    private boolean isHideSearch;
    private EditText tVAddress;
    /**
     * childLatLng stays null unless the cached tracker entry has both a non-zero latitude and a
     * non-zero longitude.
     */
    private LatLng childLatLng, mobileLatLng;
    private LocationMobileGMapUtil mLocationMobileGMapUtil;
    /**
     * The search callback posts message 0 here instead of touching views directly. The handler
     * recentres the map on the chosen point, shows its address and puts the cursor at the end of
     * the trimmed text.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    updateLocation(latLonPoint.latitude, latLonPoint.longitude);
                    tVAddress.setText(address);
                    tVAddress.setSelection(tVAddress.getText().toString().trim().length());
                    break;
            }
        }

        ;
    };

    /**
     * Order matters here. initData must come before initGMap, which reads isHideSearch, and
     * initGMap must come before initLocationData, which moves gMap. findView creates tVAddress,
     * which the handler and the receiver write to.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(com.teldalia.kt.loc.R.layout.activity_common_gmap);
        initData();
        initGMap(arg0);
        findView();
        initLocationData();
        initReceiver();
        // The activity is added to the shared activity list here and removed again in onDestroy.
        AppUtils.activityS.add(this);
    }

    /**
     * Listens for the replies to the three mark requests, the WiFi-location request and the
     * reverse geocode. The receiver is unregistered in onDestroy.
     */
    private void initReceiver() {
        IntentFilter ift = new IntentFilter();
        ift.addAction("com.teldalia.kt.locmarkquery");
        ift.addAction("com.teldalia.kt.locmarkupdate");
        ift.addAction("com.teldalia.kt.locmarkset");
        ift.addAction("com.teldalia.kt.wifilocationset");
        ift.addAction("com.teldalia.kt.mobileaddress");
        registerReceiver(receiver, ift);
    }

    /**
     *
     * 初始化数据
     */
    private void initData() {
        mWearer = LoveSdk.getLoveSdk().getCurrentWearer();
        mLocationMobileGMapUtil = new LocationMobileGMapUtil(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("latitude")) {
                latitude = bundle.getDouble("latitude");
            }
            if (bundle.containsKey("longitude")) {
                longitude = bundle.getDouble("longitude");
            }
            if (bundle.containsKey("isAmendWiFi")) {
                isAmendWiFi = bundle.getBoolean("isAmendWiFi");
            }
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }
            if (bundle.containsKey("isHomeKey")) {
                isHomeKey = bundle.getBoolean("isHomeKey");
            }
            if (bundle.containsKey("zoom")) {
                current_map_zoom = bundle.getFloat("zoom");
            }
            if (bundle.containsKey("isnotice")) {
                isHideSearch = true;
            }
            if (bundle.containsKey("address")) {
                addressName = bundle.getString("address");
            }
        }
        // A cached fix with latitude 0 or longitude 0 counts as no watch position.
        if (LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei) != null && LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei).loc.getLat() != 0 && LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei).loc.getLon() != 0) {
            childLatLng = new LatLng(LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei).loc.getLat(), LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei).loc.getLon());
        }
        mobileLatLng = LocationMobileGMapUtil.getLatLng();
        // In WiFi mode the list is replaced by the cached tracker's WiFi scan. Without a cached
        // entry it stays empty, and saveData then shows a hint instead of sending.
        if (isAmendWiFi) {
            mWifiList = new ArrayList<WiFiData>();
            mWifiList.clear();
            if (mWearer != null && LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei) != null) {
                mWifiList = LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei).wifis;
            }
        }
        // In go-home mode the existing home mark is fetched first. The reply at
        // "com.teldalia.kt.locmarkquery" fills locationMarks and centres the map on it.
        if (isHomeKey) {
            showProgressDlg(getString(R.string.localert_updateing));
            SocketManager.addLocMarkQueryPkg(mWearer.imei, locationType, true);
        }
    }

    /**
     * 定位当前手表或手机位置
     */
    private void initLocationData() {
        // Picks the start centre in this order: the caller's coordinates, then the watch, then the
        // phone. For example, extras of (0, 0) and a watch at (22.5, 114.0) move the camera to the
        // watch at current_map_zoom. When childLatLng is null the camera is left where the map put
        // it.
        if (latitude == 0 && longitude == 0) {
            if (childLatLng != null) {
                if (childLatLng.latitude == 0 && childLatLng.longitude == 0) {
                    if (mobileLatLng.latitude == 0 && mobileLatLng.longitude == 0) {
                        // With neither a watch fix nor a phone fix, the phone-location helper is
                        // recreated instead of moving the camera.
                        mLocationMobileGMapUtil = new LocationMobileGMapUtil(this);
                    } else {
                        updateLocation(mobileLatLng.latitude, mobileLatLng.longitude);
                    }
                } else {
                    updateLocation(childLatLng.latitude, childLatLng.longitude);
                }
            }
        } else {
            updateLocation(latitude, longitude);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only calls finish, so the caller gets a result only if one was set earlier.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化视图
     */
    private void findView() {
        // The title follows the same precedence as the complete button: WiFi mode wins over home
        // mode, and otherwise the caller's title is shown.
        if (isAmendWiFi) {
            centerView.setText(getResources().getString(com.teldalia.kt.loc.R.string.amendwifi_title));
        } else if(isHomeKey) {
            centerView.setText(getResources().getString(R.string.setting_gohome));
        }else{
            centerView.setText(title);
        }
        this.mLeftImageView.setVisibility(View.VISIBLE);
        this.mLeftImageView.setOnClickListener(this);
        this.rightViewText.setVisibility(View.VISIBLE);
        this.rightViewText.setText(getString(R.string.btn_complete));
        this.rightViewText.setOnClickListener(this);
        ((RelativeLayout) findViewById(com.teldalia.kt.loc.R.id.amend_loc_position)).setOnClickListener(this);
        ((ImageView) findViewById(com.teldalia.kt.loc.R.id.loc_posi_img)).setImageResource(com.teldalia.kt.loc.R.drawable.default_generalsearch_sugg_searchicon_normal);
        tVAddress = ((EditText) findViewById(com.teldalia.kt.loc.R.id.loc_posi_address));
        tVAddress.setEnabled(true);
        tVAddress.setOnClickListener(this);
        ImageView ivAddressSearch = (ImageView) findViewById(com.teldalia.kt.loc.R.id.loc_posi_img);
        ivAddressSearch.setOnClickListener(this);
        // Notice mode only displays the address passed in. The complete button and the search icon
        // are hidden and the field can't be edited or focused.
        if (isHideSearch) {
            ((RelativeLayout) findViewById(com.teldalia.kt.loc.R.id.amend_loc_position)).setEnabled(false);
            rightViewText.setVisibility(View.GONE);
            ivAddressSearch.setVisibility(View.GONE);
            tVAddress.setEnabled(false);
            tVAddress.setFocusable(false);
            tVAddress.setText(addressName);
        }
    }

    /**
     * 初始化地图
     *
     * @param arg0
     */
    private void initGMap(Bundle arg0) {
        // 获取地图控件引用
        FrameLayout mapFrame = (FrameLayout) findViewById(com.teldalia.kt.loc.R.id.common_gmapframe);
        // The MapView is created in code, so its lifecycle must be forwarded by hand. onCreate is
        // called here, and onResume, onPause and onDestroy are called below.
        mMapView = new MapView(this);
        mMapView.setLayoutParams(new WindowManager.LayoutParams(
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT));
        mMapView.onCreate(arg0);
        mapFrame.addView(mMapView);
        // 初始化地图相关信息
        MapManager mapManager = new MapManager(this, true);
        if (gMap == null) {
            gMap = mapManager.createAMap(mMapView, 1, false);
        }
        // 此处添加地图事件
        if (isHideSearch) {
            // In notice mode, scrolling by gesture is turned off so the user can't drag the map
            // away from the shown point.
            gMap.getUiSettings().setScrollGesturesEnabled(false);
        }
        // Registers this activity so that every camera move triggers onCameraChange and a new
        // reverse geocode.
        gMap.setOnCameraChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivTitleBtnLeftButton) {
            toBack();
        } else if (v.getId() == R.id.ivTitleBtnRightText) {
            // The save path follows the mode precedence used for the title: WiFi amend, then
            // go-home, then return to the caller.
            if (isAmendWiFi) {
                saveData();
            } else if (isHomeKey) {
                toSaveKeyHome();
            } else {
                toSaveBack();
            }
        } else if (v.getId() == com.teldalia.kt.loc.R.id.loc_posi_address || v.getId() == com.teldalia.kt.loc.R.id.loc_posi_img) {
            // The search dialog opens at the current map centre. Its result comes back through
            // refreshSearchUI and the handler.
            mSearchGMapDialog = new SearchGMapDialog(this).setupView(gMap.getCameraPosition().target, new SearchGMapDialog.SearchListener() {

                @Override
                public void refreshSearchUI(LatLng latLng, String address1) {
                    latLonPoint = latLng;
                    address = address1;
                    handler.sendEmptyMessage(0);
                }
            });
            mSearchGMapDialog.show();
        }

    }

    /**
     * 设置成功-回家点
     */
    private void toSaveKeyHome() {
        // The progress dialog is closed by the "locmarkupdate" or "locmarkset" handler in the
        // receiver.
        showProgressDlg(getString(R.string.localert_updateing));
        if (locationMarks != null && locationMarks.size() > 0) {
            // An existing home mark is updated in place. If the centre is exactly (0, 0), the
            // mark's stored coordinates are sent again instead of the centre.
            if (gMap.getCameraPosition().target.latitude == 0 && gMap.getCameraPosition().target.longitude == 0) {
                SocketManager.addLocMarkUpdatePkg(locationMarks.get(0).alertID, locationMarks.get(0).wearerId, mWearer.imei, locationMarks.get(0).markType, 0, getString(R.string.setting_gohome), locationMarks.get(0).lat, locationMarks.get(0).lon, true);
            } else {
                SocketManager.addLocMarkUpdatePkg(locationMarks.get(0).alertID, locationMarks.get(0).wearerId, mWearer.imei, locationMarks.get(0).markType, 0, getString(R.string.setting_gohome), gMap.getCameraPosition().target.latitude, gMap.getCameraPosition().target.longitude, true);
            }
        } else {
            // With no existing mark a new one is created. This call passes the wearer id rather
            // than the imei, together with type 3 and the last geocoded address name.
            SocketManager.addLocMarkSetPkg(mWearer.id, getString(R.string.setting_gohome), locationType, 0, gMap.getCameraPosition().target.latitude, gMap.getCameraPosition().target.longitude, addressName, true);
        }
    }

    /**
     * 数据更新-通知原来界面
     */
    private void toSaveBack() {
        Intent intent = new Intent();
        // Falls back to the address from LocationMobileAMapUtil when no geocoded name has arrived
        // yet.
        String addressName1 = (addressName != null) ? addressName : LocationMobileAMapUtil.getAddress();
        intent.putExtra("address", addressName1);
        double lat = gMap.getCameraPosition().target.latitude;
        // Each coordinate falls back to the phone position on its own. A centre of (0, 114.1)
        // returns the phone's latitude with longitude 114.1.
        if (lat == 0) {
            lat = LocationMobileGMapUtil.getLatLng().latitude;
        }
        double lon = gMap.getCameraPosition().target.longitude;
        if (lon == 0) {
            lon = LocationMobileGMapUtil.getLatLng().longitude;
        }
        intent.putExtra("lat", lat);
        intent.putExtra("lon", lon);
        // The zoom is returned as "moveZoom" so the caller can show the same view.
        intent.putExtra("moveZoom", gMap.getCameraPosition().zoom);
        setResult(Activity.RESULT_OK, intent);
        toBack();
    }

    private void updateLocation(double latitude, double longitude) {
        // A search result or a mark reply closes an open search dialog before moving the camera.
        if (mSearchGMapDialog != null && mSearchGMapDialog.isShowing()) {
            mSearchGMapDialog.dismiss();
        }
        if (latitude != 0 && latitude != 0) {
            // Moving the camera also fires onCameraChange, which starts a reverse geocode for the
            // new centre.
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), current_map_zoom));
        }
    }

    private void saveData() {
        // Checks run in order: network first, then a non-empty WiFi list, then a centre with both
        // coordinates non-zero. The last check returns without any message.
        if (!SocketUtils.hasNetwork(this)) {
            Toast.makeText(this, getString(R.string.err_network), Toast.LENGTH_SHORT).show();
        } else {
            if (mWifiList == null || mWifiList.size() <= 0) {
                Toast.makeText(this, getString(com.teldalia.kt.loc.R.string.amendwifi_hint), Toast.LENGTH_SHORT).show();
            } else {
                if (gMap.getCameraPosition().target.latitude == 0 || gMap.getCameraPosition().target.longitude == 0) {
                    return;
                }
                showProgressDlg(getString(com.teldalia.kt.loc.R.string.insure_hint_joining));
                // The reply arrives as "com.teldalia.kt.wifilocationset". That handler closes the
                // progress dialog and returns the result.
                SocketManager.addTrackerWifiLocPkg(mWearer.imei, gMap.getCameraPosition().target.latitude, gMap.getCameraPosition().target.longitude, mWifiList);
            }
        }
    }

    /**
     * 返回
     */
    private void toBack() {
        finish();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // On status "0" the marks of type 3 are reloaded from the tracker data. With any
            // status, the first known mark, if there is one, recentres the map.
            if (action.equals("com.teldalia.kt.locmarkquery")) {
                dismissProgressDlg();
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                    locationMarks = new ArrayList<LocationMark>();
                    locationMarks.clear();
                    locationMarks = LoveSdk.getLoveSdk().trackerData.getGoHomeDatas(locationType);
                }
                if (locationMarks != null && locationMarks.size() > 0) {
                    updateLocation(locationMarks.get(0).lat, locationMarks.get(0).lon);
                }
            } else if (action.equals("com.teldalia.kt.locmarkupdate")) {
                dismissProgressDlg();
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                    Toast.makeText(CommonGMapActivity.this, getString(R.string.setting_update_success), Toast.LENGTH_SHORT).show();
                    SocketManager.addLocMarkQueryPkg(mWearer.imei, locationType, true);
                    toBack();
                }
            } else if (action.equals("com.teldalia.kt.locmarkset")) {
                dismissProgressDlg();
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                    Toast.makeText(CommonGMapActivity.this, getString(R.string.setting_success), Toast.LENGTH_SHORT).show();
                    SocketManager.addLocMarkQueryPkg(mWearer.imei, locationType, true);
                    toBack();
                }
            } else if (action.equals("com.teldalia.kt.wifilocationset")) {// 设定WIFI定位
                dismissProgressDlg();
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                    android.widget.Toast.makeText(CommonGMapActivity.this, getString(com.teldalia.kt.loc.R.string.amend_loc_success), Toast.LENGTH_LONG).show();
                    Intent intent2 = new Intent();
                    // The result carries the text currently in the address field and the map
                    // centre and zoom, under the keys toSaveBack uses.
                    intent2.putExtra("address", tVAddress.getText().toString().trim());
                    intent2.putExtra("lat", gMap.getCameraPosition().target.latitude);
                    intent2.putExtra("lon", gMap.getCameraPosition().target.longitude);
                    intent2.putExtra("moveZoom", gMap.getCameraPosition().zoom);
                    CommonGMapActivity.this.setResult(Activity.RESULT_OK, intent2);
                    toBack();
                } else {
                    String msg = intent.getStringExtra("msg");
                    android.widget.Toast.makeText(CommonGMapActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            } else if (action.equals("com.teldalia.kt.mobileaddress")) {
                String msg = intent.getStringExtra("status");
                // Only geocode replies tagged by this screen's onCameraChange are taken. The name
                // is also kept in addressName for toSaveBack and toSaveKeyHome.
                if (msg.equals("CommonGMapActivity")) {
                    addressName = LocationMobileGMapUtil.getAddress();
                    tVAddress.setText(LocationMobileGMapUtil.getAddress());
                }
            }
            // This runs after every action, so any non-empty "msg" extra is shown as a short
            // toast. On a failed WiFi reply it follows the long toast of the same text.
            String msg = intent.getStringExtra("msg");
            if (msg != null && !msg.isEmpty()) {
                Toast.makeText(CommonGMapActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Umeng page timing for "GH" starts here and ends in onPause.
        MobclickAgent.onPageStart("GH");    //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        MobclickAgent.onPageEnd("GH");    //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Unregistering here pairs with initReceiver. The progress dialog is closed in case a
        // request was still pending.
        unregisterReceiver(receiver);
        dismissProgressDlg();
        AppUtils.activityS.remove(this);
    }

    /**
     * Every camera move, whether by drag, search or code, starts a reverse geocode of the new
     * centre. The tag "CommonGMapActivity" comes back as the "status" of the
     * "com.teldalia.kt.mobileaddress" broadcast.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The position is read from gMap rather than from the cameraPosition argument. The tag
        // sent with the request is the one the "mobileaddress" handler checks for.
        if (gMap.getCameraPosition().target != null) {
            mLocationMobileGMapUtil.requestGoogleAddress(gMap.getCameraPosition().target.latitude, gMap.getCameraPosition().target.longitude, "CommonGMapActivity");
        }
    }
}
