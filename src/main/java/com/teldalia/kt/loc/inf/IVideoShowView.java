/*
 * Callbacks for a video player screen: toasts, a progress dialog, going back, prepare and end
 * events, the title, the play button image, current time text and seek position.
 */
package com.teldalia.kt.loc.inf;

public interface IVideoShowView {
    void notifyToast(String str);

    void notifyShowDialog(String result);

    void notifyDismissDialog();

    void notifyToBack();

    void notifyPlayEnd();

    void notifyOnPrepared(int duration);

    void updateTitle(String title);

    void updatePlayBtnBackground(int redId);

    void updateVideoCurTime(String showTime);

    void updatePlayerSeek(int currentPosition);

    void notifyPlayComplete();
}
