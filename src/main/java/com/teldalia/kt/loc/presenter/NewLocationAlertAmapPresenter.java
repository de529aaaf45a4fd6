/*
 * Presenter for an AMap screen where a location is picked. initMap restores lat, lon, address,
 * title and the notice flag from a saved Bundle, falls back to the wearer's latest tracker point,
 * and moveToLocation falls back further to LocationMobileAMapUtil's location. Every finished
 * camera move triggers a reverse geocode, whose result updates the address text and cityCode.
 * confirmLocation hands the address, the marker coordinates and cityCode to the view. Touching the
 * map switches geocoding from the stored lat/lon to the marker's position. initMap must run before
 * moveToLocation, confirmLocation or reverseGeocode, since they use map and centerMarker.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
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
import com.teldalia.kt.loc.inf.INewLocationAlertAmapView;
import com.teldalia.kt.utils.LocationMobileAMapUtil;

public class NewLocationAlertAmapPresenter implements
        AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMapTouchListener, GeocodeSearch.OnGeocodeSearchListener {
    private Context context;
    private INewLocationAlertAmapView view;
    private AMap map;
    private Wearer wearer;
    private LatLng targetLatLng;
    private Marker centerMarker;
    private boolean isNotice;
    private boolean pendingReposition;
    private int screenWidth, screenHeight;
    private double lat;
    private double lon;
    private String address;
    private String title;
    private GeocodeSearch geocodeSearch;
    private String cityCode = "";
    /**
     * True geocodes the stored lat/lon; false geocodes the marker position and skips repeats.
     * onTouch sets it false, and setZoomAndUseGivenPoint can set it either way.
     */
    private boolean useGivenPoint = true;
    /**
     * Zoom used by moveToLocation; setupMapListeners first jumps to 18, then the animation moves
     * to this level (15 by default).
     */
    float zoomLevel = 15.0f;
    /**
     * Camera animation duration in milliseconds.
     */
    private int animDuration = 444;

    /**
     * Screen size is read once and used to pin the marker at the centre of the screen by pixels.
     */
    public NewLocationAlertAmapPresenter(Context context, WindowManager windowManager, INewLocationAlertAmapView view) {
        this.context = context;
        this.view = view;
        this.screenWidth = windowManager.getDefaultDisplay().getWidth();
        this.screenHeight = windowManager.getDefaultDisplay().getHeight();
    }

    public void initMap(Bundle savedInstanceState, AMap map) {
        // The instance is not kept; only its constructor runs here, and later calls use
        // LocationMobileAMapUtil's static getters.
        new LocationMobileAMapUtil(context);
        wearer = LoveSdk.getLoveSdk().currentWearer;
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("lat")) {
                lat = savedInstanceState.getDouble("lat");
            }
            if (savedInstanceState.containsKey("lon")) {
                lon = savedInstanceState.getDouble("lon");
            }
            if (savedInstanceState.containsKey("address")) {
                address = savedInstanceState.getString("address");
            }
            if (savedInstanceState.containsKey("title")) {
                title = savedInstanceState.getString("title");
            }
            // The key's presence alone turns on notice mode, whatever its value.
            if (savedInstanceState.containsKey("isnotice")) {
                isNotice = true;
            }
        }

        // The map and its listeners are attached only on the first call. isNotice is restored
        // above before this runs, because setupMapListeners reads it.
        if (this.map == null) {
            // 取得实例
            this.map = map;
            setupMapListeners();
        }

        // Used when both coordinates are 0: the wearer's latest tracker point. If that is also
        // missing, moveToLocation falls back to LocationMobileAMapUtil.
        if (lat == 0 && lon == 0 && wearer != null && wearer.imei != null && LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearer.imei) != null) {
            lat = LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearer.imei).loc.getLat();
            lon = LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearer.imei).loc.getLon();
        }

        moveToLocation(lat, lon);
        view.updateTVAddress(address);

        if (TextUtils.isEmpty(title)) {
            view.updateTitleName(context.getString(R.string.locationalert_title));
        } else {
            view.updateTitleName(title);
        }

        if (isNotice) {
            //更新文字
            view.notifyTVAddressState();
        }
    }

    private void setupMapListeners() {
        // 设置一些amap的属性
        UiSettings mUiSettings = map.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);

        // Notice mode disables panning, so the shown point cannot be dragged away.
        if (isNotice) {
            mUiSettings.setScrollGesturesEnabled(false);
        }

        map.moveCamera(CameraUpdateFactory.zoomTo(18));
        map.setOnCameraChangeListener(this);
        map.setOnMapClickListener(this);
        map.setOnMapTouchListener(this);
    }

    /**
     * Fallbacks: a null address uses LocationMobileAMapUtil's address, and a marker coordinate of
     * exactly 0 uses that utility's coordinate. centerMarker must already exist.
     */
    public void confirmLocation() {
        view.notifyStartIntent(
                address!=null?address:LocationMobileAMapUtil.getAddress(),
                centerMarker.getPosition().latitude!=0? centerMarker.getPosition().latitude:LocationMobileAMapUtil.getLatLng().latitude,
                centerMarker.getPosition().longitude!=0? centerMarker.getPosition().longitude:LocationMobileAMapUtil.getLatLng().longitude,
                cityCode
        );
    }

    public void showSearchDialog() {
        view.notifyShowSearchDialog(cityCode);
    }

    public void setZoomAndUseGivenPoint(float zoom, boolean isUseGivenPoint) {
        this.zoomLevel = zoom;
        this.useGivenPoint = isUseGivenPoint;
    }

    public void moveToLocation(final double lat, final double lon) {
        // (0, 0) is treated as no location and replaced by LocationMobileAMapUtil's point; lat and
        // lon are then overwritten with the chosen target.
        if (lat == 0 && lon == 0) {
            this.targetLatLng = LocationMobileAMapUtil.getLatLng();
        } else {
            this.targetLatLng = new LatLng(lat, lon);
        }
        this.lat = targetLatLng.latitude;
        this.lon = targetLatLng.longitude;

        map.animateCamera(CameraUpdateFactory.newLatLngZoom(targetLatLng, zoomLevel), animDuration, null);
        // The marker starts at the camera target as it is when the animation begins. It is then
        // pinned by pixels, so it stays at screen centre while the camera moves.
        LatLng pinCenter = map.getCameraPosition().target;
        if (centerMarker != null) {
            centerMarker.remove();
        }

        //直接打在地图上
        centerMarker = addMarker(pinCenter);
        // Pinned 15 pixels above the screen centre, e.g. (540, 945) on a 1080×1920 screen.
        centerMarker.setPositionByPixels(screenWidth / 2, screenHeight / 2 - 15);
    }

    // 添加marker
    private Marker addMarker(LatLng latlng) {
        // A (0, 0) position adds nothing and returns the current centerMarker unchanged.
        if (latlng.latitude != 0 || latlng.longitude != 0) {
            centerMarker = map.addMarker(new MarkerOptions()
                    .position(latlng)
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.dingwei)));
        }
        return centerMarker;
    }

    //地址逆解析
    public void reverseGeocode() {
        LatLonPoint latLonPoint = new LatLonPoint(lat, lon);
        if (!useGivenPoint) {
            // In marker mode it returns early when either marker coordinate equals the last
            // geocoded one; otherwise it geocodes the marker and records its position.
            if (centerMarker.getPosition().latitude == this.lastMarkerLat || centerMarker.getPosition().longitude == this.lastMarkerLng) {
                return;
            }

            latLonPoint = new LatLonPoint(centerMarker.getPosition().latitude, centerMarker.getPosition().longitude);

            lastMarkerLat = centerMarker.getPosition().latitude;
            lastMarkerLng = centerMarker.getPosition().longitude;
        }

        geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(this);

        // Reverse-geocodes within a 200 radius in the "autonavi" coordinate type; the answer
        // arrives in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(
                latLonPoint, 200, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {


    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // The result can arrive after release, in which case it is ignored.
        if (view == null || context == null) {
            return;
        }
        // 1000 is AMap's success code; any other code leaves the address and cityCode unchanged.
        if (i == 1000) {//地址逆解析成功
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null &&
                    regeocodeResult.getRegeocodeAddress().getFormatAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                // 用这个解析
                String Address = regeocodeResult.getRegeocodeAddress().getFormatAddress();

                // Notice mode keeps the stored address and appends the resolved one on a new line
                // under the position_edit_position label. Otherwise the resolved address replaces
                // the stored one, which confirmLocation then returns.
                if (isNotice) {
                    view.updateTVAddress(address + "\n" + context.getString(R.string.position_edit_position) + ":" + regeocodeResult.getRegeocodeAddress().getFormatAddress());
                } else {
                    this.address = Address;
                    view.updateTVAddress(address);
                }

                view.updateTVAddressSelection();

                // cityCode feeds both the search dialog and confirmLocation.
                this.cityCode = regeocodeResult.getRegeocodeAddress().getCityCode();
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Every finished move, including the animation started by moveToLocation, triggers a
        // reverse geocode.
        reverseGeocode();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Re-centres on the stored lat/lon only when pendingReposition is set; every click clears
        // it.
        if (this.pendingReposition) {
            moveToLocation(lat, lon);
        }
        pendingReposition = false;
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Any touch switches geocoding to the marker position until setZoomAndUseGivenPoint sets
        // it back.
        this.useGivenPoint = false;
    }

    /**
     * Map listeners stay attached; onRegeocodeSearched checks for these nulls.
     */
    public void release() {
        this.context = null;
        this.view = null;
    }

    /**
     * Position last geocoded in marker mode; both start at 0.
     */
    double lastMarkerLat;
    double lastMarkerLng;
}
