/*
 * Registers a phone number account: the login id, password, captcha and email go to
 * RegisterMessage in that order, and the handler receives the reply.
 */
package com.teldalia.kt.action;

import android.content.Context;

import com.teldalia.kt.message.RegisterMessage;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.network.NetTask;

/**
 * 手机号注册
 */
public class RegisterAction extends KtAction {

    public RegisterAction(Context context, NetTask.IHttpHandler handler, String loginId, String password, String captcha, String email) {
        super(context, handler, new RegisterMessage(context, loginId, password, captcha, email));
    }
}
