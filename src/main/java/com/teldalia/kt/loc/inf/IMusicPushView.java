/*
 * Declares dialog, toast and back hooks, plus setters for a name and a description and for an int
 * animation state.
 */
package com.teldalia.kt.loc.inf;

public interface IMusicPushView {
    void notifyShowDialog(String str);
    void notifyDismissDialog();
    void updateMusicInfo(String name,String des);
    void notifyToast(String str);
    void notifyMusicPlayAnim(int state);
    void notifyToBack();
}
