/*
 * Callbacks for dialogs, toasts, navigation and two phone-number actions with their parameters.
 */
package com.teldalia.kt.loc.inf;

public interface IAmendPhoneNumView {

    void notifyToBack();
    void notifySetResult();
    void notifyToast(String arg);
    void notifyDismissDialog();
    /**
     * Parameter order differs from notifyEditPhoneVerificationCodeAction, which takes the phone
     * number first, so callers must follow each signature.
     */
    void notifyEditPhoneNumAction(String phoneAreaNum,String imeiNum, String password, String phoneNum);
    void notifyEditPhoneVerificationCodeAction(String phoneNum,  String phoneAreaNum, String imeiNum);
    void notifyShowDialog(String arg);
    void notifyShowToast(String arg);
}
