/*
 * Declares dialog and toast hooks, a list update over NewLocalertData, and two booleans: one for
 * right-view text visibility and one for showing delete in the adapter.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.NewLocalertData;

import java.util.List;

public interface INewLocAlertSetHomeView {
    void notifyShowDialog(String str);
    void notifyDismissDialog();
    void notifyToast(String str);
    void notifyToBack();
    void notifyRightViewTextVisible(boolean isDataVisibly);
    void nofityAdapterShowDelete(boolean isShow);
    void updateAdapterData(List<NewLocalertData> listData);
}
