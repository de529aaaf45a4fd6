/*
 * Dialog and toast callbacks, and one that receives a TrackerBluFriendsData list.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.TrackerBluFriendsData;

import java.util.List;

public interface IBluFriendsView {

    void notifyShowDialog(String message);

    void notifyToast(String message);

    void notifyDismissDialog();

    /**
     * The visibility flag and the friend list arrive together in one call.
     */
    void notifyFriendView(boolean isGone, List<TrackerBluFriendsData> bluFriendList);

    void notifyShowConfirmDlg(String address);
    void updateRightView();

}
