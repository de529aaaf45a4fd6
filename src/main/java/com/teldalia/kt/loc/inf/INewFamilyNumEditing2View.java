/*
 * Declares dialog and toast hooks, a back call carrying an Intent, an adapter refresh, and three
 * property editors that take a name or id, with a sequence number on two of them.
 */
package com.teldalia.kt.loc.inf;

import android.content.Intent;

public interface INewFamilyNumEditing2View {
    void notifyShowDialog(String str);
    void notifyDismissDialog();
    void notifyToBack(Intent intent);
    void notifyToast(String str);
    void updateImgAdapter();
    void notifyEditFamilyNum2Property(String id,int sequenceNumber);
    void notifyEditFamilyName4Property(String name,int sequenceNumber);
    void notifyEditFamilyName3Property(String name);
}
