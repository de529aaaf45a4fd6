/*
 * Screen for the anti-fall-off switch. It has a single on/off image and no save button, so the
 * presenter's toggle is the only action sent. onCreate builds SettingFallOffSwitchPresenter, binds
 * the switch and then calls refresh. The presenter can set the switch image, show progress and
 * toasts, or close the screen through the ISettingFallOffSwitchView callbacks. The activity is in
 * AppUtils.activityS from onCreate until onDestroy.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ISettingFallOffSwitchView;
import com.teldalia.kt.loc.presenter.SettingFallOffSwitchPresenter;
import com.teldalia.kt.res.AppUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置防脱落开关
 */
public class SettingFallOffSwitchActivity extends CustomTitleBarActivity implements View.OnClickListener, ISettingFallOffSwitchView {
    private ImageView mBtnOnOff;

    private SettingFallOffSwitchPresenter settingFallOffSwitchPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_falloff_switch);

        settingFallOffSwitchPresenter = new SettingFallOffSwitchPresenter(getApplicationContext(), this);

        findView();

        settingFallOffSwitchPresenter.refresh();
        AppUtils.activityS.add(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs the "FS" analytics event every time the screen resumes, including when the user
        // comes back from another screen.
        MobclickAgent.onEvent(SettingFallOffSwitchActivity.this, "FS");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        settingFallOffSwitchPresenter.release();
        settingFallOffSwitchPresenter = null;

        AppUtils.activityS.remove(this);
    }

    private void findView() {
        setTitle(getString(R.string.set_falloff_title));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        // The save text is hidden and gets no click listener, so there is no separate save step.
        rightViewText.setVisibility(View.GONE);

        mBtnOnOff = (ImageView) findViewById(R.id.set_falloff_onoff);
        mBtnOnOff.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();

        } else if (v.getId() == R.id.set_falloff_onoff) {
            // Each tap goes straight to the presenter. The image changes only when the presenter
            // calls updateBtnOnOffBackground.
            settingFallOffSwitchPresenter.toggle();
        }
    }

    private void toBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen and returns false without going on to the superclass.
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
        // Uses LENGTH_LONG, while the other setting screens use LENGTH_SHORT.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void notifyToBack() {
        finish();
    }

    @Override
    public void updateBtnOnOffBackground(int drawableResId) {
        mBtnOnOff.setImageResource(drawableResId);
    }
}
