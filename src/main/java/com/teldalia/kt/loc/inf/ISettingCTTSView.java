/*
 * Callbacks for a contacts screen. They refresh a NewFamilyNumData list, open an edit dialog for
 * one entry, open the add-contacts screen with a position, and show dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.NewFamilyNumData;

import java.util.List;

public interface ISettingCTTSView {
    void notifyToBack();
    void notifyGo2AddContactsActivity(int currentPasterPos);
    void notifyShowFriendEditDlg(NewFamilyNumData newFamilyNumData);

    void notifyAdapterDataChanged(List<NewFamilyNumData> LstData);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
}
