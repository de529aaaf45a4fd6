/*
 * Headless entry screen that signs a user in from intent extras and then forwards to the device
 * map or the add-device scan screen. If the socket is already connected it skips login entirely
 * and chooses the screen by whether LoveSdk holds any wearers. Otherwise it builds a
 * product-prefixed username and an MD5-derived password, stores them and starts the SDK login. The
 * outcome comes back as local broadcasts: the connect status decides between success, error and
 * first-time registration, and a successful wearer query triggers navigation. After an E105
 * refusal it registers the account through OldRegisterAction, and that action's success runs login
 * again.
 */
package com.teldalia.kt.loc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.teldalia.kt.LoveAroundApp;
import com.teldalia.kt.R;
import com.teldalia.kt.action.OldRegisterAction;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.network.MD5Util;
import com.teldalia.kt.res.CustomProgressDialog;
import com.teldalia.kt.utils.DES;
import com.teldalia.kt.utils.Encrypt;
import com.teldalia.kt.utils.PreferenceUtil;
import com.teldalia.kt.utils.RegExp;
import com.teldalia.kt.utils.Utils;

public class LoveAroundActivity extends BaseActivity {

    private String mUserName;
    private String mUserEmail;
    private CustomProgressDialog dialog;
    private String mPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.teldalia.kt.loc.R.layout.activity_lovearound);

        init();
        initReceiver();
    }

    private void init() {

        // A live connection means the user is already signed in, so no extras are read and the
        // activity finishes right after starting the next screen.
        if (SocketManager.isConnected.get()) {
            Intent intent = null;
            if (LoveSdk.getLoveSdk().getWearers() == null || LoveSdk.getLoveSdk().getWearers().size() <= 0) {
                intent = new Intent(this, ScanCodeAddActivity.class);
            } else {
                intent = new Intent(this, LocationAMapActivity.class);
            }
            startActivity(intent);
            finish();
            return;
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            if (bundle.containsKey("username")) {
                String name = bundle.getString("username");
                // Names shorter than 6 characters end the activity with a hint toast; a missing
                // "username" key skips this check and leaves mUserName null.
                if (TextUtils.isEmpty(name) || name.length() < 6) {
                    Toast.makeText(this, getString(com.teldalia.kt.loc.R.string.edit_hint_name), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // With product code P and name "abcdef", the account becomes "P_abcdef", and its
                // password is the lowercase MD5 hex of that whole string.
                mUserName = Utils.currentProducts + "_" + name;
                mPwd = MD5Util.toMD5(mUserName).toLowerCase();
            }

            if (bundle.containsKey("password")) {
            }

            if (bundle.containsKey("email")) {
                mUserEmail = bundle.getString("email");
                // An email that is present but empty or rejected by RegExp ends the activity
                // before any login is attempted.
                if (TextUtils.isEmpty(mUserEmail) || !RegExp.EmailRegExp(mUserEmail)) {
                    Toast.makeText(this, getString(R.string.edit_hint_email), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            }

            login();
        } else {
            Toast.makeText(this, getString(com.teldalia.kt.loc.R.string.edit_hint_name), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Also called again from NoticeSuccess after registration, which recreates the progress dialog
     * each time.
     */
    private void login() {
        String psw = "";

        // Falls back to the username when no MD5 password was derived.
        String source = mPwd;

        if (TextUtils.isEmpty(source)) {
            source = mUserName;
        }

        // If DES throws an Error, Encrypt.encryptPwd produces the stored value instead.
        try {
            DES des = new DES();
            psw = des.crypt(source, "DECODE", DES.getCodeKey());
        } catch (Error e) {
            psw = Encrypt.encryptPwd(source);
        }

        // The same value is stored as both "password" and "socket_pass" under the preferences for
        // SocketManager.loginMethod.
        Utils.setSharedPreferencesAll(this, new String[]{mUserName, psw, psw},
                new String[]{"key_nameex", "password", "socket_pass"},
                SocketManager.loginMethod);
        LoveSdk.getLoveSdk().login("", SocketManager.loginMethod);

        dialog = new CustomProgressDialog(this).createDialog(R.drawable.refresh_normal);
        if (isFinishing()) return;
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initReceiver, which runs in every onCreate, including the
        // one that finishes early.
        unregisterReceiver(receiver);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.connect");
        filter.addAction("com.teldalia.kt.wearerquery");

        // The flag form exists from API 33 and keeps broadcasts from other apps out of this
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.connect")) {
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                // Success does not navigate by itself; it records the login type, read from
                // "source" with "1" as the default, and then waits for the wearer query broadcast.
                if ("0".equals(status)) {
                    if (!isFinishing() && dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    Utils.setSharedPreferencesAll(context, false, "key_kot", SocketManager.loginMethod);
                    String source = Utils.getStringSharedPreferences(LoveAroundActivity.this, "source", SocketManager.loginMethod);
                    if (TextUtils.isEmpty(source)) source = "1";
                    LoveAroundApp.setLoginType(Integer.parseInt(source));
                    PreferenceUtil.setExitState(getApplicationContext(), false);
                } else if ("E108".equals(status)) {
                    if (!isFinishing() && dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Turning off enableConn accompanies every refused login so the socket layer
                    // does not keep retrying.
                    SocketManager.enableConn = false;
                    Toast.makeText(LoveAroundActivity.this, getString(R.string.login_pwd_err), Toast.LENGTH_SHORT).show();
                    finish();
                } else if ("E105".equals(status) && !TextUtils.isEmpty(mUserName)) {
                    SocketManager.enableConn = false;
                    // Registers the account with the same derived password; the dialog stays up
                    // until NoticeSuccess dismisses it and retries login.
                    OldRegisterAction action1 = new OldRegisterAction(LoveAroundActivity.this, LoveAroundActivity.this, mUserName, mPwd, mUserEmail, "1");
                    action1.sendMessage(false, "");
                } else {
                    if (!isFinishing() && dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    SocketManager.enableConn = false;
                    Toast.makeText(LoveAroundActivity.this, msg, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if ("com.teldalia.kt.wearerquery".equals(intent.getAction())) {
                String status = intent.getStringExtra("status");
                // Navigation after a successful wearer query is skipped entirely for product
                // "C003".
                if ("0".equals(status) && !Utils.currentProducts.equals("C003")) {
                    Intent intentMain = null;
                    if (LoveSdk.getLoveSdk().getWearers() != null && LoveSdk.getLoveSdk().getWearers().size() > 0) {
                        intentMain = new Intent(LoveAroundActivity.this, LocationAMapActivity.class);
                    } else {
                        intentMain = new Intent(LoveAroundActivity.this, ScanCodeAddActivity.class);
                    }
                    startActivity(intentMain);
                    finish();
                }
            }
        }
    };

    @Override
    public void NoticeSuccess(KtAction ktAction) {
        super.NoticeSuccess(ktAction);

        if (ktAction instanceof OldRegisterAction) {
            // The refused login (E105) cleared the saved password: login() saves it again.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The old dialog is dismissed first because login() replaces the field with a new one.
            login();
        }
    }

    @Override
    public void NoticeError(KtAction ktAction, int error) {
        if (!isFinishing() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Any failed action, registration included, shows the server's description and closes the
        // screen.
        showToast(ktAction.getKtMessage().getResDesc());
        finish();
    }
}
