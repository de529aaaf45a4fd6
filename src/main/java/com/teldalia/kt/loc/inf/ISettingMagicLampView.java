/*
 * Callbacks for a wishes screen: refreshing one item by position, replacing the WishesData list, a
 * full refresh, and dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.WishesData;

import java.util.List;

public interface ISettingMagicLampView {
    void notifyToBack();
    void notifyAdapterFreshByCurpos(int pos);
    void notifyAdapterDataChanged(List<WishesData> wishesDatas);
    void notifyAdapterFresh();

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
}
