/*
 * Declares unread-count setters for record, video and photo, dialog and toast hooks, and moves to
 * three lists, each keyed by an imei string. hideVideoFunc takes no arguments.
 */
package com.teldalia.kt.loc.inf;

public interface IPhotoRecordView {
    void updateFuncBtnBackground(int resId);
    void notifyShowDialog(String str);
    void notifyDismissDialog();
    void notifyToast(String str);
    void nofityGo2VideoList(String imei);
    void notifyGo2PhotoList(String imei);
    void updateRecordUnreadUI(int count);
    void updateVideoUnreadUI(int count);
    void updatePhotoUnreadUI(int count);
    void updateShowInfoUI();
    void notifySendSuccess(String info);
    void notifyStopAnimation(String info);
    void notifyGo2RecordList(String imei);
    void notifyShowPhotoTypeDialog();
    void hideVideoFunc();
    void notifyToBack();
}
