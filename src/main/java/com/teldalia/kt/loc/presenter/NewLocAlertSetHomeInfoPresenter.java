/*
 * Drives the screen that creates or edits one home safe-zone alert, holding its coordinates,
 * address and home WiFi MAC/SSID as shared state. initFromBundle loads a stored alert, and
 * onActivityResult and selectPoi replace the location. Nearby-place searches (AMap POI or the
 * Google helper) run off the caller's thread, store their lists in fields and post codes to
 * messageHandler, which pushes the lists and texts to the view. saveAlert validates the input and
 * queues a set or update packet on SocketManager. alertReceiver turns the server replies into a
 * follow-up query and closes the screen on success, and release must be called to unregister it.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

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
import com.teldalia.kt.loc.inf.INewLocAlertSetHomeInfoView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.LocAleartUtil;
import com.teldalia.kt.utils.PlacesGMapHttpUtils;
import com.teldalia.kt.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NewLocAlertSetHomeInfoPresenter implements PoiSearch.OnPoiSearchListener {

    /**
     * Request codes checked in onActivityResult to tell a WiFi pick (SET_HOME_WIFI) from an
     * address pick (SET_HOME_LOC_ADDRESS).
     */
    public static final int SET_HOME_WIFI = 1111;
    public static final int SET_HOME_LOC_ADDRESS = 1112;

    private Wearer wearer;
    // 编辑传进来的id
    private String alertId;
    // 是否编辑模式（修改安全区域）
    private boolean isEdit;
    // 获取搜索出地址的名称
    private String homeAddress;
    // 是否已选择新地址
    private boolean locationPicked;
    // 家的WiFi地址
    private String homeMac;
    // 家的WiFi名称
    private String homeSsid;
    // 城区代码
    private String cityCode;

    /**
     * Zero is treated as "no location": initFromBundle skips the nearby search if either value is
     * 0, and saveAlert rejects the save only when both are 0.
     */
    private double homeLatitude;
    private double homeLongitude;

    // 地址搜索部分
    private int pageNum = 0;
    /**
     * Kept so handlePoiResult can drop results that belong to an earlier query.
     */
    private PoiSearch.Query poiQuery;
    private PoiResult poiResult; // poi返回的结果
    private List<PoiItem> poiItems = new ArrayList<PoiItem>(); // poi数据

    private NewLocalertData alertData;
    private List<NewLocalertData> alertList = new ArrayList<NewLocalertData>();

    // 国外版搜索
    private List<NearByGoogleData> nearbyList = new ArrayList<NearByGoogleData>();

    /**
     * Message codes: 0 refreshes the POI list, 1 refreshes the address and WiFi text from the
     * fields, and 3 refreshes both lists after a Google nearby search. Background threads and
     * search callbacks post here so that view calls run on the thread that created the presenter.
     * The null checks skip the view once release has cleared it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if(infoView != null) {
                        infoView.notifyAdapterPoiItemChanged(poiItems);
                    }
                    break;
                case 1:
                    if(infoView != null) {
                        updateHomeViews(null);
                    }
                    break;
                case 3:
                    if(infoView != null) {
                        infoView.notifyAdapterPoiItemChanged(poiItems);
                        infoView.notifyAdapterNearByChanged(nearbyList);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private INewLocAlertSetHomeInfoView infoView;
    private Context appContext;

    /**
     * The receiver is registered at construction, so every instance needs a matching release call.
     */
    public NewLocAlertSetHomeInfoPresenter(Context mContext, INewLocAlertSetHomeInfoView mView) {
        this.appContext = mContext;
        this.infoView = mView;
        registerAlertReceiver();
    }

    /**
     * 注册安全位置广播
     */
    private void registerAlertReceiver() {
        IntentFilter filter = new IntentFilter();
        // These three actions are the reply broadcasts handled in alertReceiver.
        filter.addAction("com.teldalia.kt.newlocalertset");
        filter.addAction("com.teldalia.kt.newlocalertupdate");
        filter.addAction("com.teldalia.kt.newlocalertquery");
        appContext.registerReceiver(alertReceiver, filter);
    }

    /**
     * Returns early with fields left at their defaults when there is no current wearer or no
     * stored type-1 alert matches the id. Otherwise it copies the alert into the fields, shows it,
     * and starts a nearby search from the stored coordinates on a new thread.
     */
    public void initFromBundle(Bundle bundle) {
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (wearer == null) {
            return;
        }
        if (bundle != null) {
            if (bundle.containsKey("isEdit")) {
                isEdit = bundle.getBoolean("isEdit");
            }
            if (bundle.containsKey("id")) {
                alertId = bundle.getString("id");
            }
        }

        alertData = LoveSdk.getLoveSdk().getLocalertById(wearer.imei, 1, alertId);
        if (alertData == null) {
            return;
        }

        homeLatitude = alertData.latitude;
        homeLongitude = alertData.longitude;
        homeAddress = alertData.address;
        homeMac = alertData.mac;
        homeSsid = alertData.ssid;

        updateHomeViews(alertData);

        if (homeLatitude != 0 && homeLongitude != 0) {
            // 调用附近地址搜索
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 国外版为谷歌版
                    if (Utils.IS_FOREIGN_VERSION) {
                        // The Google search takes "lat,lon" text, for example 22.5 and 114.0
                        // become "22.5,114.0".
                        searchNearby(homeLatitude + "," + homeLongitude);
                    } else {
                        // 按地址中的城市名搜索
                        searchPoi(new LatLonPoint(homeLatitude, homeLongitude), parseCityName(homeAddress));
                    }
                }
            }).start();
        }

        // This point is reached only when a stored alert was found, so the screen switches to edit
        // mode whatever the bundle said.
        isEdit = true;

    }

    /**
     * 显示地图
     */
    public void showMap() {
        // 0-高德 1-谷歌
        int key_maptype = Utils.getIntSharedPreferences(appContext, "key_maptype", 0, SocketManager.loginMethod);

        // Here the Google map opens for the foreign build or when the saved map-type preference is
        // 1. Otherwise the AMap screen opens, and it also gets the current address.
        if (Utils.IS_FOREIGN_VERSION || key_maptype == 1) {
            infoView.notify2CommonGMapActivity(homeLatitude, homeLongitude);
        } else {
            infoView.notify2NewLocationAlertAmapActivity(homeLatitude, homeLongitude, homeAddress);
        }
    }

    /**
     * Stored WiFi is attached only while no new location has been picked. Each call resets the
     * flag, so after a location pick only the first call leaves the WiFi out.
     */
    public Intent attachWifiExtras(Intent intent) {
        if (!locationPicked) {// 已选地址家WIFI信息无效
            Bundle bundle = new Bundle();
            bundle.putString("mac", homeMac);
            bundle.putString("ssid", homeSsid);
            intent.putExtras(bundle);
        }

        // 重置为未选中新地址状态
        locationPicked = false;

        return intent;
    }

    /**
     * 保存家安全区域
     *
     * @param name
     * @param radius
     * @param range
     */
    public void saveAlert(String name, String radius, String range) {
        // 家的名称判断
        if (name == null || name == "" || name.length() <= 0) {
            infoView.notifyToast(appContext.getString(R.string.new_localert_tv_hint1));
            return;
        }

        // The name must not clash with another home alert of this wearer; see
        // isAlertNameAvailable.
        if (!isAlertNameAvailable(name)) {
            infoView.notifyToast(appContext.getString(R.string.new_localert_tv_hint19));
            return;
        }

        // 半径判断
        if (radius == null || radius == "" || radius.length() <= 0) {
            infoView.notifyToast(appContext.getString(R.string.new_localert_tv_hint2));
            return;
        }

        // Both coordinates still 0 means no location was ever set or picked.
        if (homeLatitude == 0 && homeLongitude == 0) {
            infoView.notifyToast(appContext.getString(R.string.new_localert_tv_hint5));
            return;
        }
        // The wearer is set only by initFromBundle, so a save before that call does nothing.
        if (wearer == null) {
            return;
        }

        // Rebuilt on every save so the packet carries only this one alert.
        alertList = new ArrayList<NewLocalertData>();
        alertList.clear();

        if (isEdit) {
            if (alertId == null || alertId == "") {
                return;
            }
            // 编辑参数
            NewLocalertData locData;
            // A non-empty range keeps the home WiFi. An empty one saves the alert with blank MAC
            // and SSID.
            if (range != null && range != "" && range.length() > 0) {
                // The update form carries alertId so the server changes the existing alert; the
                // create form below has no id.
                locData = new NewLocalertData(alertId, 1, name, wearer.imei, wearer.id, homeLongitude, homeLatitude, 4, radius, homeMac, homeSsid);
            } else {
                locData = new NewLocalertData(alertId, 1, name, wearer.imei, wearer.id, homeLongitude, homeLatitude, 4, radius, "", "");
            }
            alertList.add(locData);
        } else {
            // 设置参数
            NewLocalertData locData;
            if (range != null && range != "" && range.length() > 0) {
                locData = new NewLocalertData(1, name, wearer.imei, wearer.id, homeLongitude, homeLatitude, 4, radius, homeMac, homeSsid);
            } else {
                locData = new NewLocalertData(1, name, wearer.imei, wearer.id, homeLongitude, homeLatitude, 4, radius, "", "");
            }
            alertList.add(locData);
        }

        if (alertList != null && alertList.size() > 0) {
            infoView.notifyShowDialog(appContext.getString(R.string.tips_network_waiting));

            // The reply comes back as a broadcast to alertReceiver, which dismisses this waiting
            // dialog.
            if (isEdit) {
                SocketManager.addNewLocAlertUpdatePkg(alertList);
            } else {
                SocketManager.addNewLocAlertSetPkg(alertList);
            }
        }
    }

    /**
     * ************************ 解析城市 *******************************
     */
    public String parseCityName(String homeName) {

        // Takes the text after the last province marker and before the next city marker, or, with
        // no province marker, the text before the first city marker. With province marker P and
        // city marker C: "aPbCc" gives "b", "bCc" gives "b", "aPb" gives "" and "abc" gives "".
        String cityName = "";
        if (homeName.isEmpty()) {// 清空所有城区信息
            cityName = "";
        } else if (homeName.contains(appContext.getString(R.string.location_address_province))) { // 地址中包含省
            String tmpadress = StringUtils.substringAfterLast(homeName, appContext.getString(R.string.location_address_province));
            if (tmpadress.contains(appContext.getString(R.string.location_address_city))) {
                cityName = StringUtils.substringBefore(tmpadress, appContext.getString(R.string.location_address_city));
            } else {// 地址中包含省而没有市
                cityName = "";
            }
        } else if (homeName.contains(appContext.getString(R.string.location_address_city))) { // 地址中不包含省，但包含市
            cityName = StringUtils.substringBefore(homeName, appContext.getString(R.string.location_address_city));
        } else {// 地址中既不包含省，也不包含市
            cityName = "";
        }
        return cityName;
    }

    /**
     * 名称是否存在
     */
    public boolean isAlertNameAvailable(String name) {
        // Without a wearer there is nothing to compare against, so any name passes.
        if (wearer == null) {
            return true;
        }
        List<NewLocalertData> nameList = new ArrayList<NewLocalertData>();
        nameList.clear();

        nameList = LoveSdk.getLoveSdk().getHomeAlerts(wearer.imei);

        if (nameList != null && nameList.size() > 0) {
            for (NewLocalertData data : nameList) {
                // In edit mode the alert being edited is skipped, so it may keep its own name.
                if (isEdit && !data.id.equals(alertId) && data.name.equals(name)) {
                    return false;
                }

                if (!isEdit && data.name.equals(name)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A WiFi result clears locationPicked so the chosen WiFi is shown and later attached. An
     * address result stores the place, starts a nearby search on a new thread and sets
     * locationPicked. In every case, even for another request code, message 1 refreshes the view.
     */
    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode == NewLocAlertSetHomeInfoPresenter.SET_HOME_WIFI) {
            // 显示WIFI信息
            homeMac = data.getExtras().getString("mac");
            homeSsid = data.getExtras().getString("ssid");
            locationPicked = false;
        } else if (requestCode == NewLocAlertSetHomeInfoPresenter.SET_HOME_LOC_ADDRESS) {
            // 显示地址信息
            homeAddress = data.getExtras().getString("address");
            homeLatitude = data.getExtras().getDouble("lat");
            homeLongitude = data.getExtras().getDouble("lon");
            cityCode = data.getExtras().getString("cityCode");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    int mapType = Utils.getIntSharedPreferences(appContext, "key_maptype", 0, SocketManager.loginMethod);
                    // Unlike initFromBundle, this path also picks the Google search when the
                    // map-type preference is 1.
                    if (Utils.IS_FOREIGN_VERSION || mapType == 1) {
                        searchNearby(homeLatitude + "," + homeLongitude);
                    } else {
                        // Uses the city code returned with the picked address instead of parsing
                        // the address text.
                        searchPoi(new LatLonPoint(homeLatitude, homeLongitude), cityCode);
                    }
                }
            }).start();

            locationPicked = true;
        }

        messageHandler.sendEmptyMessage(1);

    }

    /**
     * 地图搜索
     */
    private void searchPoi(LatLonPoint latLon, String city) {
        // Each search restarts at the first page, with 15 items per page within a circle of radius
        // 1000 around latLon.
        pageNum = 0;
        poiQuery = new PoiSearch.Query("", "\u5546\u52a1\u4f4f\u5b85", city);
        // keyWord表示搜索字符串，
        // 第二个参数表示POI搜索类型，二者选填其一，选用POI搜索类型时建议填写类型代码，码表可以参考下方（而非文字）
        // cityCode表示POI搜索区域，可以是城市编码也可以是城市名称，也可以传空字符串，空字符串代表全国在全国范围内进行搜索
        poiQuery.setPageSize(15);// 设置每页最多返回多少条poiitem
        poiQuery.setPageNum(pageNum);// 设置查第一页

        PoiSearch poiSearch = new PoiSearch(appContext, poiQuery);
        poiSearch.setBound(new PoiSearch.SearchBound(latLon, 1000));
        // Results come back to onPoiSearched on this presenter.
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    public void handlePoiResult(PoiResult result) {
        // A result for a superseded query is ignored, so a slow earlier search can't overwrite the
        // newer list.
        if (result.getQuery().equals(poiQuery)) {
            poiItems = new ArrayList<PoiItem>();
            poiItems.clear();

            poiResult = result;
            poiItems = poiResult.getPois();

            messageHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onPoiItemSearched(final PoiItem detail, int rCode) {
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Results with any other code, or with no query attached, are dropped without telling the
        // view.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                handlePoiResult(result);
            }
        }
    }

    /**
     * position must index the list that is currently shown. A non-empty POI list takes priority,
     * and its address is built from the city name, area name and snippet joined together.
     * Otherwise the Google entry's place id is resolved to coordinates (helper mode 4), and only
     * onLatLngResult is used; a null point shows an error toast.
     */
    public void selectPoi(final int position) {
        if (poiItems != null && poiItems.size() > 0) {
            homeAddress = poiItems.get(position).getCityName() + poiItems.get(position).getAdName() + poiItems.get(position).getSnippet();
            homeLatitude = poiItems.get(position).getLatLonPoint().getLatitude();
            homeLongitude = poiItems.get(position).getLatLonPoint().getLongitude();
            locationPicked = true;
            messageHandler.sendEmptyMessage(1);
        } else if (nearbyList != null && nearbyList.size() > 0) {
            try {
                new PlacesGMapHttpUtils(appContext,
                        4,
                        nearbyList.get(position).Idlocation,
                        "", new PlacesGMapHttpUtils.SearchGMapListener() {
                    @Override
                    public void onNearbyResult(List<NearByGoogleData> list) {
                    }

                    @Override
                    public void onPlacesResult(List<PlacesGoogleData> list) {
                    }

                    @Override
                    public void onLatLngResult(LatLng latLng) {
                        if (latLng != null) {
                            homeLatitude = latLng.latitude;
                            homeLongitude = latLng.longitude;
                            homeAddress = nearbyList.get(position).address;
                            locationPicked = true;
                            messageHandler.sendEmptyMessage(1);
                        } else {
                            infoView.notifyToast(appContext.getString(R.string.location_address_search_error));
                        }
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null argument redraws from the fields. After a new location is picked the WiFi shows
     * blank, because attachWifiExtras won't pass the old WiFi on. A stored alert also sets the
     * name.
     */
    private void updateHomeViews(NewLocalertData data) {
        if (data == null) {
            if (locationPicked) {// 显示已选地址
                infoView.updateHomeWiFi(" ");
            } else {
                infoView.updateHomeWiFi(homeSsid);
            }

            infoView.updateHomeAddress(homeAddress);
        } else {
            infoView.updateHomeWiFi(data.ssid);
            infoView.updateHomeAddress(data.address);
            infoView.updateHomeName(data.name);
        }
    }

    /**
     * 根据经纬度 搜附近地址 异步函数执行完了才走界面函数
     */
    private void searchNearby(String location) {
        if (location == null || location == "") {
            return;
        }
        try {
            // Mode 1 searches near the "lat,lon" text. The result replaces nearbyList and empties
            // poiItems, so selectPoi then reads the Google list, and message 3 redraws both lists.
            new PlacesGMapHttpUtils(appContext,
                    1,
                    "",
                    location, new PlacesGMapHttpUtils.SearchGMapListener() {
                @Override
                public void onNearbyResult(List<NearByGoogleData> list) {
                    nearbyList = list;
                    poiItems = new ArrayList<PoiItem>();
                    messageHandler.sendEmptyMessage(3);
                }

                @Override
                public void onPlacesResult(List<PlacesGoogleData> list) {
                }

                @Override
                public void onLatLngResult(LatLng latLng) {
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reply chain: a successful set triggers a query, a successful update resets the location
     * status and then triggers a query, and a query reply dismisses the waiting dialog and leaves
     * the screen on status "0". Any "msg" extra is shown as a toast whatever the action.
     */
    BroadcastReceiver alertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.teldalia.kt.newlocalertset")) {
                if ("0".equals(intent.getStringExtra("status"))) {
                    SocketManager.addNewLocAlertQueryPkg();
                }
            } else if (action.equals("com.teldalia.kt.newlocalertupdate")) {
                if ("0".equals(intent.getStringExtra("status"))) {
                    LocAleartUtil.initLocationStatus(context, wearer != null ? wearer.imei : "");
                    SocketManager.addNewLocAlertQueryPkg();
                }
            } else if (action.equals("com.teldalia.kt.newlocalertquery")) {
                infoView.notifyDismissDialog();
                if ("0".equals(intent.getStringExtra("status"))) {
                    infoView.notifyToBack();// 保存成功后返回
                }
            }

            String msg = intent.getStringExtra("msg");
            if (msg != null && msg != "") {
                infoView.notifyToast(msg);// 当前页面提示error msg
            }
        }
    };

    /**
     * Pending messages are removed before the view is cleared. After this call the presenter can't
     * be used again, because appContext is null.
     */
    public void release() {
        messageHandler.removeCallbacksAndMessages(null);
        appContext.unregisterReceiver(alertReceiver);
        appContext = null;
        infoView = null;
    }
}
