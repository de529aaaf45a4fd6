/*
 * Declares setters for a home's name, address and WiFi, two list callbacks and two map navigators.
 */
package com.teldalia.kt.loc.inf;

import com.amap.api.services.core.PoiItem;
import com.teldalia.kt.loc.data.NearByGoogleData;

import java.util.List;

public interface INewLocAlertSetHomeInfoView {
    void notifyShowDialog(String str);
    void notifyDismissDialog();
    void notifyToast(String str);
    void notifyToBack();
    void updateHomeName(String name);
    void updateHomeAddress(String address);
    void updateHomeWiFi(String wifi);
    /**
     * Nearby results come in two forms, NearByGoogleData or AMap PoiItem, and each form has its
     * own callback.
     */
    void notifyAdapterNearByChanged(List<NearByGoogleData> nearByDatas);
    void notifyAdapterPoiItemChanged(List<PoiItem> poiItems);
    void notify2CommonGMapActivity(double mLatitude,double mLongitude);
    /**
     * Of the two navigators, only this AMap one also receives an address string.
     */
    void notify2NewLocationAlertAmapActivity(double mLatitude,double mLongitude,String mAddress);
}
