/*
 * Builds a password change request from the user id, the old password and the new password, and
 * gives it to KtAction with the result handler.
 */
package com.teldalia.kt.action;

import android.content.Context;

import com.teldalia.kt.message.EditPassWordMessage;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.network.NetTask;

/**
 * 修改密码
 */
public class EditPassWordAction extends KtAction {

    public EditPassWordAction(Context context, NetTask.IHttpHandler handler, String uid, String oldPassword, String newPassword) {
        super(context, handler, new EditPassWordMessage(context, uid, oldPassword, newPassword));
    }
}
