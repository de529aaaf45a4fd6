/*
 * Declares callbacks for a login screen: setters and selection calls for the edit fields, two
 * dialog styles, and moves to the main, register and forgot-password screens. getEditName is the
 * only read-back, letting a caller pull the current name field.
 */
package com.teldalia.kt.loc.inf;

public interface ILoginView {
    void notifyShowCustomProgressDialog();
    void notifyDismissDialog();
    void updateEditName(String s);
    void updateEditPassW(String s);
    void notifyDisDialog();
    void notifyShowCPDialog();
    void notifyGoMainActivity();
    void notifyToBack();
    void notifyGo2RegisterActivity();
    void notifyGo2ForgetPassWordActivity();
    void updateEditNameSelection();
    void updateEditPassWSelection();
    void notifyToast(String str);
    void notifyShowDialog(String str);
    String getEditName();
    void notifyOldRegisterAction(String name, String password, String regionMobile);
}
