/*
 * Submits the code the user read from a picture captcha, with the mobile number and image type, as
 * a SubImageVerificationCodeMessage handled through KtAction.
 */
package com.teldalia.kt.action;

import android.content.Context;

import com.teldalia.kt.message.SubImageVerificationCodeMessage;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.network.NetTask;

/**
 * 提交图片验证码
 */
public class SubImageVerificationCodeAction extends KtAction {

    public SubImageVerificationCodeAction(Context context, NetTask.IHttpHandler handler, String mobile, String code, int imgType) {
        super(context, handler, new SubImageVerificationCodeMessage(context, mobile, code, imgType));
    }
}
