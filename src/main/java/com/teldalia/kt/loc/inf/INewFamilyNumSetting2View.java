/*
 * Declares adapter creation and update over ArrayList<NewFamilyNumData>, dialog and toast hooks,
 * an int pair for notifyIntent, and two notifyToBack overloads, one of which carries an Intent.
 */
package com.teldalia.kt.loc.inf;

import android.content.Intent;

import com.teldalia.kt.loc.data.NewFamilyNumData;

import java.util.ArrayList;

public interface INewFamilyNumSetting2View {
    void notifyAdapterDataChange();
    void notifyDismissDialog();
    void notifyShowDialog(String str);
    void notifyToast(String str);
    void notifyToBack(Intent intent);
    void notifyIntent(int id,int pos);
    void notifyToBack();
    void updateAdapterInfo(ArrayList<NewFamilyNumData> numLists);
    void notifyCreateAdapter(ArrayList<NewFamilyNumData> numLists);
}
