/*
 * Callbacks for a family-members screen. They update the header, the tracker name and image, the
 * relation name and image, and the user mobile. They also refresh a Wearer list, switch edit mode,
 * and show dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.Wearer;

import java.util.List;

public interface ISettingFamilyMembersView {
    void notifyToBack();
    void notifyRightViewTextVisible(int visible);

    void updateRightViewText(String text);
    void updateTrackerName(String name);
    void updateFmTrackerImg(int resId);

    void updateRelatonName(String name);
    /**
     * Overloaded with updateRelationImg(int). Java picks this version for a String argument and
     * the other for an int.
     */
    void updateRelationImg(String url);

    void updateRelationImg(int resId);
    void updateUserMobile(String mobile);

    void notifyAdapterDataChanged(List<Wearer> list);
    void notifyAdapterEditMode(boolean flag);



    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
}
