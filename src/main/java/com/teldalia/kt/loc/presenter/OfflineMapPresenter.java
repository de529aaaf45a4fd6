/*
 * Builds the list of offline maps shown to the user, and keeps it in step with download state. The
 * constructor points the map SDK's storage directory at a local folder and registers a receiver
 * for reverse-geocode broadcasts. locateWearers asks for one address per wearer that has a
 * position. The receiver collects those addresses, and when it has one per located wearer it sends
 * message 0, which starts CityLoadThread. That thread merges the addresses with the cities
 * recorded under "download_map" in preferences, producing single-key maps ("city" →
 * OfflineMapCity) in cityEntries. Message 2 then sorts them by name and creates the adapter;
 * message 3 refreshes it and message 4 shows a toast. initData must run before locateWearers or
 * any broadcast, since it creates locationUtil, prefs and engine.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.services.core.LatLonPoint;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.response.CurrentCityData;
import com.teldalia.kt.loc.inf.IOfflineMapPresenter;
import com.teldalia.kt.loc.inf.IOfflineMapView;
import com.teldalia.kt.utils.LocationAMapUtil;
import com.teldalia.kt.utils.OffLineMapManagerEngine;
import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineMapPresenter implements IOfflineMapPresenter {

    private final String tag = "OfflineMapActivity";
    private static final String DOWNLOAD_MAP = "download_map";
    private IOfflineMapView view;
    private Context context;
    private CopyOnWriteArrayList<Wearer> wearers;
    private CopyOnWriteArrayList<Wearer> wearersWithLocation;
    private double latitude = 0;
    private double longitude = 0;
    private String address;
    private SharedPreferences prefs;
    private LocationAMapUtil locationUtil;
    private CurrentCityData currentCity;
    private OffLineMapManagerEngine engine;
    public int mapType;
    private LatLng latLng;
    /**
     * Addresses taken from geocode broadcasts. After the expected count is reached, it holds only
     * the distinct addresses, in arrival order.
     */
    public List<String> regeoAddresses = new ArrayList<>();
    /**
     * Stays null until initData runs. Each element is a map whose only key is "city". The same
     * list object is passed to the view, so its order is the adapter's order.
     */
    private List<Map<String, OfflineMapCity>> cityEntries = null;
    private CopyOnWriteArrayList<Wearer> allWearers;

    public OfflineMapPresenter(Context context, IOfflineMapView view) {
        this.context = context;
        this.view = view;
        // Runs in the constructor, so the storage path is set before initData gets the engine. It
        // becomes an empty string when external storage is not mounted.
        MapsInitializer.sdcardDir = getMapDirectory();//设置sdcard的存储路径
        registerRegeocodeReceiver();
    }

    /**
     * Registers this presenter with the shared engine; release undoes this with clearPresenters.
     * The location utility is switched to offline search before any address request.
     */
    public void initData() {
        if (LoveSdk.getLoveSdk().trackerData != null) {
            this.allWearers = LoveSdk.getLoveSdk().trackerData.mWearers;
        }
        locationUtil = new LocationAMapUtil(context);
        //将模式设为离线
        locationUtil.setSearchMode("offline");
        cityEntries = new ArrayList<>();
        prefs = context.getSharedPreferences("key_offline_maps_set", Context.MODE_PRIVATE);
        engine = OffLineMapManagerEngine.getInstance(context);
        engine.addPresenter(this);
    }

    /**
     * Each broadcast appends the address locationUtil currently holds. The count is compared
     * before duplicates are removed. For example, three located wearers in cities A, B, A give
     * three broadcasts, so the size reaches 3, and the list is then reduced to [A, B] before
     * message 0.
     */
    BroadcastReceiver regeoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.teldalia.kt.regeocode")) {
                address = locationUtil.getAddress();
                regeoAddresses.add(address);
                // Relies on wearersWithLocation, which locateWearers sets. That list holds the
                // number of broadcasts to wait for.
                if (regeoAddresses.size() == wearersWithLocation.size()) {
                    Set<String> strings = new LinkedHashSet<>();
                    strings.addAll(regeoAddresses);
                    regeoAddresses.clear();
                    regeoAddresses.addAll(strings);
                    handler.sendEmptyMessage(0);
                }
            }
        }
    };

    private void registerRegeocodeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teldalia.kt.regeocode");
        context.registerReceiver(regeoReceiver, intentFilter);
    }

    // 获取离线地图的存储路径，外部存储未挂载时返回空字符串
    private String getMapDirectory() {
        String mapIMEI = "";
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // mkdir creates only the last directory of the path, and only when its parent already
            // exists.
            File dirFile = new File(Utils.MAP_PATH);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            mapIMEI = dirFile.toString() + "/";
        }
        return mapIMEI;
    }

    /**
     * 定位手表设备
     */
    public void locateWearers() {
        // wearersWithLocation starts as a copy of all wearers, and those without a usable position
        // are removed. What remains is the number of addresses the receiver waits for. Any
        // exception, for example from a wearer whose loc is null, is swallowed.
        try {
            wearers = LoveSdk.getLoveSdk().getWearers();
            if (wearers != null) {
                wearersWithLocation = new CopyOnWriteArrayList<>();
                wearersWithLocation.addAll(wearers);
                view.notifyShowDialog(context.getString(R.string.is_loading));
                for (int i = 0; i < wearers.size(); i++) {
                    String imei = wearers.get(i).imei;
                    // A latitude or longitude of exactly 0 counts as no fix, and that wearer is
                    // dropped from the expected broadcast count. A missing map entry is treated
                    // the same way.
                    if (LoveSdk.getLoveSdk().leastTrackerDataMap.get(imei) == null || LoveSdk.getLoveSdk().leastTrackerDataMap.get(imei).loc.getLat() == 0 || LoveSdk.getLoveSdk().leastTrackerDataMap.get(imei).loc.getLon() == 0) {
                        wearersWithLocation.remove(wearers.get(i));
                    } else {
                        // latLng, latitude and longitude are overwritten on each pass, so they
                        // keep only the last wearer requested.
                        latLng = new LatLng(LoveSdk.getLoveSdk().leastTrackerDataMap.get(imei).loc.getLat(),
                                LoveSdk.getLoveSdk().leastTrackerDataMap.get(imei).loc.getLon());
                        latitude = latLng.latitude;
                        longitude = latLng.longitude;
                        //发送请求
                        locationUtil.requestAddress(new LatLonPoint(latitude, longitude));
                    }
                }
                // With no located wearer, no broadcast will come, so message 0 is sent directly.
                // The list is then built from the preference records alone.
                if (wearersWithLocation.isEmpty()) {
                    handler.sendEmptyMessage(0);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 离线地图城区加载线程
     */
    private class CityLoadThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // The geocoded addresses are added first. A recorded city whose name is not among
                // them is appended. A recorded city that matches an address replaces the existing
                // entry, which is removed and re-appended. For example, addresses [A] and records
                // [A, C] give [A, C], with A's city fetched again from the engine.
                for (int i = 0; i < regeoAddresses.size(); i++) {
                    OfflineMapCity city = engine.getCity(regeoAddresses.get(i));
                    Map<String, OfflineMapCity> entry = new HashMap<>();
                    entry.put("city", city);
                    cityEntries.add(entry);
                }
                String timeStamps = prefs.getString(DOWNLOAD_MAP, null);
                // getString returns null when nothing has been recorded. Parsing null throws, and
                // the catch skips all recorded cities.
                JSONArray jsonArray = new JSONArray(timeStamps);
                if (jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // The cast holds because an array parsed from a string stores its objects
                        // as JSONObject.
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        if (!regeoAddresses.contains(jsonObject.getString("city"))) {
                            OfflineMapCity city = engine.getCity(jsonObject.getString("city"));
                            Map<String, OfflineMapCity> entry = new HashMap<>();
                            entry.put("city", city);
                            cityEntries.add(entry);
                        } else {
                            OfflineMapCity city = null;
                            for (int j = 0; j < cityEntries.size(); j++) {
                                if (cityEntries.get(j).get("city").getCity().equals(jsonObject.getString("city"))) {
                                    city = engine.getCity(jsonObject.getString("city"));
                                    cityEntries.remove(j);
                                }
                            }
                            Map<String, OfflineMapCity> entry = new HashMap<>();
                            entry.put("city", city);
                            cityEntries.add(entry);
                        }
                    }
                }
            } catch (Exception e) {
                e.getCause();
            }
            // Sent after the catch as well, so the adapter is still created and the loading dialog
            // dismissed after a parse error.
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Made with no Looper argument, so it is bound to the thread that builds the presenter.
     * CityLoadThread's message 2 is therefore handled there, not on the worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    new CityLoadThread().start();
                    break;
                case 2:
                    if (cityEntries != null) {
                        try {
                            // Sorts by city name with String.compareTo, which orders by UTF-16
                            // code units. If any entry has no city the sort throws; the catch then
                            // leaves the list unsorted but still shows it.
                            Collections.sort(cityEntries, new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {
                                    return compareMaps((Map<String, OfflineMapCity>) o1, (Map<String, OfflineMapCity>) o2);
                                }

                                public int compareMaps(Map<String, OfflineMapCity> map1, Map<String, OfflineMapCity> map2) {
                                    return map1.get("city").getCity().compareTo(map2.get("city").getCity());
                                }
                            });
                        } catch (Exception e) {
                            e.getCause();
                        }
                        view.notifyCreateAdapter(cityEntries);
                        view.notifyDismissDialog();
                    }
                    break;
                case 3:
                    // Refreshes only when there is something to show, so an empty or not-yet-built
                    // list leaves the adapter as it is.
                    if (cityEntries != null && cityEntries.size() != 0) {
                        view.notifyAdapterDataChanged(cityEntries);
                    }
                    break;
                case 4:
                    view.notifyToast(context.getString(R.string.operation_succ));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void loadOfflineMapData() {
        handler.sendEmptyMessage(3);
    }

    /**
     * With result 200, an entry is appended for every recorded city. Duplicates are then dropped
     * through LinkedHashSet, and the result is sorted by name. Duplicate detection uses
     * Map.equals, so two entries count as equal only when their "city" values are equal by
     * OfflineMapCity.equals. Any other result code only refreshes.
     */
    public void onActivityResult(int resultCode, Intent data) {
        if (resultCode == 200) {
            data.getStringExtra("cityName");
            //再次刷新preferences文件
            prefs = context.getSharedPreferences("key_offline_maps_set", Context.MODE_PRIVATE);
            try {
                if (!prefs.getAll().isEmpty()) {
                    String timeStamps = prefs.getString(DOWNLOAD_MAP, null);
                    JSONArray jsonArray = new JSONArray(timeStamps);

                    List<Map<String, OfflineMapCity>> entries = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                        String dlCityName = jsonObject.get("city").toString();
                        Map<String, OfflineMapCity> entry = new HashMap<>();
                        entry.put("city", engine.getCity(dlCityName));
                        entries.add(entry);
                    }
                    cityEntries.addAll(entries);
                    Set<Map<String, OfflineMapCity>> set = new LinkedHashSet<>();
                    set.addAll(cityEntries);
                    cityEntries.clear();
                    cityEntries.addAll(set);
                    Collections.sort(cityEntries, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareMaps((Map<String, OfflineMapCity>) o1, (Map<String, OfflineMapCity>) o2);
                        }

                        public int compareMaps(Map<String, OfflineMapCity> map1, Map<String, OfflineMapCity> map2) {
                            return map1.get("city").getCity().compareTo(map2.get("city").getCity());
                        }
                    });
                    handler.sendEmptyMessage(3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void applyOfflineMapParams(Map<String, String> params) {
        String cityName = params.get("name");
        String state = params.get("state");
        for (int i = 0; i < cityEntries.size(); i++) {
            if (cityEntries.get(i).get("city").getCity().equals(cityName)) {
                cityEntries.get(i).get("city").setState(Integer.parseInt(state));
            }
        }
        handler.sendEmptyMessageDelayed(3, 1000);
    }

    /**
     * 用户选择离线地图城市回调
     */
    public void onMapSelected(String city, int mapType) {
        // The map type is stored in a public field, so callers can read it after the engine
        // update.
        engine.updateCity(city);
        this.mapType = mapType;
    }

    public void refreshMineCity(String cityName) {
        // Downloads through the engine's MINE source; the list refreshes one second later so the
        // new state can show.
        engine.downloadCity(cityName, OffLineMapManagerEngine.MINE);
        handler.sendEmptyMessageDelayed(3, 1000);
    }

    /**
     * 记录下载任务
     *
     * @param cityName 城市名
     */
    public void recordDownloadCity(String cityName) {
        // Appends {city, state 0} to the "download_map" array only when the name is not already
        // there. Three cases are handled: no preferences at all, an empty array, or an existing
        // array. If the file has other keys but no "download_map", parsing null throws and nothing
        // is recorded.
        try {
            prefs = context.getSharedPreferences("key_offline_maps_set", Context.MODE_PRIVATE);
            //判断下载地图记录是否为空，若为空，则初始化list
            if (!prefs.getAll().isEmpty()) {
                String timeStamps = prefs.getString(DOWNLOAD_MAP, null);
                JSONArray jsonArray = new JSONArray(timeStamps);
                if (jsonArray.length() != 0) {
                    List<String> strings = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                        String dlCityName = jsonObject.get("city").toString();
                        strings.add(dlCityName);
                    }
                    if (!strings.contains(cityName)) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("city", cityName); // 下载的地图名称
                        jsonObject.put("state", 0); // 地图下载状态
                        // Using put with the current length as the index appends the object at the
                        // end.
                        jsonArray.put(jsonArray.length(), jsonObject);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(DOWNLOAD_MAP, jsonArray.toString());
                        editor.commit();
                    }
                } else {
                    JSONArray pushJsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("city", cityName); // 下载的地图名称
                    jsonObject.put("state", 0); // 地图下载状态
                    pushJsonArray.put(jsonObject);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(DOWNLOAD_MAP, pushJsonArray.toString());
                    editor.commit();

                }
            } else {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("city", cityName); // 下载的地图名称
                jsonObject.put("state", 0); // 地图下载状态
                jsonArray.put(jsonObject);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(DOWNLOAD_MAP, jsonArray.toString());
                editor.commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * index must be the entry's position in cityEntries, which matches the adapter row because the
     * view is given this same list.
     */
    public void deleteCity(String cityName, int index) {
        engine.removeCity(cityName);
        cityEntries.remove(index);
        view.notifyAdapterDataChanged(cityEntries);
    }

    public void refreshListIfReady() {
        // Guards against calls before initData has created cityEntries.
        if (cityEntries != null && handler != null) {
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void releaseOfflineMapResources() {
        // Only shows the success toast, through message 4 on the handler.
        handler.sendEmptyMessage(4);
    }

    /**
     * Expects initData to have run, since cityEntries and engine are used. Pending messages are
     * removed before view is nulled, so a queued refresh or toast does not reach a null view.
     */
    public void release() {
        cityEntries.clear();
        engine.clearPresenters();
        context.unregisterReceiver(regeoReceiver);
        //清除所有消息和回调
        handler.removeCallbacksAndMessages(null);
        context = null;
        view = null;
    }

}
