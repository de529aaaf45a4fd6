/*
 * Home screen contract the presenter drives: the model callbacks plus connection, scrolling, hint
 * and advert hooks. HomePresenter calls scrollToPosition after a 100 ms delay, and calls
 * showAdvView with true only for the show-advert action.
 */
package com.teldalia.kt.mvp;

import android.graphics.Bitmap;

import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.message.AdvMessage;

import java.util.List;

public interface IHomeView {
    void showDeviceInfo(String wearerName, String wearerModel);
    void showSelected(List<Integer> selectedFunctionDrawables, List<Integer> selectedFunctionTitles);
    void showPending(List<Integer> pendingFunctionDrawables, List<Integer> pendingFunctionTitles);
    void showHistory(List<Integer> historyFunctionDrawables, List<Integer> historyFunctionTitles);
    void showAvatar(Bitmap bitmap);
    void showIndex(int selectedIndex);
    void onConnected();
    void scrollToPosition(int index);
    void showHint(String text, Wearer wearer);
    void showAdverts(List<AdvMessage> adverts);
    void showAdvView(boolean show);
}
