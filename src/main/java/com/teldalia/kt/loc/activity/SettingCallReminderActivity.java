/*
 * Shows four ring-mode rows, each with a check image, and lets the user pick one and save it. A
 * row click passes a mode code to the presenter's applyRingMode: 2 for sound and vibrate, 1 for
 * sound, 0 for vibrate and 3 for silence. The presenter reports the selection through updateUI,
 * where 0 marks the chosen row. Save calls submitRingModeSetting, and back closes the screen
 * without asking.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ISettingCallReminderView;
import com.teldalia.kt.loc.presenter.SettingCallReminderPresenter;
import com.teldalia.kt.res.AppUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 响铃设置
 */
public class SettingCallReminderActivity extends CustomTitleBarActivity implements ISettingCallReminderView {

    /**
     * Clickable rows for the four modes; the matching ImageViews below show each row's checked
     * state.
     */
    private RelativeLayout mSoundViberateRl;//声音和震动
    private RelativeLayout mSoundRl;//声音
    private RelativeLayout mViberateRl;//震动
    private RelativeLayout mSilenceRl;//静音
    private ImageView mSoundViberateImg;
    private ImageView mSoundImg;
    private ImageView mViberateImg;
    private ImageView mSilenceImg;
    private SettingCallReminderPresenter settingCallReminderPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_reminder);
        // The presenter reports back through the notify* methods and updateUI.
        settingCallReminderPresenter = new SettingCallReminderPresenter(getApplicationContext(), this);

        findView();

        // Runs after findView because updateUI writes to the image views that findView looks up.
        settingCallReminderPresenter.refreshRingMode();

        AppUtils.activityS.add(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SCR");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SCR");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        settingCallReminderPresenter.releaseResources();
        settingCallReminderPresenter = null;
        // Dismisses any progress dialog still open when the screen is destroyed.
        dismissProgressDlg();

        AppUtils.activityS.remove(this);
    }

    private void findView() {
        setTitle(getString(com.teldalia.kt.R.string.setting_callreminder));
        mLeftImageView.setVisibility(View.VISIBLE);
        // The title buttons and the mode rows all share one onClick, which routes by view id.
        mLeftImageView.setOnClickListener(this);

        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.setting_save));
        rightViewText.setOnClickListener(this);

        // 短信提醒
        ((TextView) findViewById(R.id.set_reminder_title)).setText(R.string.setting_callreminder_title);

        mSoundViberateRl = (RelativeLayout) findViewById(R.id.set_sound_viberate_rl);
        mSoundViberateRl.setOnClickListener(this);
        mSoundViberateImg = (ImageView) findViewById(R.id.set_sound_viberate_img);


        mSoundRl = (RelativeLayout) findViewById(R.id.set_sound_rl);
        mSoundRl.setOnClickListener(this);
        mSoundImg = (ImageView) findViewById(R.id.set_sound_img);

        mViberateRl = (RelativeLayout) findViewById(R.id.set_viberate_rl);
        mViberateRl.setOnClickListener(this);
        mViberateImg = (ImageView) findViewById(R.id.set_viberate_img);

        mSilenceRl = (RelativeLayout) findViewById(R.id.set_silence_rl);
        mSilenceRl.setOnClickListener(this);
        mSilenceImg = (ImageView) findViewById(R.id.set_silence_img);
        // The silence row and its divider are forced visible, and all four rows are enabled.
        this.findViewById(R.id.line_silence).setVisibility(View.VISIBLE);
        mSilenceRl.setVisibility(View.VISIBLE);
        mSoundViberateRl.setEnabled(true);
        mSoundRl.setEnabled(true);
        mViberateRl.setEnabled(true);
        mSilenceRl.setEnabled(true);
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The back button's id matches none of the ids in the following chain, so a back click
        // only closes the screen.
        if (id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            settingCallReminderPresenter.submitRingModeSetting();
        } else if (id == R.id.set_sound_viberate_rl) {
            // Row-to-code mapping: sound and vibrate 2, sound 1, vibrate 0, silence 3.
            settingCallReminderPresenter.applyRingMode(2);
        } else if (id == R.id.set_sound_rl) {
            settingCallReminderPresenter.applyRingMode(1);
        } else if (id == R.id.set_viberate_rl) {
            settingCallReminderPresenter.applyRingMode(0);
        } else if (id == R.id.set_silence_rl) {
            settingCallReminderPresenter.applyRingMode(3);
        }

    }

    private void toBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // The back key closes the screen like the title button and returns false. Other keys go to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            result = false;
        } else result = super.onKeyDown(keyCode, event);
        return result;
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
        finish();
    }


    @Override
    public void updateUI(int ringModeSound_viberate, int ringModeSound, int ringModeViberate, int ringModeSilence) {
        if (ringModeSound_viberate == 0) {
            mSoundViberateImg.setImageResource(R.drawable.choose_con);
        } else {
            mSoundViberateImg.setImageResource(R.drawable.no_choose);
        }
        if (ringModeSound == 0) {
            mSoundImg.setImageResource(R.drawable.choose_con);
        } else {
            mSoundImg.setImageResource(R.drawable.no_choose);
        }
        if (ringModeViberate == 0) {
            mViberateImg.setImageResource(R.drawable.choose_con);
        } else {
            mViberateImg.setImageResource(R.drawable.no_choose);
        }
        if (ringModeSilence == 0) {
            mSilenceImg.setImageResource(R.drawable.choose_con);
        } else {
            mSilenceImg.setImageResource(R.drawable.no_choose);
        }

    }
}
