/*
 * Presenter for a wearer list. loadWearers shows LoveSdk's cached wearers, and queryWearers sends
 * a wearer query packet and shows a progress dialog. The registered receiver handles the query
 * result: on success it dismisses the dialog and, when the refreshed list is non-empty, pushes it
 * to the view and re-points LoveSdk's current wearer to the list object with the same imei. On
 * failure it dismisses the dialog and toasts the message. Construction registers the receiver, and
 * release must unregister it.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.IObjectManagementView;
import com.teldalia.kt.loc.longsocket.SocketManager;

import java.util.List;

public class ObjectManagementPresenter {
    private Context context;
    private IObjectManagementView view;
    /**
     * LoveSdk's own list is used directly, not copied here.
     */
    private List<Wearer> wearers;

    /**
     * Registers the receiver immediately, so each instance must be paired with release.
     */
    public ObjectManagementPresenter(Context context, IObjectManagementView view) {
        this.context = context;
        this.view = view;
        registerReceiver();
    }

    /**
     * An empty or null cache leaves the view untouched.
     */
    public void loadWearers() {
        wearers = LoveSdk.getLoveSdk().trackerData.mWearers;
        if (wearers != null && wearers.size() > 0) {
            view.notifyManagerAdapterDataChanged(wearers);
        }
    }

    /**
     * The dialog is closed by the receiver once the query result broadcast arrives.
     */
    public void queryWearers() {
        SocketManager.addWearerQueryPkg();
        view.notifyShowCustomProgressDialog();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.wearerquery");
        filter.addAction("com.teldalia.kt.weareradd");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(wearerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(wearerReceiver, filter);
        }
    }

    /**
     * The dialog is dismissed for an empty result too; only a non-empty one refreshes the list.
     */
    private void onWearersQueried() {
        wearers = LoveSdk.getLoveSdk().trackerData.mWearers;
        view.notifyDismissDialog();
        if (wearers != null && wearers.size() > 0) {
            view.updateObjectUI();
            view.notifyManagerAdapterDataChanged(wearers);
            // Replaces currentWearer with the refreshed object that has the same imei, so later
            // reads see the new data. LoveSdk's currentWearer must be non-null here.
            for (Wearer w : wearers) {
                if (w.imei.equals(LoveSdk.getLoveSdk().currentWearer.imei)) {
                    LoveSdk.getLoveSdk().currentWearer = w;
                }
            }
        }
    }

    public void startAddWearer() {
        view.notifyStartActivity();
    }

    BroadcastReceiver wearerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.wearerquery")) {
                String status = intent.getStringExtra("status");
                // Status "0" is success; any other status shows the broadcast's "msg" extra.
                if ("0".equals(status)) {
                    onWearersQueried();
                } else {
                    String msg = intent.getStringExtra("msg");
                    view.notifyDismissDialog();
                    view.notifyToast(msg);
                }
            }
        }
    };

    /**
     * Unregisters first, while context is still set, then clears both references.
     */
    public void release() {
        context.unregisterReceiver(wearerReceiver);
        context = null;
        view = null;
    }
}
