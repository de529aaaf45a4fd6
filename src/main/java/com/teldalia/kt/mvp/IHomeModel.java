/*
 * Callbacks that HomeModel uses to push display data back. HomePresenter implements them by
 * forwarding each one unchanged to the matching IHomeView method.
 */
package com.teldalia.kt.mvp;

import android.graphics.Bitmap;

import java.util.List;

public interface IHomeModel {
    void showDeviceInfo(String wearerName, String wearerModel);
    void showSelected(List<Integer> selectedFunctionDrawables, List<Integer> selectedFunctionTitles);
    void showPending(List<Integer> pendingFunctionDrawables, List<Integer> pendingFunctionTitles);
    void showHistory(List<Integer> historyFunctionDrawables, List<Integer> historyFunctionTitles);
    void notifyMain();
    void showAvatar(Bitmap bitmap);
    void showIndex(int selectedIndex);
}
