/*
 * Switches the current wearer's walk-disable flag and sends the change to the device straight
 * away. loadSettings clones the cached settings and shows the switch state. toggleWalkDisable
 * flips the flag on the clone, raises awaitingReply and queues the JSON package. The receiver
 * handles a reply only while awaitingReply is set: on success it caches the clone and refreshes
 * the switch, and on failure it flips the flag back. The constructor registers the receiver, so
 * onDestroy must run to unregister it.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.X2SettingData;
import com.teldalia.kt.loc.inf.IWalkDisableView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Utils;

public class WalkDisablePresenter {

    private X2SettingData settings;
    private Wearer wearer;
    private IWalkDisableView view;
    private Context context;
    /**
     * Set by toggleWalkDisable and cleared by the first matching reply, so broadcasts arriving
     * with no send pending are ignored.
     */
    private boolean awaitingReply;

    public WalkDisablePresenter(Context context, IWalkDisableView view){
        this.context = context;
        this.view = view;
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.x2settingset");
        context.registerReceiver(settingReceiver, filter);
    }

    BroadcastReceiver settingReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.teldalia.kt.x2settingset") && awaitingReply) {
                awaitingReply = false;
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                String notfiyString = null;
                if ("0".equals(status)) {
                    notfiyString = TextUtils.isEmpty(msg) ? context.getString(R.string.setting_success) : msg;
                    view.notifyToast(notfiyString);
                    // The local copy goes into the cache only on success; when a send fails, the
                    // local flag is flipped back while the cache keeps the old value.
                    LoveSdk.getLoveSdk().x2SettingMap.put(wearer.imei, settings);
                    updateArrow();
                } else {
                    // Undoes the optimistic flip from toggleWalkDisable; the switch image was not
                    // changed by the toggle, so it already shows this value.
                    settings.enabled_walk = settings.enabled_walk == 0 ? 1 : 0;
                    if (Utils.isNotOnLine(status)) {
                        String defaultNot = context.getString(R.string.not_online);
                        defaultNot = LoveSdk.getLoveSdk().currentWearer != null ? String.format(context.getString(R.string.not_online), LoveSdk.getLoveSdk().currentWearer.getWearerName()) : defaultNot;
                        notfiyString = defaultNot;
                        view.notifyToast(notfiyString);
                    } else {
                        String msgR = intent.getStringExtra("msg");
                        if (!TextUtils.isEmpty(msgR)) {
                            view.notifyToast(msgR);
                        }
                    }
                }
            }
        }
    };

    public void loadSettings(){
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (wearer != null) {
            try {
                // With no cache entry, get returns null and the clone call throws; the catch
                // leaves settings null so the defaults below are built.
                settings = (X2SettingData) LoveSdk.getLoveSdk().x2SettingMap.get(wearer.imei).clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no current wearer, settings is still null here and gets no imei.
        if(settings == null){
            settings = new X2SettingData();
            if (wearer != null) {
                settings.imei = wearer.imei;
            }
        }

        updateArrow();

    }

    /**
     * Shows kaiguan_guan for 0 and kaiguan_kai for any other value.
     */
    private void updateArrow() {
        if (settings != null) {
            if (settings.enabled_walk == 0) {
                view.updateDistanceRemindArrow(R.drawable.kaiguan_guan);
            } else {
                view.updateDistanceRemindArrow(R.drawable.kaiguan_kai);
            }
        }
    }

    /**
     * Needs settings from loadSettings; the flag is changed before sending, and the switch image
     * updates only when a success reply arrives.
     */
    public void toggleWalkDisable(){
        if (settings.enabled_walk == 0) {
            settings.enabled_walk = 1;
        } else {
            settings.enabled_walk = 0;
        }
        view.notifyShowDialog(context.getString(R.string.is_sending));
        awaitingReply = true;
        SocketManager.addX2SettingSetPkg(settings.getJSONData());
    }

    /**
     * Unregisters the receiver from the constructor and drops the context and view references.
     */
    public void onDestroy(){
        context.unregisterReceiver(settingReceiver);
        context = null;
        view = null;
    }

}
