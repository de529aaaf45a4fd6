/*
 * Callbacks for a map-type screen: going back, a resource-id update, and dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

public interface ISettingMapTypeView {
    void notifyToBack();
    void notifyUpdateUI(int resId);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
}
