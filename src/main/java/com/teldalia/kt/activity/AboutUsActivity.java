/*
 * Shows the installed version and drives the update flow with AboutUsPresenter. Tapping update
 * shows a progress dialog and asks the presenter to check; notifyPathReady then offers the update.
 * While the presenter downloads the APK, broadcasts on "com.teldalia.kt.appupdate" update the
 * progress dialog, and notifyFileReady opens the package installer. The presenter and the receiver
 * both live from onCreate to onDestroy.
 */
package com.teldalia.kt.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.inf.IAboutUsView;
import com.teldalia.kt.loc.presenter.AboutUsPresenter;
import com.teldalia.kt.res.ConfirmDialog;
import com.teldalia.kt.res.CustomProgressDialog;
import com.teldalia.kt.res.activity.WebActivity;
import com.teldalia.kt.utils.Utils;

import java.io.File;

/**
 * 关于：当前版本、检查更新（下载并安装新版本）、分享和意见反馈。
 */
public class AboutUsActivity extends Activity implements View.OnClickListener, IAboutUsView {

    private AboutUsPresenter aboutUsPresenter;
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        aboutUsPresenter = new AboutUsPresenter(this, this);

        ImageView leftImageView = (ImageView) findViewById(R.id.ivTitleBtnLeftButton);
        leftImageView.setVisibility(View.VISIBLE);
        leftImageView.setOnClickListener(this);
        ((TextView) findViewById(R.id.ivTitleName)).setText(R.string.about_tv);
        ((TextView) findViewById(R.id.about_version)).setText(String.format(getString(R.string.head_version), Utils.getAppVersion(this)));
        findViewById(R.id.about_update).setOnClickListener(this);
        findViewById(R.id.about_share).setOnClickListener(this);
        findViewById(R.id.about_complain).setOnClickListener(this);

        // Registered here and removed in onDestroy, so progress is shown only while this screen
        // exists; unregisterReceiver throws if the two calls do not pair up.
        registerReceiver(updateReceiver, new IntentFilter("com.teldalia.kt.appupdate"));
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed first, so no late progress broadcast can reopen the dialog after
        // dismissProgress; the presenter is then released and cleared.
        unregisterReceiver(updateReceiver);
        dismissProgress();
        aboutUsPresenter.release();
        aboutUsPresenter = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivTitleBtnLeftButton) {
            finish();
        } else if (id == R.id.about_update) {
            // The dialog stays up until notifyCacheCleared or an update broadcast dismisses it.
            showProgress(getString(R.string.common_loading));
            aboutUsPresenter.checkUpdate();
        } else if (id == R.id.about_share) {
            aboutUsPresenter.share();
        } else if (id == R.id.about_complain) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", getString(R.string.feedback));
            intent.putExtra("url", aboutUsPresenter.getComplainUrl());
            startActivity(intent);
        }
    }

    /**
     * 下载进度：status "2" 进度，"1" 失败，"0" 开始安装
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            if ("2".equals(status)) {
                try {
                    // msg holds a fraction: "0.375" becomes (int) 37.5 = 37 and is shown as "37%".
                    // A missing or non-numeric msg makes parseFloat throw; the catch swallows it
                    // and the dialog keeps its last text.
                    showProgress((int) (Float.parseFloat(intent.getStringExtra("msg")) * 100) + "%");
                } catch (Exception e) {
                    e.getCause();
                }
            } else {
                // Any status other than "2", including a missing one, closes the dialog; only "1"
                // also shows the failure toast.
                dismissProgress();
                if ("1".equals(status)) {
                    Toast.makeText(AboutUsActivity.this, R.string.update_faild, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * The dialog is created once and reused, so repeated progress broadcasts only change its text
     * instead of stacking new dialogs.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
            progressDialog.createDialog(R.drawable.refresh_normal);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 有新版本：显示更新说明
     */
    @Override
    public void notifyPathReady(String path) {
        // path is passed as the dialog's first text, next to the check_new_update and update_next
        // strings; only OK starts the download, and cancel does nothing.
        new ConfirmDialog(this).createDialog(path, getString(R.string.check_new_update), getString(R.string.update_next), new ConfirmDialog.OnBttonClick() {
            @Override
            public void clickOK() {
                showProgress(getString(R.string.wait_download));
                aboutUsPresenter.downloadApk();
            }

            @Override
            public void clickcan() {
            }
        }).show();
    }

    @Override
    public void notifyFileReady(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file Uri with the APK MIME type lets the system package installer open the downloaded
        // file.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 检查更新已返回
     */
    @Override
    public void notifyCacheCleared() {
        dismissProgress();
    }
}
