/*
 * Callbacks for a fence-area screen. They cover the on/off background, drawing results, editing
 * the name dialog, the edit-fence action with a View, a select popup, and dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

import android.view.View;

public interface ISettingAreaView {
    void notifyToBack();
    void updateRightViewText(String text);
    void updateAreaOnOffBackGround(int resid);
    /**
     * Latitude, longitude, radius and address all arrive as strings, so any formatting is done
     * before the call.
     */
    void notifyDrawEndShowDialog(String latStr,String lngStr,String radiusStr,String address);
    void clearDrawAreaView();
    void notifyShowEditNameDialog();
    void notifyCreateEditNameDialog(String text);
    void dismissEditNameDialog();
    void notifyEditFence(boolean isOpenFence,View v);
    void notifyShowSelectPopupWindow(String name);
    void updateEditNameDialogHint(String text);
    void updateObjectName(String name);

    void notifyShowMyDialog();

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);

    /**
     * Switches whether the drawing view accepts clicks.
     */
    void setDrawAreaViewclickable(boolean flag);

}
