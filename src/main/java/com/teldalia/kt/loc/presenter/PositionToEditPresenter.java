/*
 * Edits an existing named location mark or adds a new one for the current wearer. loadArguments
 * reads the bundle, loads the wearer's marks of type 0, and when editing starts an address lookup
 * for the chosen mark. That lookup goes through Google, answered by a "mobileaddress" broadcast,
 * or through AMap reverse geocoding, answered in onRegeocodeSearched. openMap and
 * setSelectedAddress let the user pick a point. saveLocation checks the name, its uniqueness and a
 * 200 m proximity rule, then sends an update or a set package. The receiver reports the server
 * reply and goes back on success. release unregisters the receiver.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.LocationMark;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.IPositionToEditView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.utils.LocationMobileGMapUtil;
import com.teldalia.kt.utils.RegExp;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 *  • Description : 位置信息-点击(编辑位置)
 */
public class PositionToEditPresenter implements GeocodeSearch.OnGeocodeSearchListener {

    private Context context;
    private IPositionToEditView view;
    private GeocodeSearch geocodeSearch;
    public static final double DALIAN_LAT = 38.861624;
    public static final double DALIAN_LON = 121.523804;
    /**
     * editName is the mark's original name, used so that keeping it unchanged passes the
     * uniqueness check; address is whatever lookup or map pick last produced.
     */
    private String editName, wearerId, newName, address;
    /**
     * Index into locationMarks of the mark being edited. It is read only when fromPosition is true
     * and must then be below the list size.
     */
    private int position;

    private Wearer wearer;
    /**
     * A value of 0.0 means no point chosen yet. These are set by setSelectedAddress, or copied
     * from the edited mark inside saveLocation.
     */
    private double lat, lon;

    private List<LocationMark> locationMarks = new ArrayList<>();

    // true: 修改列表位置 否则:添加位置
    private boolean fromPosition = false;
    /**
     * Never changed here, so both the mark query and new marks use type 0.
     */
    private int markType = 0;

    public PositionToEditPresenter(Context context, IPositionToEditView view) {
        this.context = context;
        this.view = view;

        registerReceivers();
    }

    public void loadArguments(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("name")) {
                editName = bundle.getString("name");
            }
            if (bundle.containsKey("position")) {
                position = bundle.getInt("position");
            }
            if (bundle.containsKey("fromPosition")) {
                fromPosition = bundle.getBoolean("fromPosition");
            }
        }

        // Assumes LoveSdk has a current wearer; getWearerId is called on it unguarded.
        wearer = LoveSdk.getLoveSdk().currentWearer;
        wearerId = wearer.getWearerId();
        locationMarks = LoveSdk.getLoveSdk().trackerData.getLocationMarks(wearerId, markType);

        // 获取位置
        if (fromPosition && locationMarks != null && locationMarks.size() > 0 && locationMarks.get(position).lat != 0.0 && locationMarks.get(position).lon != 0.0) {
            LatLng location = new LatLng(locationMarks.get(position).lat, locationMarks.get(position).lon);
            // 反地址编码
            if (Utils.IS_FOREIGN_VERSION) {
                // The tag string comes back as the "status" extra of the mobileaddress broadcast
                // and is matched in the receiver.
                new LocationMobileGMapUtil(context).requestGoogleAddress(locationMarks.get(position).lat, locationMarks.get(position).lon, "PositionToEditActivity");
            } else {
                reverseGeocode(location);
            }
        }

        // The name field is filled only when editing an existing mark.
        showEditName();
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.locmarkset");
        filter.addAction("com.teldalia.kt.locmarkupdate");
        filter.addAction("com.teldalia.kt.mobileaddress");

        context.registerReceiver(receiver, filter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.teldalia.kt.locmarkset")) {
                view.notifyDismissDialog();
                // 判断错误值
                if ("0".equals(intent.getStringExtra("status"))) {
                    view.notifyToast(context.getString(R.string.position_setting_success));
                    view.notifyToBack();
                }
            } else if (action.equals("com.teldalia.kt.locmarkupdate")) {
                view.notifyDismissDialog();
                // 判断错误值
                if ("0".equals(intent.getStringExtra("status"))) {
                    view.notifyToast(context.getString(R.string.position_update_success));
                    view.notifyToBack();
                }
            } else if (action.equals("com.teldalia.kt.mobileaddress")) {
                // Results tagged for other screens are ignored. The address itself is read from
                // LocationMobileGMapUtil's static getter, not from the intent.
                if (intent.getStringExtra("status").equals("PositionToEditActivity")) {
                    if (fromPosition && locationMarks != null && locationMarks.size() > 0) {
                        address = LocationMobileGMapUtil.getAddress();
                        view.updateEditPosition(context.getString(R.string.position_edit_position) + "\n" + address);
                    }
                }
            }

            // Runs after every handled action, so a success can show both the fixed toast and the
            // server message.
            String msg = intent.getStringExtra("msg");
            if (msg != null && !msg.equals("")) {
                view.notifyToast(msg);
            }
        }
    };

    private void showEditName() {
        if (fromPosition) {
            view.updateEditName(editName);
        }
    }

    /**
     * The map result must carry "lat" and "lon" extras; a missing key reads as 0.0, which later
     * counts as no point picked.
     */
    public void setSelectedAddress(String address, Intent data) {
        view.updateEditPosition(context.getString(R.string.position_edit_position) + "\n" + address);
        this.address = address;
        lat = data.getExtras().getDouble("lat");
        lon = data.getExtras().getDouble("lon");
    }

    /**
     * The starting point is chosen in this order: a picked point, then the edited mark, then
     * lat/lon as they stand (0,0 if nothing was picked). For example, editing mark 2 with no pick
     * opens at mark 2's coordinates, while an empty mark list always uses lat/lon.
     */
    public void openMap() {
        int mapType = Utils.getIntSharedPreferences(context, "key_maptype", 0, SocketManager.loginMethod);

        if (Utils.IS_FOREIGN_VERSION || mapType == 1) {
            if (locationMarks != null && locationMarks.size() > 0) {
                if (lat != 0.0 && lon != 0.0) {
                    view.notify2CommonGMapActivity(lat, lon, context.getString(R.string.position_list_title));
                } else {
                    if (fromPosition) {
                        view.notify2CommonGMapActivity(locationMarks.get(position).lat, locationMarks.get(position).lon, context.getString(R.string.position_list_title));
                    } else {
                        view.notify2CommonGMapActivity(lat, lon, context.getString(R.string.position_list_title));
                    }
                }
            } else {
                view.notify2CommonGMapActivity(lat, lon, context.getString(R.string.position_list_title));
            }
        } else {
            if (locationMarks != null && locationMarks.size() > 0) {
                if (lat != 0.0 && lon != 0.0) {
                    view.notify2LocationAlertAmapActivity(lat, lon);
                } else {
                    if (fromPosition) {
                        view.notify2LocationAlertAmapActivity(locationMarks.get(position).lat, locationMarks.get(position).lon);
                    } else {
                        view.notify2LocationAlertAmapActivity(lat, lon);
                    }
                }
            } else {
                view.notify2LocationAlertAmapActivity(lat, lon);
            }
        }
    }

    /**
     * Checks run in this order: network, non-empty name, name pattern, uniqueness, then proximity.
     * Each failure toasts and stops before any package is sent.
     */
    public void saveLocation(String location) {
        // 判断是否有网络
        if (!SocketUtils.hasNetwork(context)) {
            view.notifyToast(context.getString(R.string.err_network));
        } else {
            newName = location;
            if (!TextUtils.isEmpty(newName)) {
                if (fromPosition) {
                    // Editing without picking a new point reuses the mark's stored coordinates, so
                    // the update keeps its position.
                    if (lat == 0.0 && lon == 0.0) {
                        lat = locationMarks.get(position).lat;
                        lon = locationMarks.get(position).lon;
                    }
                    if (RegExp.StringEditRegExp(newName)) {
                        // An unchanged name skips the uniqueness check, since the mark itself
                        // would otherwise match.
                        if (!editName.equals(newName)) {
                            if (!isNameUnique(newName)) {
                                view.notifyToast(context.getString(R.string.position_editname_hint2));
                                return;
                            }
                        }
                        // excludeSelf is true so the edited mark is not reported as near itself.
                        // The search runs a second time to build the message.
                        if (findNearbyName(new LatLng(lat, lon), true) != null) {
                            view.notifyToast(newName + String.format(context.getString(R.string.position_address_hint), findNearbyName(new LatLng(lat, lon), true)));
                            return;
                        }

                        view.notifyShowDialog(context.getString(R.string.common_loading));
                        // Preserves the mark's current notice switch; a mark without a notice is
                        // sent as off.
                        boolean switchStatus = false;
                        if (locationMarks.get(position).notice != null)
                            switchStatus = locationMarks.get(position).notice.enabled;
                        SocketManager.addLocMarkUpdatePkg(locationMarks.get(position).alertID, locationMarks.get(position).wearerId, locationMarks.get(position).markType,
                                locationMarks.get(position).markIcon, newName, lat, lon, address, switchStatus);
                    } else {
                        view.notifyToast(context.getString(R.string.position_editname_hint));
                    }
                } else {
                    if (RegExp.StringEditRegExp(newName)) {
                        if (!isNameUnique(newName)) {
                            view.notifyToast(context.getString(R.string.position_editname_hint2));
                            return;
                        }
                        // A new mark cannot be saved until a point has been picked on the map.
                        if (lat == 0.0 && lon == 0.0) {
                            view.notifyToast(context.getString(R.string.position_list_hint1));
                            return;
                        }
                        if (findNearbyName(new LatLng(lat, lon), false) != null) {
                            view.notifyToast(newName + String.format(context.getString(R.string.position_address_hint), findNearbyName(new LatLng(lat, lon), false)));
                            return;
                        }

                        view.notifyShowDialog(context.getString(R.string.common_loading));
                        // New marks are sent with icon 0 and notice off.
                        SocketManager.addLocMarkSetPkg(wearerId, newName, markType, 0, lat, lon, address, false);
                    } else {
                        view.notifyToast(context.getString(R.string.position_editname_hint));
                    }
                }
            } else {
                view.notifyToast(context.getString(R.string.position_editname_hint3));
            }
        }
    }

    /**
     *  • Description : 判断是否有相同命名
     *  • @param : name: 位置名称
     *  • @return ： 是否有相同包含相同的 true：没有 false：有
     */
    private boolean isNameUnique(String name) {
        // Uses an exact, case-sensitive comparison against every mark; an empty or null list makes
        // any name unique.
        boolean isUnique = true;
        if (locationMarks != null && locationMarks.size() > 0) {
            for (int i = 0; i < locationMarks.size(); i++) {
                if (locationMarks.get(i).name.equals(name)) {
                    isUnique = false;
                    break;
                }
            }
        }
        return isUnique;
    }

    /**
     *  • Description : 判断周围是否有相同的点
     *  • @param : excludeSelf: 排除自己:true：排除 false：不排除
     */
    private String findNearbyName(LatLng latLng, boolean excludeSelf) {
        // Returns the first mark, in list order, within 200 m straight-line distance of latLng.
        // For example, a mark 150 m away returns its name and one 250 m away does not.
        String nearbyName = null;
        if (excludeSelf) {
            if (locationMarks != null && locationMarks.size() > 0) {
                for (int i = 0; i < locationMarks.size(); i++) {
                    // Excluding by alertID also skips any other mark that shares the edited mark's
                    // alertID.
                    if (locationMarks.get(i).alertID != locationMarks.get(position).alertID && AMapUtils.calculateLineDistance(latLng, new LatLng(locationMarks.get(i).lat, locationMarks.get(i).lon)) <= 200) {
                        nearbyName = locationMarks.get(i).name;
                        break;
                    }
                }
            }
        } else {
            if (locationMarks != null && locationMarks.size() > 0) {
                for (int i = 0; i < locationMarks.size(); i++) {
                    if (AMapUtils.calculateLineDistance(latLng, new LatLng(locationMarks.get(i).lat, locationMarks.get(i).lon)) <= 200) {
                        nearbyName = locationMarks.get(i).name;
                        break;
                    }
                }
            }
        }
        return nearbyName;
    }

    private void reverseGeocode(final LatLng latLng) {
        // The GeocodeSearch is created on a new thread and started with a 200 m radius in
        // "autonavi" coordinates. The answer arrives through onRegeocodeSearched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                geocodeSearch = new GeocodeSearch(context);
                geocodeSearch.setOnGeocodeSearchListener(PositionToEditPresenter.this);

                LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
                geocodeSearch.getFromLocationAsyn(query);
            }
        }).start();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // A result that arrives after release is dropped, because context and view are null by
        // then.
        if (context == null || view == null) {
            return;
        }
        // 获取当前位置信息
        if (i == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {

                address = regeocodeResult.getRegeocodeAddress().getFormatAddress();

            }
            // If the result lacks a formatted address, any address held from earlier is shown
            // again.
            if (address != null) {
                view.updateEditPosition(context.getString(R.string.position_edit_position) + "\n" + address);
            }
        }
    }

    /**
     * Unregisters the receiver and clears references, so late broadcasts and geocode results find
     * nothing to update; call this once.
     */
    public void release() {
        context.unregisterReceiver(receiver);

        context = null;
        view = null;
    }
}
