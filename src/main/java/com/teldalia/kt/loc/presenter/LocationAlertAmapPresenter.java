/*
 * A map screen for picking a location. Depending on the restored flags, it either returns the
 * chosen point to the caller or saves the wearer's go-home mark over the socket. The constructor
 * registers a broadcast receiver, and loadState then picks a starting point: saved coordinates
 * first, then the wearer's latest tracker fix, then the phone's own position. Every recentre goes
 * through updateLocation into searchAddress, which starts an asynchronous AMap reverse geocode;
 * its callback fills address and cityCode, which onMarkerSaved and showSearchDialog read later.
 * Socket replies for mark query, update and set arrive as broadcasts, and release must be called
 * to unregister the receiver.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.LocationMark;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.ILocationAlertAmapView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.LocationMobileAMapUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationAlertAmapPresenter implements GeocodeSearch.OnGeocodeSearchListener {

    private Context context;
    private ILocationAlertAmapView view;

    /**
     * Default map zoom; onPointSelected raises it to 18, and it stays there for all later
     * recentres.
     */
    float zoomLevel = 15;
    private LatLng latLng;
    private int screenWidth;
    private int screenHeight;

    public static final double DALIAN_LAT = 38.861624;
    public static final double DALIAN_LON = 121.523804;
    /**
     * Formatted address from the latest successful reverse geocode; null until one arrives, in
     * which case onMarkerSaved falls back to LocationMobileAMapUtil.getAddress().
     */
    private String address;
    private GeocodeSearch geocodeSearch;
    private double lat;
    private double lon;
    /**
     * Empty until the first successful reverse geocode supplies a city code; it is passed to the
     * search dialog to scope searches.
     */
    private String cityCode = "";
    private LatLonPoint searchPoint;
    private Wearer wearer;
    /**
     * Mark type used in every query and set package sent from here, and for filtering go-home
     * marks out of trackerData.
     */
    private int markType = 3;
    /**
     * While true, searchAddress does not ask the view to mark the point stored by setSearchPoint;
     * onPointSelected clears it.
     */
    private boolean autoLocate = true;
    private boolean goHome = false;//是否是设置回家地址
    private boolean position = false;//是否是位置信息
    private String title;//定位页面title
    private boolean pendingLocate;
    private boolean sendLocation = false;
    private int iconResId = 444;

    /**
     * Go-home marks loaded from trackerData after a successful query reply; only the first element
     * is ever read.
     */
    private List<LocationMark> marks = new ArrayList<>();//地址列表
    double pointLat, pointLon;

    public LocationAlertAmapPresenter(Context mContext, WindowManager wm, ILocationAlertAmapView view) {

        this.context = mContext;
        this.view = view;

        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        // 注册广播
        registerReceiver();
    }

    /**
     * 注册广播
     */
    private void registerReceiver () {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.locmarkquery");
        filter.addAction("com.teldalia.kt.locmarkupdate");
        filter.addAction("com.teldalia.kt.locmarkset");
        filter.addAction("com.teldalia.kt.locmobile");
        context.registerReceiver(receiver, filter);
    }

    /**
     * 恢复数据
     *
     * @param savedInstanceState
     */
    public void loadState(Bundle savedInstanceState) {

        // LocationMobileAMapUtil's static getLatLng and getAddress provide the phone-position
        // fallback used whenever a coordinate is 0.
        new LocationMobileAMapUtil(context);

        wearer = LoveSdk.getLoveSdk().getCurrentWearer();

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("mLat")) {
                lat = savedInstanceState.getDouble("mLat");
            }

            if (savedInstanceState.containsKey("mLng")) {
                lon = savedInstanceState.getDouble("mLng");
            }

            if (savedInstanceState.containsKey("ISGOHOME")) {
                goHome = savedInstanceState.getBoolean("ISGOHOME");
            }

            if (savedInstanceState.containsKey("ISPOSITION")) {
                position = savedInstanceState.getBoolean("ISPOSITION");
            }

            if (savedInstanceState.containsKey("title")) {
                title = savedInstanceState.getString("title");
            }
            if (savedInstanceState.containsKey("isSendLocation")) {
                sendLocation = savedInstanceState.getBoolean("isSendLocation");
            }
        }

        // 0,0 means "no coordinate". Without saved coordinates, and outside send-location mode,
        // the wearer's latest tracker fix is used; if there is none, lat and lon stay 0 and
        // updateLocation falls back to the phone's position.
        if (lat == 0 && lon == 0 && !sendLocation) {
            if (wearer != null && wearer.imei != null &&
                    LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearer.imei) != null) {
                lat = LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearer.imei).loc.getLat();
                lon = LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearer.imei).loc.getLon();
            }
        }

        updateLocation(lat, lon);

        // Title precedence is goHome, then position, then an explicit title, then the default.
        // goHome also queries the existing home mark, and the reply (action locmarkquery) may
        // recentre the map on it.
        if (goHome) {
            view.updateTitleName(context.getString(R.string.setting_gohome));
            view.updatePosiAddress(context.getString(R.string.localert_home_address));
            SocketManager.addLocMarkQueryPkg(wearer.imei, markType, true);
        } else if (position) {
            view.updateTitleName(context.getString(R.string.position_list_title));
        } else if (!TextUtils.isEmpty(title)) {
            view.updateTitleName(title);
        } else {
            view.updateTitleName(context.getString(R.string.locationalert_title));
        }
    }

    public void setAutoLocate(boolean isAuto) {
        this.autoLocate = isAuto;
    }

    /**
     * Re-runs updateLocation with the stored lat and lon only when pendingLocate is set, then
     * always clears the flag.
     */
    public void relocateIfPending() {
        if (pendingLocate) {
            updateLocation(lat, lon);
        }
        pendingLocate = false;
    }

    /**
     * 地址搜索对话框显示
     */
    public void showSearchDialog() {
        view.notifyShowSearchDialog(cityCode);
    }

    /**
     * 输入地址搜索回调函数
     *
     * @param point
     * @param name
     */
    public void onPointSelected(LatLonPoint point, String name) {
        // The zoom is set before updateLocation so the map zooms in on the chosen point. Because
        // autoLocate is cleared after updateLocation, only the second searchAddress call asks the
        // view to mark the watch point. The typed name shown here is replaced if a reverse-geocode
        // result with an address later arrives.
        zoomLevel = 18;
        updateLocation(point.getLatitude(), point.getLongitude());
        view.updateTVAddress(name);
        view.updateTVAddressSelection();
        autoLocate = false;
        searchAddress(point.getLatitude(), point.getLongitude());
    }

    /**
     * 更新地图位置
     *
     * @param lat
     * @param lng
     */
    private void updateLocation(double lat, double lng) {

        // Both coordinates must be 0 to use the phone position here. The raw values, not latLng,
        // go on to searchAddress, which applies its own fallback.
        if (lat == 0 && lng == 0) {
            latLng = LocationMobileAMapUtil.getLatLng();
        } else {
            latLng = new LatLng(lat, lng);
        }

        view.updataLocation(latLng, zoomLevel, iconResId, screenWidth, screenHeight);

        searchAddress(lat, lng);
    }

    /**
     * 地址查坐标回调函数
     *
     * @param result
     * @param rCode
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    /**
     * 坐标反查地址回调函数
     *
     * @param result
     * @param rCode
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only result code 1000 with a non-null formatted address updates the text and cityCode; a
        // null view, after release, makes the callback a no-op.
        if (rCode == 1000 && view != null) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                address = result.getRegeocodeAddress()
                        .getFormatAddress();

                if (result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                    view.updateTVAddress(address);
                    view.updateTVAddressSelection();
                    cityCode = result.getRegeocodeAddress().getCityCode();
                }
            }
        }
    }

    /**
     * 广播接收，处理位置标记查询、更新及设置结果
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // A query reply with status "0" reloads the marks. In go-home mode the first mark
            // becomes the map centre; updateLocation also geocodes again, so two reverse geocodes
            // are issued.
            if (action.equals("com.teldalia.kt.locmarkquery")) {
                // 关闭进度条
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                    marks = new ArrayList<>();
                    marks.clear();
                    marks = LoveSdk.getLoveSdk().trackerData.getGoHomeDatas(markType);
                }

                if (goHome && marks != null && marks.size() > 0) {
                    lat = marks.get(0).lat;
                    lon = marks.get(0).lon;
                    searchAddress(lat, lon);
                    updateLocation(lat, lon);
                }
            } else if (action.equals("com.teldalia.kt.locmarkupdate")) {
                // 关闭进度条
                view.notifyDismissDialog();
                // On success, shows a toast, re-queries the marks so the cached list is current,
                // and closes the screen; any other status only dismisses the dialog.
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                    view.notifyToast(context.getString(R.string.setting_update_success));
                    SocketManager.addLocMarkQueryPkg(wearer.imei, markType, true);
                    view.notifyToBack();
                }
            } else if (action.equals("com.teldalia.kt.locmarkset")) {
                // 关闭进度条
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                    view.notifyToast(context.getString(R.string.setting_success));
                    SocketManager.addLocMarkQueryPkg(wearer.imei, markType, true);
                    view.notifyToBack();
                }
            } else if (action.equals("com.teldalia.kt.locmobile")) {
                // A phone-position broadcast moves the map only while either stored coordinate is
                // 0. In that case updateLocation falls back to LocationMobileAMapUtil when both
                // are 0.
                if (lat == 0 || lon == 0) {
                    updateLocation(lat, lon);
                }
            }

            // Checked for every action, so any reply carrying a non-empty msg extra is shown as a
            // toast.
            String msg = intent.getStringExtra("msg");
            if (msg != null && !"".equals(msg)) {
                view.notifyToast(msg);
            }
        }
    };

    /**
     * Stores the watch point that searchAddress asks the view to mark when autoLocate is false;
     * until this is called, pointLat and pointLon are 0.
     */
    public void setSearchPoint(LatLonPoint searchPoint, double lat, double lon) {
        this.searchPoint = searchPoint;
        this.pointLat = lat;
        this.pointLon = lon;
    }


    /**
     * 根据经纬度得到当前地址
     *
     * @param lat
     * @param lng
     */
    public void searchAddress(double lat, double lng) {
        // Unless both coordinates are nonzero, the query uses the phone's position, for example
        // lat 38.9 with lng 0 geocodes the phone location instead.
        if (lat != 0 && lng != 0) {
            searchPoint = new LatLonPoint(lat, lng);
        } else {
            searchPoint = new LatLonPoint(LocationMobileAMapUtil.getLatLng().latitude,
                    LocationMobileAMapUtil.getLatLng().longitude);
        }

        // 不是自动定位才将手表当前经纬度点标出
        if(!autoLocate) {
            view.notifyGetLoc(pointLat, pointLon);
        }

        // A new GeocodeSearch is created per call with this presenter as listener. The query uses
        // a 200-metre radius in AMap coordinates, and the result comes back through
        // onRegeocodeSearched.
        geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(this);
        RegeocodeQuery query = new RegeocodeQuery(searchPoint, 200,
                GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * 保存标记点位置
     *
     * @param marker
     */
    public void onMarkerSaved (Marker marker) {

        // With an existing home mark, it is updated in place using its alertID, markType and icon;
        // a marker at 0,0 keeps the mark's stored coordinates. With no mark, a new one is created
        // with markType and the last geocoded address, which may be null.
        if (goHome) {
            if (marks != null && marks.size() > 0) {
                if (marker.getPosition().latitude == 0 && marker.getPosition().longitude == 0) {
                    lat = marks.get(0).lat;
                    lon = marks.get(0).lon;
                } else {
                    lat = marker.getPosition().latitude;
                    lon = marker.getPosition().longitude;
                }

                view.notifyShowDialog(context.getString(R.string.localert_updateing));
                SocketManager.addLocMarkUpdatePkg(marks.get(0).alertID, wearer.id,
                        wearer.imei, marks.get(0).markType, marks.get(0).markIcon,
                        context.getString(R.string.setting_gohome), lat, lon, true);
            } else {
                lat = marker.getPosition().latitude;
                lon = marker.getPosition().longitude;
                view.notifyShowDialog(context.getString(R.string.setting));
                SocketManager.addLocMarkSetPkg(wearer.id, context.getString(R.string.setting_gohome),
                        markType, 0, lat, lon,
                        address, true);
            }
        } else {
            // Outside go-home mode, the caller receives address, lat and lon. Each coordinate
            // falls back to the phone's position on its own when it is 0, so a marker at (38.9, 0)
            // returns 38.9 with the phone's longitude.
            Intent intent = new Intent();
            intent.putExtra("address",
                    address != null ? address : LocationMobileAMapUtil.getAddress());
            intent.putExtra("lat", marker.getPosition().latitude != 0 ? marker.getPosition().latitude
                    : LocationMobileAMapUtil.getLatLng().latitude);
            intent.putExtra("lon",
                    marker.getPosition().longitude != 0 ? marker.getPosition().longitude
                            : LocationMobileAMapUtil.getLatLng().longitude);

            view.notifyToBackByResult(intent);
        }
    }

    /**
     * After this, context and view are null; a late reverse-geocode result is ignored, and other
     * later callbacks on this presenter would throw.
     */
    public void release() {
        context.unregisterReceiver(receiver);

        context = null;
        view = null;
    }
}
