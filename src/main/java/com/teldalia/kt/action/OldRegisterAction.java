/*
 * Registers through OldRegisterMessage in one of two forms: with a third-party id, password and
 * account type, or with a login name, password, email and source.
 */
package com.teldalia.kt.action;

import android.content.Context;

import com.teldalia.kt.message.OldRegisterMessage;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.network.NetTask;

/**
 * 老用户注册（registration 接口）
 */
public class OldRegisterAction extends KtAction {

    /**
     * Third-party account: its open id, password and type ("2" WeChat, "3" QQ, "4" Weibo).
     */
    public OldRegisterAction(Context context, NetTask.IHttpHandler handler, String oauthValue, String password, String oauthType) {
        super(context, handler, new OldRegisterMessage(context, oauthValue, password, oauthType));
    }

    /**
     * Java picks this form over the third-party one by argument count: four strings after the
     * handler instead of three.
     */
    public OldRegisterAction(Context context, NetTask.IHttpHandler handler, String loginName, String password, String email, String source) {
        super(context, handler, new OldRegisterMessage(context, loginName, password, email, source));
    }
}
