/*
 * Adds intent launching, an image-selection dialog, a name-field update and two list-refresh calls
 * to whatever IBaseView declares.
 */
package com.teldalia.kt.loc.inf;

public interface IRelationShipView extends IBaseView{
    void notifyIntent(int type,String phoneNum,String name);
    void notifyShowSelectImageDialog();
    void updateNameEtUI(String name);

    void adapterNotify();

    void notifyDataSetChanged();
}
