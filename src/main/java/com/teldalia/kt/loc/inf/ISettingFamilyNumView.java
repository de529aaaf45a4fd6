/*
 * Callbacks for a family-number screen: going back, refreshing from an Integer-to-String map, and
 * dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

import java.util.Map;

public interface ISettingFamilyNumView {
    void notifyToBack();
    void notifyAdapterDataChanged(Map<Integer, String> mData);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
}
