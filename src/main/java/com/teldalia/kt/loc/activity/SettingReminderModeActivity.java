/*
 * Shows a reminder-mode screen with three clickable rows and an image per row that marks the
 * current mode. A row click only forwards its index (0, 1 or 2) to
 * SettingReminderModePresenter.selectMode. The images change only through the notifyUpdateUI view
 * callback, so the activity keeps no mode state of its own. The presenter is created before
 * findView but asked to load only after it, so the image fields are assigned if it reports back
 * during loading. The activity is added to AppUtils.activityS on create and removed on destroy.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ISettingReminderModeView;
import com.teldalia.kt.loc.presenter.SettingReminderModePresenter;
import com.teldalia.kt.res.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingReminderModeActivity extends CustomTitleBarActivity implements ISettingReminderModeView {

	/**
	 * Each row is the click target for one mode; the image of the same name is the marker
	 * notifyUpdateUI shows or hides.
	 */
	private RelativeLayout mSoundViberateRl, mSoundRl, mViberateRl;
	private ImageView mSoundViberateImg, mSoundImg, mViberateImg;
	private SettingReminderModePresenter settingReminderModePresenter;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_reminder);
        settingReminderModePresenter = new SettingReminderModePresenter(getApplicationContext(), this);
		findView();
        settingReminderModePresenter.loadReminderMode();
		AppUtils.activityS.add(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng counts page time between onPageStart and onPageEnd, so the same "SR" name must be
		// used in onPause.
		MobclickAgent.onPageStart("SR"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SR");
		MobclickAgent.onPause(this);
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
        // The presenter is told to tear down before the reference is dropped.
        settingReminderModePresenter.onDestroy();
        settingReminderModePresenter = null;
		AppUtils.activityS.remove(this);
    }
	
	private void findView() {
		setTitle(getString(R.string.setting_reminder_title));
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftImageView.setOnClickListener(this);
		
		mSoundViberateRl = (RelativeLayout) findViewById(R.id.set_sound_viberate_rl);
		mSoundViberateRl.setOnClickListener(this);
		mSoundViberateImg = (ImageView) findViewById(R.id.set_sound_viberate_img);

		mSoundRl = (RelativeLayout) findViewById(R.id.set_sound_rl);
		mSoundRl.setOnClickListener(this);
		mSoundImg = (ImageView) findViewById(R.id.set_sound_img);

		mViberateRl = (RelativeLayout) findViewById(R.id.set_viberate_rl);
		mViberateRl.setOnClickListener(this);
		mViberateImg = (ImageView) findViewById(R.id.set_viberate_img);
		
		mSoundViberateRl.setEnabled(true);
		mSoundRl.setEnabled(true);
		mViberateRl.setEnabled(true);
	}
	
	@Override
	public void onClick(View v) {
		// The back button id comes from the com.teldalia.kt R class because the title bar is
		// inherited from CustomTitleBarActivity; the three row ids map to modes 0, 1 and 2, the
		// same values notifyUpdateUI switches on.
		if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
			toBack();
		} else if (v.getId() == R.id.set_sound_viberate_rl) {
            settingReminderModePresenter.selectMode(0);
		} else if (v.getId() == R.id.set_sound_rl) {
            settingReminderModePresenter.selectMode(1);
		} else if (v.getId() == R.id.set_viberate_rl) {
            settingReminderModePresenter.selectMode(2);
		}
	}
	
	private void toBack(){
		finish();
	}
	
	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		// 4 is KeyEvent.KEYCODE_BACK; the screen finishes itself and returns false instead of
		// passing the key to the superclass.
		if (paramInt == 4) {
			toBack();
			return false;
		} 
		return super.onKeyDown(paramInt, paramKeyEvent);
	}

    @Override
    public void notifyUpdateUI(int flag) {
        // Flag 2, for example, shows only mViberateImg and hides the other two; a flag outside
        // 0..2 matches no case and leaves all three images as they were.
        switch (flag) {
            case 0:
                mSoundViberateImg.setVisibility(View.VISIBLE);
                mSoundImg.setVisibility(View.GONE);
                mViberateImg.setVisibility(View.GONE);
                break;
            case 1:
                mSoundViberateImg.setVisibility(View.GONE);
                mSoundImg.setVisibility(View.VISIBLE);
                mViberateImg.setVisibility(View.GONE);
                break;
            case 2:
                mSoundViberateImg.setVisibility(View.GONE);
                mSoundImg.setVisibility(View.GONE);
                mViberateImg.setVisibility(View.VISIBLE);
                break;
        }
    }
}
