/*
 * Requests the code needed before a phone number change; the three values pass unchanged to
 * EditPhoneVerificationCodeMessage, and the outcome reaches the handler given here.
 */
package com.teldalia.kt.action;

import android.content.Context;

import com.teldalia.kt.message.EditPhoneVerificationCodeMessage;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.network.NetTask;

/**
 * 获取修改手机号的验证码：会员 id、原手机号、新手机号
 */
public class EditPhoneVerificationCodeAction extends KtAction {

    public EditPhoneVerificationCodeAction(Context context, NetTask.IHttpHandler handler, String memberId, String phone, String newPhone) {
        super(context, handler, new EditPhoneVerificationCodeMessage(context, memberId, phone, newPhone));
    }
}
