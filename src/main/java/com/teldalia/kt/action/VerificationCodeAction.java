/*
 * Asks for the registration code for a login id; imgType travels with it to
 * VerificationCodeMessage, and the reply reaches the handler.
 */
package com.teldalia.kt.action;

import android.content.Context;

import com.teldalia.kt.message.VerificationCodeMessage;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.network.NetTask;

/**
 * 获取注册短信验证码
 */
public class VerificationCodeAction extends KtAction {

    public VerificationCodeAction(Context context, NetTask.IHttpHandler handler, String loginId, int imgType) {
        super(context, handler, new VerificationCodeMessage(context, loginId, imgType));
    }
}
