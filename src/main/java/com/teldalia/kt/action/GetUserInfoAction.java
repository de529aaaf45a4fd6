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

    private GetUserInfoMessage getMessage() {
        return (GetUserInfoMessage) getKtMessage();
    }

    /**
     * 用户手机号
     */
    public String d() {
        return getMessage().getPhone();
    }

    public String getEmail2() {
        return getMessage().getEmail();
    }

    public String getMemName2() {
        return getMessage().getMemName();
    }

    public String getPhone2() {
        return getMessage().getPhone();
    }

    public int getSource2() {
        return getMessage().getSource();
    }
}
