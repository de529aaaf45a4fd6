/*
 * Validates a password change, sends it over the socket, and on success ends the session and sends
 * the user to login. changePassword checks the three inputs in order and stops at the first
 * failure with its own toast; only input that passes every check reaches SocketManager. The reply
 * arrives as a broadcast. On status "0" the receiver clears the saved passwords and the session,
 * stops the socket and services, and opens login. handleChangeResult runs the same teardown for an
 * EditPassWordAction result.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.teldalia.kt.action.EditPassWordAction;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IChangePassWordView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.loc.service.ServiceUtils;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.utils.RegExp;
import com.teldalia.kt.utils.Utils;

public class ChangePassWordPresenter {

    private Context context;

    private IChangePassWordView view;

    public ChangePassWordPresenter(Context context, IChangePassWordView view) {
        this.context = context;
        this.view = view;

        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.passwordchange");

        context.registerReceiver(receiver, filter);
    }

    /**
     * Checks run in the order old, new, confirm. Each must be 6 to 20 characters and pass
     * PassWordRegExp, new must differ from old, and confirm must equal new. For example, old
     * "abc123" with new "abc123" stops at the change_pass_oldnew toast before confirm is examined.
     */
    public void changePassword(String oldPassword, String newPassword, String confirmPassword) {
        if (oldPassword.length() <= 0 || oldPassword.length() < 6 || oldPassword.length() > 20) {
            view.notifyToast(context.getString(R.string.change_pass_oldhint));
            return;
        }
        if (!RegExp.PassWordRegExp(oldPassword)) {
            view.notifyToast(context.getString(R.string.edit_hint_password));
            return;
        }

        if (newPassword.length() <= 0 || newPassword.length() < 6 || newPassword.length() > 20) {
            view.notifyToast(context.getString(R.string.change_pass_newhint));
            return;
        }
        if (!RegExp.PassWordRegExp(newPassword)) {
            view.notifyToast(context.getString(R.string.edit_hint_password));
            return;
        }
        if (oldPassword.equals(newPassword)) {
            view.notifyToast(context.getString(R.string.change_pass_oldnew));
            return;
        }
        if (confirmPassword.length() <= 0 || confirmPassword.length() < 6 || confirmPassword.length() > 20) {
            view.notifyToast(context.getString(R.string.change_pass_rehint));
            return;
        }
        if (!RegExp.PassWordRegExp(confirmPassword)) {
            view.notifyToast(context.getString(R.string.edit_hint_password));
            return;
        }
        if (!newPassword.equals(confirmPassword)) {
            view.notifyToast(context.getString(R.string.change_pass_renew));
            return;
        }

        if (oldPassword.length() > 0 && newPassword.length() > 0 && confirmPassword.length() > 0) {
            // The passwordchange reply dismisses this progress dialog.
            view.notifyShowCustomProgressDialog();

            SocketManager.addChangePasswordPkg(oldPassword,
                    newPassword);


        }
    }

    /**
     * Any other KtAction type is ignored. The toast shows the server's description taken from the
     * action's message.
     */
    public void handleChangeResult(KtAction action) {
        if (action instanceof EditPassWordAction) {
            view.notifyShowToast(action.getKtMessage().getResDesc());

            //will go back to login page
            Utils.setSharedPreferencesAll(context, new String[]{"", ""}, new String[]{"password", "socket_pass"}, SocketManager.loginMethod);
            // Both saved password values have just been set to empty under
            // SocketManager.loginMethod; the session is cleared next.
            LoveSdk.getLoveSdk().clearSession();

            // The running and connected flags are reset and enableConn is cleared before the
            // services stop. The receiver repeats this same sequence, so any change must be made
            // in both places.
            SocketManager.isRunning.set(false);
            SocketManager.isConnected.set(false);
            SocketManager.enableConn = false;
            ServiceUtils.stopLoveRoundService(context);
            SocketUtils.stopSocketService(context);
            view.notifyGo2LoginActivity();

        }
    }

    public void release(){
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            String Status = intent.getStringExtra("status");
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.passwordchange")) {
                view.notifyDismissDialog();

                // Success shows the local change_success text rather than msg.
                if (Status.equals("0")) {
                    view.notifyToast(context.getString(R.string.change_success));
                    //will go back to login page
                    Utils.setSharedPreferencesAll(context, new String[]{"", ""}, new String[]{"password", "socket_pass"}, SocketManager.loginMethod);
                    LoveSdk.getLoveSdk().clearSession();

                    SocketManager.isRunning.set(false);
                    SocketManager.isConnected.set(false);
                    SocketManager.enableConn = false;
                    ServiceUtils.stopLoveRoundService(context);
                    SocketUtils.stopSocketService(context);
                    intent.setFlags(67108864);
                    view.notifyGo2LoginActivity();
                } else {
                    // On failure the server msg is shown only if it is non-empty, and the user
                    // stays on this screen.
                    if (!TextUtils.isEmpty(msg)) {
                        view.notifyToast(msg);
                    }
                }
            }
        }
    };
}
