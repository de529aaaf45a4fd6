/*
 * Declares hooks for an offline-map list built from AMap OfflineMapProvince entries and a HashMap
 * of city lists keyed by Object; notifyToBack carries a total string.
 */
package com.teldalia.kt.loc.inf;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapProvince;

import java.util.HashMap;
import java.util.List;

public interface IOfflineMapListView {
    void notifyShowDialog(String str);
    void notifyDismissDialog();
    void notifyToast(String str);
    void notifyToBack(String total);
    void notifyShowConfirmDialog(String name);
    void notifyCreateAdapter(List<OfflineMapProvince> provinces, HashMap<Object, List<OfflineMapCity>> mapCityMap);
}
