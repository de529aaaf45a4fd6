/*
 * Keeps the edit-mode flag for the personal-info screen and pushes each change to the view. It
 * also stores a message type that callers set and read back. release drops the context and view.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;

import com.teldalia.kt.loc.inf.IMyMessageView;

/**
 * 个人信息界面：编辑状态切换，以及用户信息接口返回的账号来源（传给修改手机号界面的 "source"）。
 */
public class MyMessagePresenter {

    private Context context;
    private IMyMessageView view;
    private boolean editMode = false;
    private int messageType;

    public MyMessagePresenter(Context context, IMyMessageView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * 第一次进入编辑状态，第二次退出编辑状态并提交
     */
    public void toggleEditMode() {
        // The flag starts false, so the first call sends true (enter editing) and the second sends
        // false.
        editMode = !editMode;
        view.notifyEditUI(editMode);
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void release() {
        context = null;
        view = null;
    }
}
