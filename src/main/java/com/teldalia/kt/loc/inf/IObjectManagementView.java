/*
 * Declares a progress dialog, a toast, a refresh of a Wearer list, a UI update with no arguments
 * and an activity start.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.Wearer;

import java.util.List;

public interface IObjectManagementView {
    void notifyShowCustomProgressDialog();
    void notifyDismissDialog();
    void notifyToast(String str);
    void notifyManagerAdapterDataChanged(List<Wearer> mData);
    void updateObjectUI();
    void notifyStartActivity();
}
