/*
 * Edits one app's usage settings: a daily time limit set on a snapping SeekBar, a read-only bar
 * for time left, and an uninstall action. The package name comes from the launching intent's
 * "packageName" extra and is given to AppUseSettingsPresenter before loadSettings. The presenter
 * then fills the title, icon, bars and texts through the IAppUseSettingsView callbacks. Save and
 * the uninstall confirmation both call the presenter's requestUninstall, with 0 and 1
 * respectively. When the presenter calls notifyFinish, the screen returns RESULT_OK so
 * AppManagementActivity reloads its list.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IAppUseSettingsView;
import com.teldalia.kt.loc.presenter.AppUseSettingsPresenter;
import com.teldalia.kt.res.ConfirmDialog;

public class AppUseSettingsActivity extends CustomTitleBarActivity implements SeekBar.OnSeekBarChangeListener, IAppUseSettingsView {

    private TextView mAppUninstallBtn, mAppUseTimeTv, mAppLeftTimeTv;
    private SeekBar mAppUseTime, mAppTimeLeft;
    private ImageView mAppIcon;
    private LinearLayout mAppUseSetll, mAppTimeLeftll;
    private AppUseSettingsPresenter appUseSettingsPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_usesettings);
        appUseSettingsPresenter = new AppUseSettingsPresenter(this.getApplicationContext(), this);
        initView();
        // The package name must be set before loadSettings, because loading depends on it.
        appUseSettingsPresenter.setPackageName(getPacketName());
        appUseSettingsPresenter.loadSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {
        setTitle(getString(R.string.app_title));
        rightViewText.setText(getString(com.teldalia.kt.R.string.setting_save));
        rightViewText.setVisibility(View.VISIBLE);
        mAppUseTime = (SeekBar) findViewById(R.id.sb_app_time_set);
        mAppTimeLeft = (SeekBar) findViewById(R.id.pb_app_time_left);
        mAppUninstallBtn = (TextView) findViewById(R.id.btn_app_uninstall);
        mAppUseTimeTv = (TextView) findViewById(R.id.tv_app_time_use);
        mAppLeftTimeTv = (TextView) findViewById(R.id.tv_app_time_left);
        mAppUseSetll = (LinearLayout) findViewById(R.id.ll_app_use_time);
        mAppTimeLeftll = (LinearLayout) findViewById(R.id.ll_app_time_left);
        mAppIcon = (ImageView) findViewById(R.id.app_icon);
        // The time-left bar only displays a value the presenter sets; the user cannot drag it.
        mAppTimeLeft.setEnabled(false);
        mLeftImageView.setOnClickListener(this);
        rightViewText.setOnClickListener(this);
        mAppUninstallBtn.setOnClickListener(this);
        mAppUseTime.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            finish();
        } else if (id == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            // The save text asks the presenter with argument 0; the uninstall dialog's OK uses 1.
            appUseSettingsPresenter.requestUninstall(0);
        } else if (id == R.id.btn_app_uninstall) {
            // The confirmation dialog opens only when the presenter's isSystemApp() returns true;
            // otherwise the tap does nothing.
            if (appUseSettingsPresenter.isSystemApp()) {
                showUninstallDlg();
            }
        }
    }

    private void showUninstallDlg() {
        new ConfirmDialog(this).createDialog(getString(R.string.app_uninstall_hint),
                getString(com.teldalia.kt.R.string.dialog_title),
                new ConfirmDialog.OnBttonClick() {

                    @Override
                    public void clickcan() {
                    }

                    @Override
                    public void clickOK() {
                        appUseSettingsPresenter.requestUninstall(1);
                    }
                }).show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Snaps the released position to one of the steps 1, 26, 63 or 99 and stores that value as
        // the use time.
        int newProgress;
        int progress = seekBar.getProgress();
        // For example 10 becomes 1, 30 becomes 26, 70 becomes 63 and 90 becomes 99.
        if (progress <= 15) {
            newProgress = 1;
        } else if ((progress > 15 && progress <= 27)
                || (progress > 27 && progress <= 45)) {
            newProgress = 26;
        } else if (progress > 45 && progress <= 63) {
            newProgress = 63;
        } else if (progress > 63 && progress <= 80) {
            newProgress = 63;
        } else if (progress > 80) {
            newProgress = 99;
        } else {
            newProgress = progress;
        }

        // Moving the thumb to the snapped value keeps what is shown equal to what is sent to the
        // presenter.
        seekBar.setProgress(newProgress);
        appUseSettingsPresenter.setUseTime(newProgress);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appUseSettingsPresenter.onDestroy();
        appUseSettingsPresenter = null;
    }

    @Override
    public String getPacketName() {
        // When the extra is absent, an empty string is returned in place of a package name.
        return getIntent().getExtras().containsKey("packageName") ?
                getIntent().getExtras().getString("packageName") : "";
    }

    @Override
    public void updateTitle(String appName) {
        setTitle(appName);
    }

    @Override
    public void notifyAppUninstallBtn() {
        // Only the background changes; the button stays clickable.
        mAppUninstallBtn.setBackgroundResource(R.drawable.round_gray_b5_bg);
    }

    @Override
    public void updateAppIcon(String url) {
        Glide.with(this)
                .load(url)
                .error(R.drawable.ic_app_default)
                .placeholder(R.drawable.ic_app_default)
                .into(mAppIcon);
    }

    @Override
    public void notifyAppIcon() {
        mAppIcon.setVisibility(View.GONE);
    }

    @Override
    public void updateAppUseTime(int progress) {
        mAppUseTime.setProgress(progress);
    }

    @Override
    public void updateAppTimeLeft(int progress) {
        mAppTimeLeft.setProgress(progress);
    }

    @Override
    public void updateAppUseLeftTimeInfo(String text1, String text2) {
        mAppUseTimeTv.setText(text1);
        mAppLeftTimeTv.setText(text2);
    }

    @Override
    public void notifyAppUseLeftTime() {
        mAppUseTimeTv.setVisibility(View.GONE);
        mAppLeftTimeTv.setVisibility(View.GONE);
    }

    @Override
    public void notifyCloseUseTime() {
        // Once use time is closed, both bars and the save text are hidden and the app icon is
        // shown in their place.
        mAppUseSetll.setVisibility(View.GONE);
        mAppTimeLeftll.setVisibility(View.GONE);
        rightViewText.setVisibility(View.GONE);
        mAppIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void changeStartWarnBtn(int imageRes) {

    }

    @Override
    public void changeAppTimeLockBtn(int imageRes) {

    }

    @Override
    public void notifyShowDialog(String msg) {
        showProgressDlg(msg);
    }

    @Override
    public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override
    public void notifyToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyFinish() {
        // RESULT_OK makes AppManagementActivity reload its list for request code 1000.
        setResult(RESULT_OK);
        finish();
    }
}
