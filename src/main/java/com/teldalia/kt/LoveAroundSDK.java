/*
 * Lazy singleton that turns SDK events into app-wide broadcasts sent through the LoveAroundApp
 * instance. It can only send after that application's onCreate has set the instance.
 */
package com.teldalia.kt;

import android.content.Intent;

import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.utils.SendBroadcasts;

/**
 * SDK 模式（Utils.IS_SDK）下把事件通知给宿主应用，以广播发出。
 */
public class LoveAroundSDK {

    private static LoveAroundSDK mSdk;

    /**
     * Synchronized, so two threads racing on first use still share one instance.
     */
    public static synchronized LoveAroundSDK getSdk() {
        if (mSdk == null) {
            mSdk = new LoveAroundSDK();
        }
        return mSdk;
    }

    /**
     * A voice message arrived: broadcast with the message as extra "ChatBean".
     */
    public void notifyVoiceReceived(ChatBean chatBean) {
        Intent intent = new Intent(SendBroadcasts.ACTION_SDK_VOICE_RECEIVE);
        intent.putExtra("ChatBean", chatBean);
        LoveAroundApp.getInstance().sendBroadcast(intent);
    }

    /**
     * A watch position arrived: broadcast with {"wearers":[{imei,lat,lon,addr}]} as extra "msg".
     */
    public void notifyWearerScan(String json) {
        Intent intent = new Intent(SendBroadcasts.ACTION_SDK_WEARER_SCAN);
        intent.putExtra("msg", json);
        LoveAroundApp.getInstance().sendBroadcast(intent);
    }
}
