/*
 * Lets the user pick the map type, saved in shared preferences under "key_maptype" for the current
 * login method. load reads the saved type and shows it; choosing a different type saves it and
 * drops the socket state. The receiver registered in the constructor closes the waiting dialog and
 * leaves the screen when the connect broadcast arrives, and release unregisters it.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ISettingMapTypeView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Utils;

/**
 * 设置地图类型
 */


public class SettingMapTypePresenter {

    private Context context;

    private ISettingMapTypeView view;

    private int mapType = 0;

    public SettingMapTypePresenter(Context context, ISettingMapTypeView view) {
        this.context = context;
        this.view = view;

        registerReceiver();
    }

    /**
     * Passes the saved value back through setMapType, so only the UI updates and nothing is saved
     * or reset.
     */
    public void load() {
        // 读取地图类型
        mapType = Utils.getIntSharedPreferences(context, "key_maptype", 0, SocketManager.loginMethod);
        // 刷新UI
        setMapType(mapType);
    }


    public void release() {
        context.unregisterReceiver(connectReceiver);
        context = null;
        view = null;
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.connect");
        context.registerReceiver(connectReceiver, filter);
    }

    /**
     * Reacts to every connect broadcast, not only one that follows a change made here.
     */
    BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.connect")) {
                view.notifyDismissDialog();
                view.notifyToBack();
            }
        }
    };


    /**
     * The UI always follows the given type. Only a different type is saved and clears the socket
     * flags to force a reconnect. The waiting dialog closes, and the screen goes back, when the
     * "com.teldalia.kt.connect" broadcast arrives.
     */
    public void setMapType(int type){
        view.notifyUpdateUI(type);
        if (type != mapType) {
            Utils.setSharedPreferencesAll(context, type, "key_maptype", SocketManager.loginMethod);
            SocketManager.isRunning.set(false);
            SocketManager.enableConn = false;
            SocketManager.isConnected.set(false);
            view.notifyShowDialog(context.getString(R.string.tips_network_waiting));
        }
    }

}
