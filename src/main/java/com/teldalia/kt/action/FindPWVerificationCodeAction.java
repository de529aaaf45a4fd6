/*
 * Requests a password reset code for a login id. getVerificationType reads the type held by the
 * same FindPWVerificationCodeMessage, so call it from the handler's success callback.
 */
package com.teldalia.kt.action;

import android.content.Context;

import com.teldalia.kt.message.FindPWVerificationCodeMessage;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.network.NetTask;

/**
 * 忘记密码：发送验证码
 */
public class FindPWVerificationCodeAction extends KtAction {

    public FindPWVerificationCodeAction(Context context, NetTask.IHttpHandler handler, String loginId) {
        super(context, handler, new FindPWVerificationCodeMessage(context, loginId));
    }

    public int getVerificationType() {
        return ((FindPWVerificationCodeMessage) getKtMessage()).getType();
    }
}
