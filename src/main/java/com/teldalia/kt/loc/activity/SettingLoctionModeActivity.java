/*
 * Lets the user pick one of three location modes, coded "0", "1" and "2", as the view for
 * SettingLoctionModePresenter. onCreate builds the presenter and wires the rows, then asks it to
 * refresh the wearer's mode. The presenter reports the current mode back through
 * updateTextViewByType, which marks the matching row. Tapping a row sends its code to
 * applyLocMode. The title-bar right button calls the presenter's onDestroy.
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
import com.teldalia.kt.loc.inf.ISettingLoctionModeView;
import com.teldalia.kt.loc.presenter.SettingLoctionModePresenter;
import com.teldalia.kt.res.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingLoctionModeActivity extends CustomTitleBarActivity implements View.OnClickListener,ISettingLoctionModeView {
	private RelativeLayout mBtnLocAccurate;
	private RelativeLayout mBtnLocNormal;
	private RelativeLayout mBtnLocSave;
	private ImageView mLocAccurateIcon;
	private ImageView mLocNormalIcon;
	private ImageView mLocSaveIcon;

    private SettingLoctionModePresenter settingLoctionModePresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_location_type);
		// The presenter is created before findView so it exists before any click can reach
		// onClick.
		settingLoctionModePresenter = new SettingLoctionModePresenter(getApplicationContext(),this);
		findView();
		// Refreshing runs after findView so the icon fields are set when updateTextViewByType is
		// called back.
		settingLoctionModePresenter.refreshWearerMode();
		// The activity is removed from the shared list again in onDestroy.
		AppUtils.activityS.add(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LM");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LM");
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// The presenter is released before its reference is cleared.
		settingLoctionModePresenter.release();
        settingLoctionModePresenter = null;
		AppUtils.activityS.remove(this);
	}

    private void findView() {
    	setTitle(getString(R.string.set_locationtype_title));
    	mLeftImageView.setVisibility(View.VISIBLE);
    	mLeftImageView.setOnClickListener(this);
    	rightViewText.setVisibility(View.VISIBLE);
    	rightViewText.setText(getString(com.teldalia.kt.R.string.setting_save));
    	rightViewText.setOnClickListener(this);
    	
    	mBtnLocAccurate = (RelativeLayout) findViewById(R.id.set_loctiontype_accurate_rl);
    	mBtnLocAccurate.setOnClickListener(this);
    	mLocAccurateIcon = (ImageView) findViewById(R.id.set_loctiontype_accurate_img);
    	mBtnLocNormal = (RelativeLayout) findViewById(R.id.set_loctiontype_normal_rl);
    	mBtnLocNormal.setOnClickListener(this);
    	mLocNormalIcon = (ImageView) findViewById(R.id.set_loctiontype_normal_img);
    	mBtnLocSave = (RelativeLayout) findViewById(R.id.set_loctiontype_save_rl);
    	mBtnLocSave.setOnClickListener(this);
    	mLocSaveIcon = (ImageView) findViewById(R.id.set_loctiontype_save_img);

    	mBtnLocAccurate.setEnabled(true);
    	mBtnLocNormal.setEnabled(true);
    	mBtnLocSave.setEnabled(true);
    }

	@Override
	public void onClick(View view) {
		// The right title button is labelled with the save string but invokes the presenter's
		// onDestroy.
		if (view.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            settingLoctionModePresenter.onDestroy();
        }else if (view.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }else if (view.getId() == R.id.set_loctiontype_accurate_rl) {//精确型
            settingLoctionModePresenter.applyLocMode("0");
        }else if (view.getId() == R.id.set_loctiontype_normal_rl) {//普通型
            settingLoctionModePresenter.applyLocMode("1");
        }else if (view.getId() == R.id.set_loctiontype_save_rl) {//节电型
            settingLoctionModePresenter.applyLocMode("2");
        }
	}

    private void toBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
    	// Back is consumed: the activity finishes and false is returned instead of running the
    	// default key handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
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
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void notifyToBack() {
		finish();
	}

	/**
	 * Replaces the accurate and normal hints with their alternate strings, looking each TextView
	 * up by id on every call.
	 */
	@Override
	public void updateUI() {
		((TextView)findViewById(R.id.set_loctiontype_accurate_hint)).setText(R.string.set_locationtype_accuratehint2);
		((TextView)findViewById(R.id.set_loctiontype_normal_hint)).setText(R.string.set_locationtype_normalhint2);
	}

	@Override
	public void updateTextViewByType(String type) {
        // Exactly one icon gets the check drawable and the other two are cleared with
        // setImageURI(null). For example, "1" checks only the normal row. A code other than "0",
        // "1" or "2" leaves all three icons as they were.
        if (type.equals("0")) {
            mLocAccurateIcon.setImageResource(R.drawable.ok_school_home);
            mLocNormalIcon.setImageURI(null);
            mLocSaveIcon.setImageURI(null);
        } else if (type.equals("1")) {
            mLocAccurateIcon.setImageURI(null);
            mLocNormalIcon.setImageResource(R.drawable.ok_school_home);
            mLocSaveIcon.setImageURI(null);
        } else if (type.equals("2")) {
            mLocAccurateIcon.setImageURI(null);
            mLocNormalIcon.setImageURI(null);
            mLocSaveIcon.setImageResource(R.drawable.ok_school_home);
        }
		
	}
}
