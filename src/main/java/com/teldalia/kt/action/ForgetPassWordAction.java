/*
 * Resets a password through ForgetPassWordMessage, sending the rePassword value with the login
 * name and the captcha; the handler receives the reply.
 */
package com.teldalia.kt.action;

import android.content.Context;

import com.teldalia.kt.message.ForgetPassWordMessage;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.network.NetTask;

/**
 * 忘记密码：重置密码。两次输入的密码由界面比较过，新密码在 rePassword 里（password 为空），只发送一次。
 */
public class ForgetPassWordAction extends KtAction {

    public ForgetPassWordAction(Context context, NetTask.IHttpHandler handler, String loginName, String password, String rePassword, String captcha) {
        super(context, handler, new ForgetPassWordMessage(context, loginName, loginName, rePassword, captcha));
    }
}
