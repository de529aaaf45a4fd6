/*
 * Pairs a KtMessage with the handler that hears its outcome; sendMessage builds a new NetTask on
 * every call, so the same action can be sent again, and the message object carries both the
 * request and the parsed reply back to the handler.
 */
package com.teldalia.kt.network;

import android.content.Context;
import android.os.AsyncTask;

import com.teldalia.kt.loc.activity.BaseActivity;

/**
 * Sends one KtMessage and reports the result to its handler (see NetTask).
 */
public class KtAction {

    private final Context mContext;
    private final NetTask.IHttpHandler mHandler;
    private final KtMessage mKtMessage;

    public KtAction(Context context, NetTask.IHttpHandler handler, KtMessage ktMessage) {
        this.mContext = context;
        this.mHandler = handler;
        this.mKtMessage = ktMessage;
    }

    public KtMessage getKtMessage() {
        return mKtMessage;
    }

    /**
     * Starts the request. With showWait, a handler that is a BaseActivity shows its waiting
     * dialog with tips (cancelling the dialog cancels the request); the handler's Notice methods
     * close it.
     */
    public void sendMessage(boolean showWait, String tips) {
        NetTask netTask = new NetTask(this, mHandler);
        if (showWait && mHandler instanceof BaseActivity) {
            ((BaseActivity) mHandler).showWait(tips, netTask, mContext);
        }
        // The thread-pool executor lets requests run side by side instead of queuing behind other
        // AsyncTasks on the default serial executor.
        netTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
