/*
 * Callbacks for a crash-setting screen: the hint text, the seek bar progress, the on/off
 * background, section visibility, and dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

public interface ISettingCrashView {
    void notifyToBack();
    void updateCrashHint(String text);
    void updateSeekBar(int progress);
    void updateBtnOnOffBackground(int resId);
    void updateSettingCrashVisible(int visible);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);

}
