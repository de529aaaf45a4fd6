/*
 * Lets the user pick one of three modes, shown as the rows tcp, sms and smshttp, and submit the
 * choice. Row clicks go to the presenter, which keeps the selection and calls updateUI to show the
 * selected row's icon. Save calls submitAutoAnswerSetting, and the presenter may then close the
 * screen through notifyToBack. The current status is requested only after findView, because
 * updateUI needs the icon views already found.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ISettingAutoAnswerView;
import com.teldalia.kt.loc.presenter.SettingAutoAnswerPresenter;
import com.teldalia.kt.res.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingAutoAnswerActivity extends CustomTitleBarActivity implements OnClickListener, ISettingAutoAnswerView {

    private RelativeLayout mTcpModeRL;
    private ImageView mTcpIcon;

    private RelativeLayout mSMSModeRL;
    private ImageView mSMSIcon;

    private RelativeLayout mSMSHTTPModeRL;
    private ImageView mSMSHTTPIcon;

    private SettingAutoAnswerPresenter settingAutoAnswerPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_connect_mode);

        settingAutoAnswerPresenter = new SettingAutoAnswerPresenter(getApplicationContext(), this);

        findView();
        // Must follow findView, because the presenter answers through updateUI, which uses the
        // icon fields.
        settingAutoAnswerPresenter.refreshAutoAnswerStatus();
        AppUtils.activityS.add(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SCM");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SCM");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter releases its resources before the reference is dropped and the activity
        // leaves AppUtils.activityS.
        settingAutoAnswerPresenter.releaseResources();
        settingAutoAnswerPresenter = null;

        AppUtils.activityS.remove(this);
    }

    private void findView() {
        setTitle(getString(com.teldalia.kt.R.string.setting_connectmode));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.setting_save));
        rightViewText.setOnClickListener(this);

        this.mTcpModeRL = (RelativeLayout) findViewById(R.id.set_tcp_mode_rl);
        mTcpModeRL.setOnClickListener(this);
        this.mTcpIcon = (ImageView) findViewById(R.id.set_tcp_img);

        this.mSMSModeRL = (RelativeLayout) findViewById(R.id.set_sms_mode_rl);
        mSMSModeRL.setOnClickListener(this);
        this.mSMSIcon = (ImageView) findViewById(R.id.set_sms_img);

        mSMSHTTPModeRL = (RelativeLayout) findViewById(R.id.set_smshttp_mode_rl);
        mSMSHTTPModeRL.setOnClickListener(this);
        mSMSHTTPIcon = (ImageView) findViewById(R.id.set_smshttp_img);

        // All three rows start enabled, and nothing on this screen disables them.
        mTcpModeRL.setEnabled(true);
        mSMSModeRL.setEnabled(true);
        mSMSHTTPModeRL.setEnabled(true);
    }

    /**
     * The tcp row maps to setAnswerModeOff, the sms row to setAnswerModeOne and the smshttp row to
     * setAnswerModeTwo. Save submits whatever the presenter currently holds.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            settingAutoAnswerPresenter.submitAutoAnswerSetting();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        } else if (v.getId() == R.id.set_tcp_mode_rl) {
            settingAutoAnswerPresenter.setAnswerModeOff();
        } else if (v.getId() == R.id.set_sms_mode_rl) {
            settingAutoAnswerPresenter.setAnswerModeOne();
        } else if (v.getId() == R.id.set_smshttp_mode_rl) {
            settingAutoAnswerPresenter.setAnswerModeTwo();
        }
    }

    private void toBack() {
        this.finish();
    }

    /**
     * Back finishes the activity directly and returns false rather than passing the key to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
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
        Toast.makeText(SettingAutoAnswerActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack() {
        this.finish();
    }

    /**
     * Each argument goes straight to setVisibility, so the presenter must pass View visibility
     * constants such as View.VISIBLE or View.GONE, one per row icon.
     */
    @Override
    public void updateUI(int tcpMode, int smsMode, int smshttpMode) {
        mTcpIcon.setVisibility(tcpMode);
        mSMSIcon.setVisibility(smsMode);
        mSMSHTTPIcon.setVisibility(smshttpMode);
    }
}
