/*
 * Declares the same methods as INewFamilyNumEditing2View, differing only in parameter names;
 * notifyToBack takes an Intent to return.
 */
package com.teldalia.kt.loc.inf;

import android.content.Intent;

public interface INewFamilyNumEditingView {
    void notifyShowDialog(String str);
    void notifyDismissDialog();
    void notifyToBack(Intent intent);
    void notifyToast(String str);
    void updateImgAdapter();
    void notifyEditFamilyNum2Property(String str,int sequenceNumber);
    void notifyEditFamilyName4Property(String str,int sequenceNumber);
    void notifyEditFamilyName3Property(String str);
}
