package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.inf.IHumanComputerInteractView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Utils;

/**
 * 人机互动入口：陪聊入口是否显示，以及陪聊消息和吐槽的未读标记。
 * A taunt is unread while the newest id pushed for the watch (LoveSdk.timestampMap) is above the
 * id the taunt list last saw (imei + "key_tucao_leastid").
 */
public class HumanComputerInteractPresenter {

    private Context context;
    private IHumanComputerInteractView view;

    public HumanComputerInteractPresenter(Context context, IHumanComputerInteractView view) {
        this.context = context;
        this.view = view;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.audiomsgpush");
        filter.addAction("com.teldalia.kt.x2tauntquery");
        context.registerReceiver(receiver, filter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUnread();
        }
    };

    public void refreshStatus() {
        Wearer wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        view.updatePlayToChat(wearer != null && FunUtils.isX2(wearer.imei));
    }

    public void refreshUnread() {
        Wearer wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (wearer == null) {
            return;
        }
        String userName = Utils.getStringSharedPreferences(context, "key_nameex", SocketManager.loginMethod);
        view.updateUnread(LoveAroundDataBase.getInstance(context).countUnreadType9(userName, wearer.imei) > 0);
        Long newestId = LoveSdk.getLoveSdk().timestampMap.get(wearer.imei);
        long seenId = Utils.getLongSharedPreferences(context, wearer.imei + "key_tucao_leastid", 0L, 0);
        view.updateTauntUnread(newestId != null && newestId > seenId);
    }

    public void release() {
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }
}
