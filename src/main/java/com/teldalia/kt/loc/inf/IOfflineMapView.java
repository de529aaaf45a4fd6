/*
 * Declares dialog and toast hooks plus adapter creation and refresh, each taking a list of maps
 * from String to AMap OfflineMapCity.
 */
package com.teldalia.kt.loc.inf;

import com.amap.api.maps.offlinemap.OfflineMapCity;

import java.util.List;
import java.util.Map;

public interface IOfflineMapView {

    void notifyShowDialog(String str);
    void notifyDismissDialog();
    void notifyToast(String str);
    void notifyToBack();
    void notifyCreateAdapter(List<Map<String, OfflineMapCity>> mapListCity);
    void notifyAdapterDataChanged(List<Map<String,OfflineMapCity>> beans);
}
