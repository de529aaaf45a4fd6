/*
 * Requests a picture captcha for a login name and captcha type. getBitmap returns the image held
 * by the same ImageVerificationCodeMessage once the handler reports success.
 */
package com.teldalia.kt.action;

import android.content.Context;
import android.graphics.Bitmap;

import com.teldalia.kt.message.ImageVerificationCodeMessage;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.network.NetTask;

/**
 * 获取图片验证码
 */
public class ImageVerificationCodeAction extends KtAction {

    public ImageVerificationCodeAction(Context context, NetTask.IHttpHandler handler, String loginName, int captchaType) {
        super(context, handler, new ImageVerificationCodeMessage(context, loginName, captchaType));
    }

    public Bitmap getBitmap() {
        return ((ImageVerificationCodeMessage) getKtMessage()).getBitmap();
    }
}
