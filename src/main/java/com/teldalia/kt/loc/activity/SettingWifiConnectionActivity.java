/*
 * Screen for entering the Wi-Fi name and password a watch should join, acting as the view for
 * SettingWifiConnectionPresenter. The presenter first fills in the saved network, and the user can
 * then type values or pick one from WifiListPopupWindow, whose item click fills both fields. Save
 * passes both trimmed texts to the presenter, and the eye icon asks the presenter to toggle
 * whether the password is shown, which it reports back through notifyInfoVisible. Page visits are
 * reported to the Umeng analytics agent as "WC".
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ISettingWifiConnectionView;
import com.teldalia.kt.loc.presenter.SettingWifiConnectionPresenter;
import com.teldalia.kt.loc.widget.WifiListPopupWindow;
import com.teldalia.kt.res.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingWifiConnectionActivity extends CustomTitleBarActivity implements View.OnClickListener, ISettingWifiConnectionView, WifiListPopupWindow.OnItemClick {
    private ImageView mConnectedIv;
    private ImageView mShowWifiListIv;
    private ImageView mCansee;
    private EditText mWifiName;
    private EditText mWifiPassword;
    private WifiListPopupWindow mPopupWindow;
    private SettingWifiConnectionPresenter settingWifiConnectionPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wifi_connection);
        settingWifiConnectionPresenter = new SettingWifiConnectionPresenter(getApplicationContext(), this);
        findView();
        // Fills both fields through updateWifiName and updateWifiPassword, so it must run after
        // findView has bound them.
        settingWifiConnectionPresenter.showSavedWifi();
    }

    private void findView() {
        setTitle(getString(com.teldalia.kt.R.string.setting_wificonnection));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.setting_save));
        rightViewText.setOnClickListener(this);

        mCansee = (ImageView) findViewById(R.id.cansee);
        mCansee.setOnClickListener(this);
        mShowWifiListIv = (ImageView) findViewById(R.id.ic_wifi_showmore);
        mConnectedIv = (ImageView) findViewById(R.id.ic_connected);
        mShowWifiListIv.setOnClickListener(this);
        mWifiName = (EditText) findViewById(com.teldalia.kt.R.id.wifiName);
        mWifiPassword = (EditText) findViewById(R.id.wifiPassword);

        // The popup gets this activity both as its context and as its OnItemClick listener, so a
        // chosen entry arrives in onItemClick.
        mPopupWindow = new WifiListPopupWindow(this, this);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            // Both values are trimmed, so spaces at either end of a password are not sent.
            settingWifiConnectionPresenter.saveWifi(mWifiName.getText().toString().trim(), mWifiPassword.getText().toString().trim());
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        } else if (v.getId() == R.id.cansee) {
            // The presenter keeps the visible/hidden state and answers through notifyInfoVisible;
            // this activity stores no copy of it.
            settingWifiConnectionPresenter.toggleInfoVisible();
        } else if (v.getId() == R.id.ic_wifi_showmore) {
            // The list is anchored under the name field rather than under the arrow icon that was
            // tapped.
            showPopupWindow(mWifiName);
        }
    }

    /**
     * 显示wifi列表弹出框
     */
    public void showPopupWindow(View v) {
        // The same icon both opens and closes the list, and when opened it is shifted 10 pixels
        // upward to overlap the field's bottom edge.
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(v, 0, -10);
        } else {
            mPopupWindow.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WC");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WC");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        settingWifiConnectionPresenter.release();
        settingWifiConnectionPresenter = null;
        AppUtils.activityS.remove(this);
    }

    private void toBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.toBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // WifiListPopupWindow列表项的点击事件监听
    @Override
    public void onItemClick(String s, String p) {
        // Overwrites anything already typed in both fields with the chosen entry.
        mWifiName.setText(s);
        mWifiPassword.setText(p);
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
    public void notifyToBack() {
        toBack();
    }

    @Override
    public void updateWifiName(String wifiName) {
        mWifiName.setText(wifiName);
    }

    @Override
    public void updateWifiPassword(String wifiPassword) {
        mWifiPassword.setText(wifiPassword);
    }

    @Override
    public void updateConnectedIvBackground(int background) {
        mConnectedIv.setImageResource(background);
    }

    @Override
    public void notifyInfoVisible(boolean visible) {
        // Shown means plain text with the open-eye icon; hidden means masked dots with the
        // closed-eye icon.
        if (visible) {
            mCansee.setImageResource(R.drawable.cansee);
            mWifiPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mCansee.setImageResource(R.drawable.notsee);
            mWifiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
