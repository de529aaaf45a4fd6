/*
 * Sends the edited name, email and nickname for one user id as a single EditUserInfoMessage; the
 * handler is told how the update went.
 */
package com.teldalia.kt.action;

import android.content.Context;

import com.teldalia.kt.message.EditUserInfoMessage;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.network.NetTask;

/**
 * 修改用户资料
 */
public class EditUserInfoAction extends KtAction {

    public EditUserInfoAction(Context context, NetTask.IHttpHandler handler, String uid, String name, String email, String nickName) {
        super(context, handler, new EditUserInfoMessage(context, uid, name, email, nickName));
    }
}
