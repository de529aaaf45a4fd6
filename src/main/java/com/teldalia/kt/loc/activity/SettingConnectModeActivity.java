/*
 * Lets the user choose one of three upload modes (TCP, SMS, SMS plus HTTP) and save the choice,
 * leaving the mode state and the saving to SettingConnectModePresenter. onCreate builds the
 * presenter, binds the views and then asks the presenter to refresh. Taps on the three rows call
 * the presenter's mode setters, and the title bar's right text calls submitConnectModeSetting. The
 * presenter can report back through the ISettingConnectModeView callbacks at the bottom: updateUI
 * repaints the three icons, and the notify methods show or hide progress, show toasts or close the
 * screen. The activity is in AppUtils.activityS from onCreate until onDestroy.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ISettingConnectModeView;
import com.teldalia.kt.loc.presenter.SettingConnectModePresenter;
import com.teldalia.kt.res.AppUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置连接方式
 *
 */
public class SettingConnectModeActivity extends CustomTitleBarActivity implements View.OnClickListener,ISettingConnectModeView {

    /**
     * Check icons for the three rows. Only updateUI changes them.
     */
    private ImageView mTcpIcon, mSMSIcon,mSMSHTTPIcon;

    // Tcp上传
    private RelativeLayout mTcpModeRL;
    
    // Sms上传
    private RelativeLayout mSMSModeRL;

    // Sms+Http上传
    private RelativeLayout mSMSHTTPModeRL;

    /**
     * Created with the application context, not the activity. In onDestroy it is released and then
     * cleared.
     */
    private SettingConnectModePresenter settingConnectModePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_connect_mode);

        // The presenter must exist before findView, because the click listeners set there pass
        // every tap to it.
        settingConnectModePresenter = new SettingConnectModePresenter(getApplicationContext(), this);

        findView();

        // Runs after findView, so the icon fields are already assigned if the presenter answers
        // with updateUI.
        settingConnectModePresenter.refreshConnectMode();

        // AppUtils.activityS is a shared collection. This screen is added here and removed again
        // in onDestroy.
        AppUtils.activityS.add(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The page name "CT" must match the onPageEnd call in onPause, so the analytics time for
        // this page is paired.
        MobclickAgent.onPageStart("CT");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("CT");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The presenter is released before the field is cleared, so it can free its own resources
        // first.
        settingConnectModePresenter.releaseResources();
        settingConnectModePresenter = null;

        AppUtils.activityS.remove(this);
    }

    private void findView() {
        setTitle(getString(com.teldalia.kt.R.string.setting_connectmode));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.setting_save));
        rightViewText.setOnClickListener(this);
        
        mTcpModeRL = (RelativeLayout) findViewById(R.id.set_tcp_mode_rl);
        mTcpModeRL.setOnClickListener(this);
        mTcpIcon = (ImageView) findViewById(R.id.set_tcp_img);

        mSMSModeRL = (RelativeLayout) findViewById(R.id.set_sms_mode_rl);
        mSMSModeRL.setOnClickListener(this);
        mSMSIcon = (ImageView) findViewById(R.id.set_sms_img);

        mSMSHTTPModeRL = (RelativeLayout) findViewById(R.id.set_smshttp_mode_rl);
        mSMSHTTPModeRL.setOnClickListener(this);
        mSMSHTTPIcon = (ImageView) findViewById(R.id.set_smshttp_img);

        // All three rows are enabled so their taps reach onClick.
        mTcpModeRL.setEnabled(true);
        mSMSModeRL.setEnabled(true);
        mSMSHTTPModeRL.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // The title bar IDs come from com.teldalia.kt.R. The row IDs come from this module's R.
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
           settingConnectModePresenter.submitConnectModeSetting();

        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();

        } else if (v.getId() == R.id.set_tcp_mode_rl) {
            // The TCP row calls setConnectModeOff, the SMS row setConnectModeOne and the SMS+HTTP
            // row setConnectModeTwo.
            settingConnectModePresenter.setConnectModeOff();

        } else if (v.getId() == R.id.set_sms_mode_rl) {
            settingConnectModePresenter.setConnectModeOne();
        } else if (v.getId() == R.id.set_smshttp_mode_rl) {
            settingConnectModePresenter.setConnectModeTwo();
        }

    }
    
    private void toBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen through toBack and returns false, so the key is not
        // reported as handled. It does not go on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void notifyShowDialog(String message) {
        showProgressDlg(message);
    }

    @Override
    public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override
    public void notifyToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack() {
        finish();
    }

    /**
     * The three flags are checked separately: 0 shows choose_con and any other value shows
     * no_choose. For example, (0, 1, 1) checks only TCP, while (0, 0, 1) would check both TCP and
     * SMS.
     */
    @Override
    public void updateUI(int tcp,int sms,int smshttp) {
        if(tcp == 0) {
            mTcpIcon.setImageResource(R.drawable.choose_con);
        } else {
            mTcpIcon.setImageResource(R.drawable.no_choose);
        }
        if(sms == 0) {
            mSMSIcon.setImageResource(R.drawable.choose_con);
        } else {
            mSMSIcon.setImageResource(R.drawable.no_choose);
        }
        if(smshttp == 0) {
            mSMSHTTPIcon.setImageResource(R.drawable.choose_con);
        } else {
            mSMSHTTPIcon.setImageResource(R.drawable.no_choose);
        }
    }
}
