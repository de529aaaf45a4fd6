/*
 * Base activity shared by this package's screens. It starts the push agent, listens for the
 * forced-logout and re-login broadcasts, marks the service while the screen is in front, and gives
 * the network-task callbacks a shared way to report errors with dialogs and toasts. The receiver
 * is registered in onCreate and unregistered in onDestroy, so the two calls must stay paired. Only
 * one confirm dialog and one progress dialog are held at a time, because each show method first
 * calls dismissDialog.
 */
package com.teldalia.kt.loc.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.service.LoveAroundService;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.network.NetTask;
import com.teldalia.kt.res.ConfirmDialog;
import com.teldalia.kt.res.CustomProgressDialog;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.umeng.message.PushAgent;

public class BaseActivity extends Activity implements NetTask.IHttpHandler {

    /**
     * Progress dialog opened by showWait and closed by dismissDialog.
     */
    protected CustomProgressDialog progressDialog;
    /**
     * Confirm dialog from the most recent show1btnDialog or show2btnDialog call, or null after
     * dismissDialog.
     */
    protected ConfirmDialog mConfirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        initReceiver();
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.kot");
        filter.addAction("com.teldalia.kt.relogin");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above the receiver is registered as not exported, so broadcasts from
            // other apps do not reach it.
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shared static flag on the service: true while any BaseActivity is resumed and cleared in
        // onPause.
        LoveAroundService.isActivityPager = true;
        LoveSdk.getLoveSdk().sendSmsConnectIfNeeded();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LoveAroundService.isActivityPager = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; a receiver left registered would keep holding this
        // activity.
        unregisterReceiver(broadcastReceiver);
    }

    public void NoticeSuccess(KtAction action) {
    }

    /**
     * Any open dialog is closed before the generic network error toast.
     */
    public void NoticeHttpError(KtAction action, int httpStatusCode) {
        dismissDialog();
        showToast(getString(R.string.err_network));
    }

    public void NoticeError(KtAction action, int httpStatusCode) {
        dismissDialog();
        // Shows the server's description for the error; showToast skips it when that text is
        // empty.
        showToast(action.getKtMessage().getResDesc());
    }

    public void NoticeUpDateSuccess(KtAction action) {
    }

    protected void showToast(final String text) {
        // Null or empty text shows nothing. runOnUiThread lets network callbacks call this from a
        // worker thread.
        if (!TextUtils.isEmpty(text)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(BaseActivity.this, text, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public void show1btnDialog(String title, String content, ConfirmDialog.OnBttonClick clickListener) {
        dismissDialog();
        // An empty or null title falls back to the title_hint string.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.title_hint);
        }
        mConfirmDialog = new ConfirmDialog(this);
        mConfirmDialog.createOkDialog(content, title, clickListener).show();
    }

    public void show2btnDialog(String title, String message, String clcBt, String okBt, ConfirmDialog.OnBttonClick clickListener) {
        dismissDialog();
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.title_hint);
        }
        mConfirmDialog = new ConfirmDialog(this);
        mConfirmDialog.createDialog(message, title, clcBt, okBt, clickListener).show();
    }

    public void show2btnDialog(String title, String message, ConfirmDialog.OnBttonClick clickListener) {
        dismissDialog();
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.title_hint);
        }
        mConfirmDialog = new ConfirmDialog(this);
        // Null button texts are passed to createDialog, which then uses its own labels.
        mConfirmDialog.createDialog(message, title, null, null, clickListener).show();
    }

    public void showWait(String tips, NetTask netTask) {
        showWait(tips, netTask, this);
    }

    public void showWait(String tips, final NetTask netTask, Context context) {
        dismissDialog();
        // A finishing activity gets no dialog. Any earlier dialog has already been dismissed at
        // this point.
        if (!this.isFinishing()) {
            // A null or empty tip falls back to tips_network_waiting, read from the given context.
            if (tips == null || tips.equals("")) {
                tips = context.getResources().getString(R.string.tips_network_waiting);
            }
            progressDialog = new CustomProgressDialog(context);
            progressDialog.createDialog(R.drawable.refresh_normal);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(tips);

            progressDialog.show();
            if (netTask != null) {
                // Cancelling the dialog stops the task in two ways: AsyncTask-style cancel and the
                // task's own cancel flag.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        if (netTask != null) {
                            netTask.cancel(true);
                            netTask.setCancel(true);
                        }
                    }
                });
            }
        }
    }

    public void dismissDialog() {
        // Any failure while dismissing is ignored, and any later dismiss is skipped. The
        // references are set to null only when their dismiss succeeds.
        try {
            if (mConfirmDialog != null) {
                mConfirmDialog.dismiss();
                mConfirmDialog = null;
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 处理被踢下线和重新登录广播
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Every live BaseActivity has its own registered receiver, but only the one on top of the
        // task reacts. This way one broadcast gives one dialog or one login launch.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.teldalia.kt.kot".equals(action)) {
                String msg = intent.getStringExtra("msg");
                if (ActivityTaskUtil.isTopActivity(BaseActivity.this, BaseActivity.this.getClass().getName())) {
                    LoveSdk.getLoveSdk().showForceLogoutDialog(BaseActivity.this, msg);
                }
            } else if ("com.teldalia.kt.relogin".equals(action)) {
                if (ActivityTaskUtil.isTopActivity(BaseActivity.this, BaseActivity.this.getClass().getName())) {
                    Intent intent2 = new Intent();
                    // LoginActivity is named by class string; with CLEAR_TOP, an instance already
                    // in the task is brought forward and the activities above it are closed.
                    intent2.setClassName(BaseActivity.this, "com.teldalia.kt.loc.activity.LoginActivity");
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent2);
                }
            }
        }
    };
}
