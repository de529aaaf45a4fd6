/*
 * Callbacks for navigation, dialogs, toasts and two password-recovery actions.
 */
package com.teldalia.kt.loc.inf;

public interface IForgetPassWordView {

    void notifyToBack();
    void notifyToast(String arg);
    void notifyDismissDialog();
    void notifyGo2LoginActivity();
    /**
     * Parameter order is imei, password, phone, area code, unlike the area-code-first order in
     * IAmendPhoneNumView.
     */
    void notifyForgetPassWordAction(String imeiNum, String password, String phoneNum, String phoneAreaNum);
    void notifyFindPWVerificationCodeAction( String phoneNum);
    void notifyShowToast(String arg);
    void notifyShowDialog(String arg);
    void updateUIByType(int type, String result);
}
