/*
 * Callbacks for a registration screen. They cover navigation to the web and login screens, the
 * agree and code-button states, and registration and verification actions. They also handle an
 * image verification dialog and show dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

import android.graphics.Bitmap;

public interface IRegisterView {
    void notifyToBack();
    void notifyToWebActivity();
    void notifyToLogin();
    void updateBtnAgreeXYBackGround(int resId);
    void updateBtnCodeUI(boolean isEnable, int color, String text);

    /**
     * Unlike notifyOldRegisterAction, this call also carries the verification code.
     */
    void notifyRegisterAction(String phoneNum,String passwordStr,String areaCodeStr,String verificationCodeStr);
    void notifyOldRegisterAction(String phoneNum,String passwordStr,String areaCodeStr);
    void notifyVerificationCodeAction(String phoneNum);
    void notifyImageVerificationCodeAction(String verificationCodeKey);
    void notifyShowToast(String msg);
    void notifyShowImageVerificationDialog(Bitmap bmp);
    void disImageVerificationDialog();
    /**
     * Pairs the typed image code with a verificationCodeKey, the same parameter that
     * notifyImageVerificationCodeAction takes.
     */
    void notifySubImageVerificationCodeAction(String imageCode, String verificationCodeKey);
    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);


}
