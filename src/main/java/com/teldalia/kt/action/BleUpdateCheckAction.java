/*
 * Wraps a firmware check for a product id and two version strings. Both getters read the same
 * message object the reply filled in, so they only mean something inside a success callback.
 */
package com.teldalia.kt.action;

import android.content.Context;

import com.teldalia.kt.message.BleUpdateCheckMessage;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.network.NetTask;

/**
 * 蓝牙固件升级检查
 */
public class BleUpdateCheckAction extends KtAction {

    public BleUpdateCheckAction(Context context, NetTask.IHttpHandler handler, String productId, String sVersion, String bVer) {
        super(context, handler, new BleUpdateCheckMessage(context, productId, sVersion, bVer));
    }

    public String getBleNewVersion() {
        return ((BleUpdateCheckMessage) getKtMessage()).getBleNewVersion();
    }

    public String getBleUpdateUrl() {
        return ((BleUpdateCheckMessage) getKtMessage()).getBleUpdateUrl();
    }
}
