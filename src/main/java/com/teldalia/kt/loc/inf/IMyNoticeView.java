/*
 * Declares list callbacks over TrackerNoticeData, calls to add and remove a footer, and navigation
 * to two map screens.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.TrackerNoticeData;

import java.util.List;

public interface IMyNoticeView {
    void notifyShowDialog(String str);
    void notifyDismissDialog();
    void notifyToast(String str);
    void notifyToBack();
    void notifyAdapterFresh();
    void notifyAdapterDataChanged(List<TrackerNoticeData> noticeDataList);
    void notifyAddFooterView();
    void notifyRemoveFooterView();
    /**
     * The two map navigators share one signature (latitude, longitude, address, a boolean isLatLng
     * and a name), so the caller picks the target by which method it calls.
     */
    void notifyGo2CommonGMapActivity(double latitude,double longitude,String address,boolean isLatLng,String name);
    void notifyGo2AlertAmapActivity(double latitude,double longitude,String address,boolean isLatLng,String name);
    void notifyToQueryCharge(String deviceId);
    void updateRightViewText(String edit);
}
