// Stand-in for the AMap SDK class of this name: the offline map catalogue and its download service cannot be had here, so the catalogue is empty and every name is unknown.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;

public final class OfflineMapManager {

    private static final String ILLEGAL_ARGUMENT = "无效的参数 - IllegalArgumentException";

    private final OfflineMapDownloadListener listener;
    private final Handler handler;
    private final ArrayList<OfflineMapProvince> provinces = new ArrayList<OfflineMapProvince>();
    private final ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();

    /**
     * Callbacks run on the looper of the creating thread, or on the main one when it has none.
     */
    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.listener = listener;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        return new ArrayList<OfflineMapProvince>(provinces);
    }

    public ArrayList<OfflineMapCity> getOfflineMapCityList() {
        return new ArrayList<OfflineMapCity>(cities);
    }

    /**
     * Null for a name the catalogue does not hold, as in the SDK.
     */
    public OfflineMapCity getItemByCityName(String cityName) {
        for (OfflineMapCity city : cities) {
            if (city.getCity().equals(cityName)) {
                return city;
            }
        }
        return null;
    }

    public void downloadByCityName(String cityName) throws AMapException {
        if (getItemByCityName(cityName) == null) {
            throw new AMapException(ILLEGAL_ARGUMENT);
        }
    }

    public void downloadByProvinceName(String provinceName) throws AMapException {
        for (OfflineMapProvince province : provinces) {
            if (province.getProvinceName().equals(provinceName)) {
                return;
            }
        }
        throw new AMapException(ILLEGAL_ARGUMENT);
    }

    public void updateOfflineCityByName(String cityName) throws AMapException {
        downloadByCityName(cityName);
    }

    /**
     * Nothing is downloading, so there is nothing to pause.
     */
    public void pause() {
    }

    /**
     * Nothing was downloaded, so the removal is answered as failed.
     */
    public void remove(final String cityName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRemove(false, cityName, "no offline map of this city");
                }
            }
        });
    }

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String downName);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }
}
