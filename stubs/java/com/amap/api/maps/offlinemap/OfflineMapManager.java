// Stand-in for the AMap SDK class of this name: no offline map server can be had here, so the catalogue is a small sample (two provinces with their cities, then the municipalities and special regions, each a province of one city, as the SDK lists them), a download completes at once without map data, and the state of each map is kept for this process.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;

public final class OfflineMapManager {

    private static final String ILLEGAL_ARGUMENT = "无效的参数 - IllegalArgumentException";
    // The SDK's download states.
    private static final int LOADING = 0;
    private static final int PAUSE = 3;
    private static final int SUCCESS = 4;
    private static final int NOT_DOWNLOADED = 6;

    // province, then its cities with their map sizes in bytes
    private static final Object[][] CATALOGUE = {
            {"浙江省", "杭州市", 23592960L, "宁波市", 17825792L},
            {"广东省", "广州市", 28311552L, "深圳市", 25165824L},
            {"北京市", "北京市", 36700160L},
            {"天津市", "天津市", 19922944L},
            {"上海市", "上海市", 31457280L},
            {"重庆市", "重庆市", 26214400L},
            {"香港特别行政区", "香港特别行政区", 8388608L},
            {"澳门特别行政区", "澳门特别行政区", 2097152L},
    };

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
        for (Object[] entry : CATALOGUE) {
            OfflineMapProvince province = new OfflineMapProvince();
            province.setProvinceName((String) entry[0]);
            long size = 0;
            for (int i = 1; i < entry.length; i += 2) {
                OfflineMapCity city = new OfflineMapCity();
                city.setCity((String) entry[i]);
                city.setSize((Long) entry[i + 1]);
                province.getCityList().add(city);
                cities.add(city);
                size += (Long) entry[i + 1];
            }
            province.setSize(size);
            provinces.add(province);
        }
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
        OfflineMapCity city = getItemByCityName(cityName);
        if (city == null) {
            throw new AMapException(ILLEGAL_ARGUMENT);
        }
        download(city);
    }

    public void downloadByProvinceName(String provinceName) throws AMapException {
        for (OfflineMapProvince province : provinces) {
            if (province.getProvinceName().equals(provinceName)) {
                for (OfflineMapCity city : province.getCityList()) {
                    download(city);
                }
                return;
            }
        }
        throw new AMapException(ILLEGAL_ARGUMENT);
    }

    /**
     * Downloads the city again here and never calls onCheckUpdate; the SDK first checks for a
     * newer map and reports the result through onCheckUpdate.
     */
    public void updateOfflineCityByName(String cityName) throws AMapException {
        downloadByCityName(cityName);
    }

    /**
     * Downloads not yet finished stop where they are.
     */
    public void pause() {
        for (OfflineMapCity city : cities) {
            if (city.getState() == LOADING) {
                setState(city, PAUSE);
            }
        }
    }

    /**
     * Only a downloaded map can be removed; it is then not downloaded again.
     */
    public void remove(final String cityName) {
        final OfflineMapCity city = getItemByCityName(cityName);
        final boolean removed = city != null && city.getState() == SUCCESS;
        if (removed) {
            setState(city, NOT_DOWNLOADED);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRemove(removed, cityName, removed ? "" : "no offline map of this city");
                }
            }
        });
    }

    /**
     * The listener hears the download start and then finish, as the SDK reports it.
     */
    private void download(final OfflineMapCity city) {
        setState(city, LOADING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownload(LOADING, 0, city.getCity());
                }
                if (city.getState() == LOADING) {
                    setState(city, SUCCESS);
                    if (listener != null) {
                        listener.onDownload(SUCCESS, 100, city.getCity());
                    }
                }
            }
        });
    }

    /**
     * A province of one city shares its city's state.
     */
    private void setState(OfflineMapCity city, int state) {
        city.setState(state);
        for (OfflineMapProvince province : provinces) {
            if (province.getCityList().size() == 1 && province.getCityList().get(0) == city) {
                province.setState(state);
            }
        }
    }

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String downName);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }
}
