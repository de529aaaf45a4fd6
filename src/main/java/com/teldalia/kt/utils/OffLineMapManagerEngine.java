/*
 * Wraps the AMap OfflineMapManager as a process-wide singleton that downloads, updates, pauses and
 * removes offline city maps and passes download events on to registered presenters. The
 * constructor starts a background thread with its own Looper, which creates the manager, loads the
 * city list and then sets initSuccess. Until then offlineMapManager is null, so callers should
 * check initSuccess before using it. Download-manager callbacks come back to this object: status-4
 * download events reach presenters as a name/state map, and each successful removal prunes the
 * saved city list in the key_offline_maps_set preferences and tells presenters to release
 * resources.
 */
package com.teldalia.kt.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.teldalia.kt.loc.inf.IOfflineMapPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 高德离线地图下载管理类
 */
public class OffLineMapManagerEngine implements
        OfflineMapManager.OfflineMapDownloadListener {

    public static boolean neverShow = false; // 不再显示离线下载提示

    /**
     * Created lazily by getInstance and never reset.
     */
    private static OffLineMapManagerEngine offLineMapManagerEngine;
    private Context context;
    private SharedPreferences preferences;
    public OfflineMapManager offlineMapManager = null;
    // 离线地图城市对象
    public List<OfflineMapCity> offlineMapCities = null;
    private List<IOfflineMapPresenter> presenters;
    private List<Map<String, OfflineMapCity>> cityMaps;

    /**
     * Set by MapInitThread only after offlineMapManager and offlineMapCities are both assigned.
     */
    public static boolean initSuccess = false;

    public static int MINE = 0; // 我的地图
    public static int LOCAL = 1; // 本地地图
    public static int LIST = 2; // 列表
    /**
     * Last mode given to downloadCity; downloads started by other methods or by onCheckUpdate keep
     * the previous mode, which is 0 (MINE) if none was ever set.
     */
    private int downloadMode;

    /**
     * Rebuilt as a new map for each status-4 download event and handed to every presenter.
     */
    private Map<String, String> downloadState;

    /**
     * The init thread starts from the constructor, so the instance is returned before
     * offlineMapManager exists.
     */
    private OffLineMapManagerEngine(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("key_offline_maps_set",
                Context.MODE_PRIVATE);
        presenters = new ArrayList<IOfflineMapPresenter>();
        MapInitThread mapInitThread = new MapInitThread(context, this);
        mapInitThread.start();
    }

    public static OffLineMapManagerEngine getInstance(Context context) {
        if (offLineMapManagerEngine == null) {
            synchronized (OffLineMapManagerEngine.class) {
                if (offLineMapManagerEngine == null) {
                    // The application context is stored, so the singleton holds no activity; the
                    // contexts passed to later calls are ignored.
                    offLineMapManagerEngine = new OffLineMapManagerEngine(
                            context.getApplicationContext());
                }
            }
        }
        return offLineMapManagerEngine;
    }

    public void addPresenter(IOfflineMapPresenter presenter) {
        // Presenters are kept in order and may be added twice; each receives every download and
        // remove event until clearPresenters.
        this.presenters.add(presenter);
    }

    public void clearPresenters() {
        presenters.clear();
    }

    public List<OfflineMapProvince> getProvinces() {
        return offlineMapManager.getOfflineMapProvinceList();
    }

    public void downloadCity(String city, int mode) {
        try {
            // The mode is recorded before the download starts; any exception, including a
            // NullPointerException before init, is printed and swallowed.
            downloadMode = mode;
            offlineMapManager.downloadByCityName(city);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void downloadProvince(String province) {
        try {
            // Only AMapException is caught here, so calling this before init throws
            // NullPointerException to the caller.
            offlineMapManager.downloadByProvinceName(province);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    public void updateCity(String city) {
        try {
            offlineMapManager.updateOfflineCityByName(city);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseDownload() {
        try {
            offlineMapManager.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeCity(String city) {
        // Not wrapped in a try block; the result arrives later through onRemove.
        offlineMapManager.remove(city);
    }

    public OfflineMapCity getCity(String city) {
        return offlineMapManager.getItemByCityName(city);
    }

    private class MapInitThread extends Thread {

        private Context context;
        private OfflineMapManager.OfflineMapDownloadListener
                offlineMapDownloadListener;

        public MapInitThread(Context context, OfflineMapManager.OfflineMapDownloadListener offlineMapDownloadListener) {
            this.context = context;
            this.offlineMapDownloadListener = offlineMapDownloadListener;
        }

        @Override
        public void run() {
            // Gives this thread a message queue before the manager is created on it; Looper.loop
            // at the end blocks for good, keeping the thread alive to process its messages.
            Looper.prepare();
            offlineMapManager = new OfflineMapManager(context,
                    offlineMapDownloadListener);
            // 获取离线地图城市对象列表
            offlineMapCities = offlineMapManager.getOfflineMapCityList();
            initSuccess = true;
            Looper.loop();
        }
    }

    @Override
    public void onCheckUpdate(boolean arg0, String arg1) {
        // When an update is available for the named city, its download starts at once;
        // downloadMode is left unchanged.
        if (arg0) {
            try {
                offlineMapManager.downloadByCityName(arg1);
            } catch (AMapException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onDownload(int status, int completeCode, String downName) {
        // Only status 4 is acted on; all other statuses and progress values are ignored.
        if (status == 4) {
            try {
                // Every mode takes the same steps: read the city's current state, put name and
                // state as strings into a new map, and pass it to each presenter in order. A
                // failure such as a null city lookup is silently ignored.
                if (downloadMode == MINE) {
                    int state = offlineMapManager.getItemByCityName(downName).getState();
                    
                    downloadState = new HashMap<String, String>();
                    downloadState.put("name", downName);
                    downloadState.put("state", String.valueOf(state));
                    for (int i = 0; i < presenters.size(); i++) {
                        presenters.get(i).applyOfflineMapParams(downloadState);
                    }
                } else if (downloadMode == LOCAL) {
                    int state = offlineMapManager.getItemByCityName(downName).getState();
                    
                    downloadState = new HashMap<String, String>();
                    downloadState.put("name", downName);
                    downloadState.put("state", String.valueOf(state));
                    for (int i = 0; i < presenters.size(); i++) {
                        presenters.get(i).applyOfflineMapParams(downloadState);
                    }
                } else {
                    int state = offlineMapManager.getItemByCityName(downName).getState();
                    
                    downloadState = new HashMap<String, String>();
                    downloadState.put("name", downName);
                    downloadState.put("state", String.valueOf(state));
                    for (int i = 0; i < presenters.size(); i++) {
                        presenters.get(i).applyOfflineMapParams(downloadState);
                    }
                }
            } catch (Exception e) {
                // 忽略获取城市状态时的异常
            }
        }

    }

    @TargetApi(19)
    @Override
    public void onRemove(boolean success, String city, String saveId) {
        if (success) {
            // The saved list is a JSON array of objects with a city field, stored under
            // download_map.
            String mapCitys = preferences.getString("download_map", null);
            try {
                JSONArray jsonArray = new JSONArray(mapCitys);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.getString("city").equals(city)) {
                        // JSONArray.remove needs API 19, which the TargetApi annotation on this
                        // method declares.
                        jsonArray.remove(i);
    
                        SharedPreferences.Editor editor = preferences.edit();
                        // Clearing the editor removes every key in key_offline_maps_set, not just
                        // download_map, once no saved city remains.
                        if (jsonArray.length() == 0) {
                            editor.clear();
                        } else {
                            editor.putString("download_map", jsonArray.toString());
                        }
                        // commit writes to storage synchronously on the callback's thread.
                        editor.commit();
                    }
                }
            } catch (Throwable e) {
                e.getCause();
            }
            // Presenters are told to release resources after any successful removal, even when the
            // preference update threw.
            for (int i = 0; i < presenters.size(); i++) {
                presenters.get(i).releaseOfflineMapResources();
            }
        }
    }

}
