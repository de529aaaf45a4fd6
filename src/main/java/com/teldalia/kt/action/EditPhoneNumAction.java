/*
 * Passes the four values unchanged, in the same order, to EditPhoneNumMessage and registers the
 * handler for the result through KtAction.
 */
package com.teldalia.kt.action;

import android.content.Context;

import com.teldalia.kt.message.EditPhoneNumMessage;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.network.NetTask;

/**
 * 修改手机号：会员 id、原手机号、新手机号、验证码
 */
public class EditPhoneNumAction extends KtAction {

    public EditPhoneNumAction(Context context, NetTask.IHttpHandler handler, String memberId, String phone, String newPhone, String captcha) {
        super(context, handler, new EditPhoneNumMessage(context, memberId, phone, newPhone, captcha));
    }
}
