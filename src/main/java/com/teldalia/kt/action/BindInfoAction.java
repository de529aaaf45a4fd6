/*
 * Network action whose request message is built from the given wearer; the outcome reaches the
 * handler through NetTask.IHttpHandler.
 */
package com.teldalia.kt.action;

import android.content.Context;

import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.message.BindInfoMessage;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.network.NetTask;

/**
 * 上传手表绑定资料
 */
public class BindInfoAction extends KtAction {

    public BindInfoAction(Context context, Wearer wearer, NetTask.IHttpHandler handler) {
        super(context, handler, new BindInfoMessage(context, wearer));
    }
}
