/*
 * Fetches the profile of one user id. Every getter reads the same GetUserInfoMessage, so each
 * returns what the reply filled in and should be read after success.
 */
package com.teldalia.kt.action;

import android.content.Context;

import com.teldalia.kt.message.GetUserInfoMessage;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.network.NetTask;

/**
 * 获取用户资料
 */
public class GetUserInfoAction extends KtAction {

    public GetUserInfoAction(Context context, NetTask.IHttpHandler handler, String uid) {
        super(context, handler, new GetUserInfoMessage(context, uid));
    }

    /**
     * Single cast point shared by all the getters.
     */
    private GetUserInfoMessage getMessage() {
        return (GetUserInfoMessage) getKtMessage();
    }

    public String getEmail() {
        return getMessage().getEmail();
    }

    public String getMemName() {
        return getMessage().getMemName();
    }

    /**
     * 用户手机号
     */
    public String getPhone() {
        return getMessage().getPhone();
    }

    public int getSource() {
        return getMessage().getSource();
    }
}
