/*
 * Callbacks for a saved-places screen. They cover navigation, the right header text and its
 * visibility, and refreshing a LocationMark list. They also switch the list's delete display and
 * show dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.LocationMark;

import java.util.List;

public interface IPositionToView {
    void notifyToBack();
    void notifyStartActivity();
    /**
     * Passes a name and an int pos to the edit screen it opens.
     */
    void notify2PositionToEditActivity(String name,int pos);

    void updateRightViewText(String text);
    void notifyRightViewVisible(int visible);

    void notifyAdapterDataChanged(List<LocationMark> locationMarks);
    /**
     * Takes two int resource values and a name. The order is resid, then Txtres.
     */
    void updatePositionUI(int resid, int Txtres, String name);

    void notifyAdapterDeleteShow(boolean flag);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);

}
