package com.teldalia.kt.loc.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IOfflineMapListView;
import com.teldalia.kt.utils.OffLineMapManagerEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Presenter for the offline map city list. Groups 0 and 1 are synthetic groups and real provinces
 * start at group 2, so group indexes in mCityMap line up with the positions in provinces after the
 * two inserts and the removal below.
 */
public class OfflineMapListPresenter {

    private static final String TAG = "OfflineMapListActivity";

    private Context context;
    private IOfflineMapListView view;
    private OffLineMapManagerEngine engine;
    private List<OfflineMapProvince> provinces = new ArrayList<>();
    /**
     * Keyed by group position: 0 holds single-city provinces, 1 holds the Hong Kong and Macau
     * entries, and from 2 on each multi-city engine province holds its cities, in engine order.
     * Single-city provinces get no key of their own.
     */
    private HashMap<Object, List<OfflineMapCity>> mCityMap = new HashMap<>();
    private List<OfflineMapCity> mCityList;
    private List<OfflineMapCity> mHmList;
    private List<OfflineMapProvince> mProvinceList;
    private boolean[] mExpandedFlags;
    private int INDEX_CLICKED_GROUP;
    private int INDEX_CLICKED_CHILD;
    private SharedPreferences preferencesMap;

    public OfflineMapListPresenter(Context context, IOfflineMapListView view) {
        this.context = context;
        this.view = view;
        engine = OffLineMapManagerEngine.getInstance(context);
    }

    /**
     * 加载分组数据 (加载离线地图省和城市)
     */
    public void loadGroups() {
        provinces = engine.getProvinces();
        mProvinceList = new ArrayList<>();
        mCityList = new ArrayList<>();
        mHmList = new ArrayList<>();
        for (int i = 0; i < provinces.size(); i++) {
            OfflineMapProvince province = provinces.get(i);
            List<OfflineMapCity> cities = new ArrayList<>();
            OfflineMapCity city = toCity(province);
            // A province with exactly one city is treated as a standalone entry, converted to a
            // city and moved out of the province groups. Provinces with several cities keep their
            // own group.
            if (province.getCityList().size() != 1) {
                cities.addAll(province.getCityList());
                // The offset of 2 reserves keys 0 and 1 for the two synthetic groups inserted at the
                // head of provinces; single-city provinces seen so far are skipped as they are removed.
                mCityMap.put(i + 2 - mProvinceList.size(), cities);
            } else {
                mCityList.add(city);
                mProvinceList.add(province);
            }
        }
        OfflineMapProvince mProvince = new OfflineMapProvince();
        mProvince.setProvinceName("直辖市");
        // Inserting at 0 and 1 shifts every engine province by two, which matches the offset of 2
        // in the keys used above.
        provinces.add(0, mProvince);

        OfflineMapProvince hk = new OfflineMapProvince();
        hk.setProvinceName("港澳");
        provinces.add(1, hk);

        // Removes the single-city provinces from the group list. The keys in mCityMap already
        // skip them, so keys and list positions match after the removal.
        provinces.removeAll(mProvinceList);

        for (OfflineMapProvince element : mProvinceList) {
            if (element.getProvinceName().contains("香港") ||
                    element.getProvinceName().contains("澳门")) {
                OfflineMapCity cc = toCity(element);
                mHmList.add(cc);
            }
        }

        // Removes whatever sits at index 4 three times, so three consecutive entries of the
        // single-city list are dropped. Any exception, such as a list shorter than five, is
        // swallowed and the list is kept as far as it got.
        try {
            mCityList.remove(4);
            mCityList.remove(4);
            mCityList.remove(4);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mCityMap.put(0, mCityList);
        mCityMap.put(1, mHmList);
        // One expanded flag per group, sized after the synthetic groups are added and the
        // single-city provinces are removed.
        mExpandedFlags = new boolean[provinces.size()];
        view.notifyCreateAdapter(provinces, mCityMap);
    }

    private void showConfirmDialog(String cityName) {
        view.notifyShowConfirmDialog(cityName);
    }

    public boolean[] getExpandedFlags() {
        return mExpandedFlags;
    }

    /**
     * 下载城市
     *
     * @param cityName 城市名
     */
    public void downloadCity(final String cityName) {
        // The download is started first. The JSON record below is written only if the engine call
        // does not throw.
        try {
            engine.downloadCity(cityName, OffLineMapManagerEngine.LIST);
            //点击"开始下载"按钮后记录下载地图的信息
            preferencesMap = context.getSharedPreferences("key_offline_maps_set", Context.MODE_PRIVATE);
            //判断下载地图记录是否为空，若为空，则初始化list
            if (!preferencesMap.getAll().isEmpty()) {
                // If the preferences file holds other keys but no "download_map", this yields
                // null. Building a JSONArray from null then throws, and the catch below skips the
                // record.
                String timeStamps = preferencesMap.getString("download_map", null);
                JSONArray jsonArray = new JSONArray(timeStamps);
                if (jsonArray.length() != 0) {
                    List<String> strings = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                        String dlCityName = jsonObject.get("city").toString();
                        strings.add(dlCityName);
                    }
                    // A city is recorded at most once. A repeated request leaves its existing
                    // entry and state untouched.
                    if (!strings.contains(cityName)) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("city", cityName); // 下载的地图名称
                        jsonObject.put("state", 0); // 地图下载状态
                        jsonArray.put(jsonArray.length(), jsonObject);
                        SharedPreferences.Editor editor = preferencesMap.edit();
                        editor.putString("download_map", jsonArray.toString());
                        editor.commit();
                    }
                } else {
                    JSONArray pushJsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("city", cityName); // 下载的地图名称
                    jsonObject.put("state", 0); // 地图下载状态
                    pushJsonArray.put(jsonObject);
                    SharedPreferences.Editor editor = preferencesMap.edit();
                    editor.putString("download_map", pushJsonArray.toString());
                    editor.commit();
                }
            } else {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("city", cityName); // 下载的地图名称
                jsonObject.put("state", 0); // 地图下载状态
                jsonArray.put(jsonObject);
                SharedPreferences.Editor editor = preferencesMap.edit();
                editor.putString("download_map", jsonArray.toString());
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress dialog and the delayed return run even when the download or the record step
        // failed.
        view.notifyShowDialog(context.getString(R.string.send_request));
        Handler mHandler = new Handler();
        // Runs on the Handler of the calling thread after 1500 ms. If detach() has already cleared
        // view, nothing is done.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //将城市名称作为参数返回前一个界面
                if (view != null) {
                    view.notifyToBack(cityName);
                }
            }
        }, 1500);
    }

    /**
     * Builds a city entry that mirrors a province, so a province can be listed inside a city
     * group.
     */
    public OfflineMapCity toCity(OfflineMapProvince province) {
        OfflineMapCity cc = new OfflineMapCity();
        cc.setCity(province.getProvinceName());
        cc.setSize(province.getSize());
        cc.setCompleteCode(province.getcompleteCode());
        cc.setState(province.getState());
        cc.setUrl(province.getUrl());
        return cc;
    }

    /**
     * 子项点击
     *
     * @param groupPosition 组索引
     * @param childPosition 子项索引
     */
    public void onChildClicked(int groupPosition, int childPosition) {

        try {
            // Both the lookup and the switch sit inside a try, so an unknown group, an
            // out-of-range child or a null map entry is ignored silently.
            String cityName = mCityMap.get(groupPosition).get(childPosition).getCity();
            INDEX_CLICKED_GROUP = groupPosition;
            INDEX_CLICKED_CHILD = childPosition;

            int state = mCityMap.get(groupPosition).get(childPosition).getState();
            // States 0, 1, 2 and 4 open no dialog. Every other state, including -1, 3, 7 and 101
            // through the default branch, asks for confirmation.
            switch (state) {
                case 4:
                case 0:
                case 1:
                case 2:
                    // 这些状态下不弹出对话框
                    break;
                case -1:
                case 3:
                case 101:
                    showConfirmDialog(cityName);
                    break;
                case 7:
                    showConfirmDialog(cityName);
                    break;
                default:
                    showConfirmDialog(cityName);
                    break;
            }
        } catch (Exception e) {
        }
    }

    public void detach() {
        context = null;
        view = null;
    }
}
