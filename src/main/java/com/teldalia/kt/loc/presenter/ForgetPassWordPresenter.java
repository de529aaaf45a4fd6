/*
 * Validates forgot-password input and handles the results of the two related network actions.
 * submitNewPassword and requestVerificationCode each run ordered checks, show only the first
 * failure as a toast, and otherwise ask the view to start the request. handleActionResult takes
 * the finished KtAction, shows the server's description, and after a reset clears the stored
 * password values and opens the login screen.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;

import com.teldalia.kt.action.FindPWVerificationCodeAction;
import com.teldalia.kt.action.ForgetPassWordAction;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IForgetPassWordView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.utils.RegExp;
import com.teldalia.kt.utils.Utils;

public class ForgetPassWordPresenter {
    private Context context;
    private IForgetPassWordView view;

    public ForgetPassWordPresenter(Context context, IForgetPassWordView view){
        this.context = context;
        this.view = view;
    }

    /**
     * Order: empty password, password pattern, empty repeat, repeat pattern, mismatch, empty code;
     * e.g. a valid password with a mismatching repeat stops at forgetpassword_hint3 before the
     * code is checked.
     */
    public void submitNewPassword(String passWorld, String repeatPassWorld, String code, String mobile){
        if (passWorld.length() <= 0) {
            view.notifyToast(context.getString(R.string.login_pass_hint));//请输入密码
        } else if (!RegExp.PassWordRegExp(passWorld)) {
            view.notifyToast(context.getString(R.string.edit_hint_password));
        } else if (repeatPassWorld.length() <= 0) {
            view.notifyToast(context.getString(R.string.login_pass_hint));//请再次输入密码
        } else if (!RegExp.PassWordRegExp(repeatPassWorld)) {
            view.notifyToast(context.getString(R.string.edit_hint_password));//再次输入密码格式错误
        } else if (!repeatPassWorld.equals(passWorld)) {
            view.notifyToast(context.getString(R.string.forgetpassword_hint3));//两次输入密码不相同
        } else if (code.length() <= 0) {
            view.notifyToast(context.getString(R.string.register_edt_code));//验证码不能为空
        } else {
            // The second argument is passed as an empty string.
            view.notifyForgetPassWordAction(mobile, "", passWorld, code);
        }
    }

    public void requestVerificationCode(String mobile){
        if (mobile.length() <= 0) {
            view.notifyToast(context.getString(R.string.forgetpassword_hint2));
        } else if (!RegExp.StringEditRegExp(mobile)) {
            view.notifyToast(context.getString(R.string.position_editname_hint));
        } else {
            view.notifyFindPWVerificationCodeAction(mobile);
        }
    }

    public void handleActionResult(KtAction action, String nameEx){
        // 忘记密码获取验证码
        if (action instanceof FindPWVerificationCodeAction) {
            // The view chooses its update from the action's verification type together with the
            // server's description.
            int type = ((FindPWVerificationCodeAction) action).getVerificationType();
            view.updateUIByType(type, action.getKtMessage().getResDesc());
            // 忘记密码重置密码
        } else if (action instanceof ForgetPassWordAction) {
            view.notifyShowToast(action.getKtMessage().getResDesc());
            // Stores nameEx under key_nameex and empty strings under password and socket_pass,
            // with SocketManager.loginMethod as the final argument.
            Utils.setSharedPreferencesAll(context, new String[]{nameEx, "", ""}, new String[]{"key_nameex", "password", "socket_pass"},
                    SocketManager.loginMethod);
            view.notifyGo2LoginActivity();
        }
    }

    public void release(){
        context = null;
        view = null;
    }
}
