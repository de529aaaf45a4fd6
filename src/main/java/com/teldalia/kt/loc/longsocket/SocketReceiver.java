/*
 * Broadcast receiver that logs Utils.thread_flag and forwards the intent to SocketUtils.onReceive
 * only while that flag is true. Otherwise the broadcast is dropped.
 */
package com.teldalia.kt.loc.longsocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teldalia.kt.utils.Utils;

public class SocketReceiver extends BroadcastReceiver {

    private static String TAG = "SavReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Log.e(TAG, "当前的service:" + Utils.thread_flag);
        if (Utils.thread_flag) {
            SocketUtils.onReceive(context, intent);
        }
    }

}
