/*
 * Matches INewFamilyNumSetting2View except that it has no notifyCreateAdapter, so list data
 * reaches this view only through updateAdapterInfo.
 */
package com.teldalia.kt.loc.inf;

import android.content.Intent;

import com.teldalia.kt.loc.data.NewFamilyNumData;

import java.util.ArrayList;

public interface INewFamilyNumSettingView {
    void notifyAdapterDataChange();
    void notifyDismissDialog();
    void notifyShowDialog(String str);
    void notifyToast(String str);
    void notifyToBack(Intent intent);
    void updateAdapterInfo(ArrayList<NewFamilyNumData> numLists);
    void notifyIntent(int id,int pos);
    void notifyToBack();
}
