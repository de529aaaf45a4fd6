/*
 * Runs the factory-reset flow for the wearer captured at construction. showResetDialog asks the
 * view to confirm, requestReset shows a waiting dialog and queues a reset packet, and the receiver
 * registered in the constructor handles the "reset" reply and generic "operationsend" messages. A
 * successful reset clears the wearer's local data through LoveSdk and sends the view back.
 * onDestroy unregisters the receiver and must be paired with every construction.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.ISettingRestFactoryView;
import com.teldalia.kt.loc.longsocket.SocketManager;

public class SettingRestFactoryPresenter {

    private Context                context;
    private ISettingRestFactoryView view;

    public SettingRestFactoryPresenter(Context context, ISettingRestFactoryView view) {
        this.context = context;
        this.view = view;

        // Read once here, so later changes of the current wearer do not reach this presenter.
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();

        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.operationsend");
        filter.addAction("com.teldalia.kt.reset");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void showResetDialog() {
        view.notifyShowSettingDialog();
    }

    /**
     * Its imei is used both for the request and for clearing local data after success.
     */
    private Wearer wearer;


    public void requestReset() {
        // With no wearer or imei, nothing happens and no dialog is shown.
        if (wearer != null && wearer.imei != null) {
            view.notifyShowDialog(context.getString(R.string.tips_network_waiting));
            SocketManager.addResetPkg( wearer.imei);
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.operationsend")) {
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                }
                // For this action only the msg extra changes the view.
                String msg = intent.getStringExtra("msg");
                if (msg != null && !"".equals(msg)) {
                    view.notifyToast(msg);
                }
            } else if (action.equals("com.teldalia.kt.reset")) {
                // The waiting dialog is dismissed on any reset reply. On status "0" the success
                // toast, the data clear and the navigation back happen first; a non-empty msg is
                // then toasted as well, so success can show two toasts.
                view.notifyDismissDialog();
                String result = intent.getStringExtra("status");
                if ("0".equals(result)) {
                    view.notifyToast(context.getString(R.string.setting_success));
                    LoveSdk.getLoveSdk().resetWearerData(wearer.imei);
                    view.notifyToBack();
                }
                String msg = intent.getStringExtra("msg");
                if (msg != null && !"".equals(msg)) {
                    view.notifyToast(msg);
                }
            }
        }
    };

    public void onDestroy() {
        context.unregisterReceiver(receiver);

        context = null;
        view = null;
    }
}
