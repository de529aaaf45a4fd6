/*
 * Declares dialog, title and address hooks for an AMap screen. notifyStartIntent hands over an
 * address, a latitude, a longitude and a name in one call.
 */
package com.teldalia.kt.loc.inf;

public interface INewLocationAlertAmapView {
    void notifyShowDialog(String str);
    void notifyDismissDialog();
    void notifyToast(String str);
    void notifyToBack();
    void updateTitleName(String title);
    void updateTVAddress(String str);
    void updateTVAddressSelection();
    void notifyStartIntent(String address,double lat,double lng,String name);
    void notifyShowSearchDialog(String str);
    void notifyTVAddressState();
}
