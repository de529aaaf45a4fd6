/*
 * Declares dialog, toast, title and address setters for an AMap-based screen, plus two exits:
 * notifyToBack, and notifyToBackByResult, which carries an Intent back as the result.
 */
package com.teldalia.kt.loc.inf;

import android.content.Intent;

import com.amap.api.maps.model.LatLng;

public interface ILocationAlertAmapView {
    void notifyDismissDialog();
    void notifyShowDialog(String str);
    void notifyToast(String str);
    void updateTitleName(String title);
    void updatePosiAddress(String str);
    void updateTVAddress(String str);
    void updateTVAddressSelection();
    void notifyGetLoc(double v1,double v2);
    /**
     * Receives an AMap LatLng together with a float and three ints.
     */
    void updataLocation(LatLng latLng,float v,int w,int g,int h);
    void notifyShowSearchDialog(String str);
    void notifyToBack();
    void notifyToBackByResult(Intent intent);

}
