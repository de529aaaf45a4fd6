/*
 * Mirrors INewLocAlertSetHomeInfoView without the name and WiFi setters: one school address
 * setter, the NearByGoogleData and PoiItem list callbacks, and the same two map navigators, of
 * which only the AMap one takes an address.
 */
package com.teldalia.kt.loc.inf;

import com.amap.api.services.core.PoiItem;
import com.teldalia.kt.loc.data.NearByGoogleData;

import java.util.List;

public interface INewLocAlertSetSchoolView {
    void notifyShowDialog(String str);
    void notifyDismissDialog();
    void notifyToast(String str);
    void notifyToBack();
    void updateSchoolAddress(String address);
    void notifyAdapterNearByChanged(List<NearByGoogleData> nearByDatas);
    void notifyAdapterPoiItemChanged(List<PoiItem> poiItems);
    void notify2CommonGMapActivity(double mLatitude,double mLongitude);
    void notify2NewLocationAlertAmapActivity(double mLatitude,double mLongitude,String mAddress);
}
