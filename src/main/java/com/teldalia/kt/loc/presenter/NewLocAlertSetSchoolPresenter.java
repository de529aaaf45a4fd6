/*
 * Drives a screen for choosing a school location for the current wearer and saving it as a
 * location alert. A loaded or picked coordinate starts a background search for nearby schools,
 * either through AMap POI search or through the Google nearby helper, and the results reach the
 * view through the handler. Picking a result, or returning from the map screen, updates the shared
 * latitude, longitude and address fields, which saveAlert then sends as a set or update package.
 * The broadcast receiver follows the socket replies: a successful set or update triggers a query,
 * and a successful query leaves the screen. Construction registers the receiver, so release must
 * be called to undo it.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.NearByGoogleData;
import com.teldalia.kt.loc.data.NewLocalertData;
import com.teldalia.kt.loc.data.PlacesGoogleData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.INewLocAlertSetSchoolView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.LocAleartUtil;
import com.teldalia.kt.utils.PlacesGMapHttpUtils;
import com.teldalia.kt.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NewLocAlertSetSchoolPresenter implements PoiSearch.OnPoiSearchListener {
    /**
     * onLocationResult only reads the returned location extras when it gets this request code.
     */
    public static final int SET_SCHOOL_LOC_ADDRESS = 1113;
    private Context context;
    private INewLocAlertSetSchoolView view;
    /**
     * Latest AMap results; selectItem prefers this list over nearByList whenever it is non-empty.
     */
    private List<PoiItem> poiItems = new ArrayList();
    private Wearer wearer;
    /**
     * True when saving sends an update for alertId instead of creating a new alert; loadFromBundle
     * also forces it on when a stored alert is found.
     */
    private boolean isEdit;
    private String alertId;
    private ArrayList<NewLocalertData> alertList;
    /**
     * Most recent AMap query, kept so onPoiSearched can drop replies to earlier searches.
     */
    private PoiSearch.Query query;
    /**
     * Coordinates and address of the current choice, written by the search callbacks and read by
     * saveAlert; both coordinates being 0 means nothing has been chosen.
     */
    private double longitude;
    private double latitude;
    private String address;
    private List<NearByGoogleData> nearByList = new ArrayList();
    private NewLocalertData alertData;
    private String cityCode;

    /**
     * Handles socket replies in two steps: a successful set or update is followed by a query
     * package, and the query reply closes the dialog and, on status "0", leaves the screen. Any
     * other status on set or update just closes the dialog. A non-empty msg extra is toasted for
     * every action.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if (action.equals("com.teldalia.kt.newlocalertset")) {
                    if ("0".equals(intent.getStringExtra("status"))) {
                        SocketManager.addNewLocAlertQueryPkg();
                    } else {
                        view.notifyDismissDialog();
                    }
                } else if (action.equals("com.teldalia.kt.newlocalertupdate")) {
                    if ("0".equals(intent.getStringExtra("status"))) {
                        // On update success the wearer's location status is reset before querying;
                        // an empty imei is passed when no wearer is loaded.
                        LocAleartUtil.initLocationStatus(context, wearer != null ? wearer.imei : "");
                        SocketManager.addNewLocAlertQueryPkg();
                    } else {
                        view.notifyDismissDialog();
                    }
                } else if (action.equals("com.teldalia.kt.newlocalertquery")) {
                    view.notifyDismissDialog();
                    if ("0".equals(intent.getStringExtra("status"))) {
                        view.notifyToBack();
                    }
                }
                String msg = intent.getStringExtra("msg");
                if (!TextUtils.isEmpty(msg))
                    view.notifyToast(msg);
            } catch (Exception e) {
                e.getCause();
            }
        }
    };
    // 0: POI results ready, 1: address changed, 3: nearby Google results ready
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that built the presenter, so the search threads
            // post here instead of touching the view; the null checks cover messages arriving
            // after release.
            switch (msg.what) {
                case 0:
                    if (view != null) {
                        view.notifyAdapterPoiItemChanged(poiItems);
                    }
                    break;
                case 1:
                    refreshAddress();
                    break;
                case 3:
                    if (view != null) {
                        view.notifyAdapterNearByChanged(nearByList);
                    }
                    break;
            }
        }
    };

    /**
     * Registers the receiver at once, so every instance must be paired with release.
     */
    public NewLocAlertSetSchoolPresenter(Context context, INewLocAlertSetSchoolView view) {
        this.context = context;
        this.view = view;
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.newlocalertset");
        filter.addAction("com.teldalia.kt.newlocalertupdate");
        filter.addAction("com.teldalia.kt.newlocalertquery");
        context.registerReceiver(receiver, filter);
    }


    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        // Results are applied only for code 1000 and only when the reply's query equals the latest
        // one, so a reply to an older search cannot overwrite a newer list.
        if (i == 1000) {
            if (poiResult != null && poiResult.getQuery() != null && poiResult.getQuery().equals(query)) {
                poiItems = new ArrayList<PoiItem>();
                poiItems.clear();
                // The list becomes the result's own list, so selectItem indexes exactly what the
                // adapter was given.
                poiItems = poiResult.getPois();
                handler.sendEmptyMessage(0);
            }
        }
    }


    /**
     * Reads isEdit and the alert id from the bundle, then looks up the stored alert with type 2,
     * the same type saveAlert writes. When found, its location fills the shared fields and, unless
     * a coordinate is 0, a nearby search starts on a background thread. A found alert always
     * switches to edit mode, whatever the bundle said.
     */
    public void loadFromBundle(Bundle bundle) {
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (bundle != null) {
            if (bundle.containsKey("isEdit")) {
                this.isEdit = bundle.getBoolean("isEdit", false);
            }
            if (bundle.containsKey("id")) {
                this.alertId = bundle.getString("id");
            }

        }
        if (wearer != null) {
            alertData = LoveSdk.getLoveSdk().getLocalertById(wearer.imei, 2, alertId);
            if (alertData != null) {
                latitude = alertData.latitude;
                longitude = alertData.longitude;
                address = alertData.address;
                view.updateSchoolAddress(alertData.address);
                if (alertData.latitude != 0 && alertData.longitude != 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Map type 1 selects AMap even on the foreign version; any other value
                            // there uses the Google search with a "lat,lon" string, e.g. 22.5 and
                            // 114.0 give "22.5,114.0".
                            int type = Utils.getIntSharedPreferences(context, "key_maptype", 0, SocketManager.loginMethod);
                            if (Utils.IS_FOREIGN_VERSION && type != 1)
                                searchNearbyGoogle(latitude + "," + longitude);
                            else
                                searchSchools(new LatLonPoint(alertData.latitude, alertData.longitude), extractCity(address));
                        }
                    }).start();
                }

                isEdit = true;
            }
        }
    }

    /**
     * Takes the text between the last province marker and the next city marker, or, with no
     * province marker, everything before the first city marker. With markers P and C, "XPYCZ"
     * gives "Y" and "YCZ" gives "Y"; with neither marker, or a province marker not followed by a
     * city marker, the result is empty. address must not be null.
     */
    public String extractCity(String address) {
        String city = "";
        if (address.isEmpty()) {
            city = "";
        } else if (address.contains(context.getString(R.string.location_address_province))) {
            String s1 = StringUtils.substringAfterLast(address, context.getString(R.string.location_address_province));
            if (s1.contains(context.getString(R.string.location_address_city))) {
                city = StringUtils.substringBefore(s1, context.getString(R.string.location_address_city));
            } else {
                city = "";
            }
        } else if (address.contains(context.getString(R.string.location_address_city))) {
            city = StringUtils.substringBefore(address, context.getString(R.string.location_address_city));
        }

        return city;
    }

    /**
     * Stores the picked address, coordinates and city code, then makes the same provider choice as
     * loadFromBundle, passing the returned city code to the AMap search. data must carry extras
     * when the request code matches.
     */
    public void onLocationResult(int requestCode, Intent data) {
        if (requestCode == SET_SCHOOL_LOC_ADDRESS) {
            address = data.getExtras().getString("address");
            latitude = data.getExtras().getDouble("lat");
            longitude = data.getExtras().getDouble("lon");
            cityCode = data.getExtras().getString("cityCode");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int type = Utils.getIntSharedPreferences(context, "key_maptype", 0, SocketManager.loginMethod);
                    if (Utils.IS_FOREIGN_VERSION && type != 1)
                        searchNearbyGoogle(latitude + "," + longitude);
                    else
                        searchSchools(new LatLonPoint(latitude, longitude), cityCode);
                }
            }).start();
        }
        // The address refresh is posted whatever the request code, so the view always shows the
        // current stored address.
        handler.sendEmptyMessage(1);
    }

    private void searchSchools(LatLonPoint latLonPoint, String city) {
        // Asks for up to 15 results on the first page within 1000 metres of the point; the query
        // is stored before searching so onPoiSearched can match the reply.
        query = new PoiSearch.Query("学校", "科教文化服务", city);
        query.setPageSize(15);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(context, query);
        PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(latLonPoint, 1000);
        poiSearch.setBound(searchBound);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    private void refreshAddress() {
        if (view != null)
            view.updateSchoolAddress(address);
    }


    /**
     * With AMap results present, the pick is applied at once with an address joined from city,
     * district and snippet. Otherwise the Google item's id is resolved to a coordinate by the
     * helper in mode 4, and the fields change only when a coordinate comes back. index must be
     * within the list being used.
     */
    public void selectItem(final int index) {
        if (poiItems != null && poiItems.size() > 0) {
            address = poiItems.get(index).getCityName() + poiItems.get(index).getAdName() + poiItems.get(index).getSnippet();
            latitude = poiItems.get(index).getLatLonPoint().getLatitude();
            longitude = poiItems.get(index).getLatLonPoint().getLongitude();
            handler.sendEmptyMessage(1);
        } else if (nearByList != null && nearByList.size() > 0) {
            try {
                new PlacesGMapHttpUtils(context, 4, nearByList.get(index).Idlocation, "", new PlacesGMapHttpUtils.SearchGMapListener() {
                    @Override
                    public void onPlacesResult(List<PlacesGoogleData> list) {

                    }

                    @Override
                    public void onLatLngResult(LatLng latLng) {
                        if (latLng != null) {
                            latitude = latLng.latitude;
                            longitude = latLng.longitude;
                            // The address comes from the nearby item itself, not from the resolved
                            // coordinate.
                            address = nearByList.get(index).address;
                            handler.sendEmptyMessage(1);
                        } else {
                            view.notifyToast(context.getString(R.string.location_address_search_error));
                        }
                    }

                    @Override
                    public void onNearbyResult(List<NearByGoogleData> nearByGoogleDatas) {

                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Foreign builds open the Google map screen with the current coordinates; others open the AMap
     * screen, which also receives the address.
     */
    public void openMap() {
        Utils.getIntSharedPreferences(context, "key_maptype", 0, SocketManager.loginMethod);
        if (Utils.IS_FOREIGN_VERSION)//海外版本导航
            view.notify2CommonGMapActivity(latitude, longitude);
        else
            view.notify2NewLocationAlertAmapActivity(latitude, longitude, address);
    }

    /**
     * The argument only gates the save; the alert is built from the stored address and
     * coordinates. A choice of 0,0 is rejected. In edit mode without an alert id nothing is added,
     * so no dialog is shown and no package is sent. The outcome arrives later through the
     * receiver.
     */
    public void saveAlert(String address) {
        if (address == null || address == "" || address.length() <= 0) {
            view.notifyToast(context.getString(R.string.new_localert_tv_hint3));
            return;
        }
        if (latitude == 0 && longitude == 0) {
            view.notifyToast(context.getString(R.string.new_localert_tv_hint5));
            return;
        }
        if (wearer != null) {
            alertList = new ArrayList<NewLocalertData>();
            alertList.clear();
            if (isEdit) {
                if (alertId != null && alertId != "") {
                    NewLocalertData data = new NewLocalertData(alertId, 2, "学校", wearer.imei, wearer.id, longitude, latitude, 4, this.address);
                    alertList.add(data);
                }
            } else {
                NewLocalertData data = new NewLocalertData(2, "学校", wearer.imei, wearer.id, longitude, latitude, 4, this.address);
                alertList.add(data);
            }
            if (alertList != null && alertList.size() > 0) {
                view.notifyShowDialog(context.getString(R.string.tips_network_waiting));
                if (isEdit)
                    SocketManager.addNewLocAlertUpdatePkg(alertList);
                else
                    SocketManager.addNewLocAlertSetPkg(alertList);
            }
        }
    }

    /**
     * Runs the helper in mode 2 for the given "lat,lon" string; its nearby result replaces
     * nearByList wholesale and is shown through message 3.
     */
    private void searchNearbyGoogle(String coordDst) {
        if (coordDst == null || coordDst == "")
            return;

        try {
            new PlacesGMapHttpUtils(context, 2, "", coordDst, new PlacesGMapHttpUtils.SearchGMapListener() {
                @Override
                public void onPlacesResult(List<PlacesGoogleData> list) {

                }

                @Override
                public void onLatLngResult(LatLng latLng) {

                }

                @Override
                public void onNearbyResult(List<NearByGoogleData> nearByGoogleDatas) {
                    nearByList = nearByGoogleDatas;
                    handler.sendEmptyMessage(3);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops pending handler messages before clearing the view and unregisters the receiver; the
     * presenter cannot be used afterwards, and a second call would fail because context is null.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }
}
