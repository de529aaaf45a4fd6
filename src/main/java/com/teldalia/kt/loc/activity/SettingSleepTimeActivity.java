/*
 * Edits a sleep or timed-power window made of an on/off switch and a start and end time, and saves
 * it through SettingSleepTimePresenter. The presenter pushes state into the screen through the
 * update callbacks: the title, the switch image, the visibility of the time rows, the two time
 * texts, and a variant layout for auto power. Tapping a time asks the presenter to open a picker.
 * The picker callback writes the chosen time straight into the tapped TextView and then has the
 * presenter check both values. Saving reads the two TextViews, so their displayed text is the
 * value that gets submitted.
 */
package com.teldalia.kt.loc.activity;

import android.annotation.TargetApi;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ISettingSleepTimeView;
import com.teldalia.kt.loc.presenter.SettingSleepTimePresenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * TimePickerDialog.THEME_HOLO_LIGHT needs API 11, and the annotation tells lint this class targets
 * that level.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingSleepTimeActivity extends CustomTitleBarActivity implements View.OnClickListener, ISettingSleepTimeView {

	private RelativeLayout mSleepSettingHintRl;
	/**
	 * Hidden in findView and shown only when the presenter calls updateSetSleepTimeVisible.
	 */
	private LinearLayout mSetSleepTime;
	private ImageView mBtnOnOff;
	private TextView mTimeStart;
	private TextView mTimeEnd;
	private SettingSleepTimePresenter settingSleepTimePresenter;
	private TextView mTimeSwitchTitle;
	private TextView mSleepSettingHint;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_sleep_time);
        settingSleepTimePresenter = new SettingSleepTimePresenter(getApplicationContext(), this);
		findView();
        // Loading happens after findView so that every field the update callbacks write to is
        // already assigned.
        settingSleepTimePresenter.load();
		AppUtils.activityS.add(this);
	}

	@Override
	public void onResume() {
	    super.onResume();
		MobclickAgent.onPageStart("ST"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
		MobclickAgent.onPageEnd("ST");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // The presenter is released before the reference is cleared.
        settingSleepTimePresenter.release();
        settingSleepTimePresenter = null;
		AppUtils.activityS.remove(this);
	}

	private void findView() {
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftImageView.setOnClickListener(this);
		
		rightViewText.setVisibility(View.VISIBLE);
		// The right-hand title text becomes the save button handled in onClick.
		rightViewText.setText(getString(com.teldalia.kt.R.string.setting_save));
		rightViewText.setOnClickListener(this);
		
		mBtnOnOff = (ImageView) findViewById(R.id.set_sleeptime_onoff);
		mBtnOnOff.setOnClickListener(this);
		
		mSetSleepTime = (LinearLayout) findViewById(R.id.set_sleeptime_ll);
		mSetSleepTime.setVisibility(View.GONE);

		mTimeStart = (TextView) findViewById(R.id.set_sleeptime_starttime);
		mTimeStart.setOnClickListener(this);

		mTimeEnd = (TextView) findViewById(R.id.set_sleeptime_endtime);
		mTimeEnd.setOnClickListener(this);

		mTimeStart.setEnabled(true);
		mTimeEnd.setEnabled(true);
		
		mTimeSwitchTitle = (TextView) findViewById(R.id.set_sleeptime_name);
		mSleepSettingHint = (TextView) findViewById(R.id.set_sleeptime_hint);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            // No separate time state is kept; the text last written by the pickers or by
            // updateTimeStart and updateTimeEnd is what gets saved.
            settingSleepTimePresenter.saveSleepTime(mTimeStart.getText().toString(), mTimeEnd.getText().toString());
		} else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
			toBack();
		} else if (v.getId() == R.id.set_sleeptime_onoff) {
            settingSleepTimePresenter.toggleSwitch();
		} else if (v.getId() == R.id.set_sleeptime_starttime) {
            // Both time fields use the same entry point; the clicked view is passed so the
            // presenter can hand it back to notifyShowTimePickerDialog, which writes into that
            // same field.
            settingSleepTimePresenter.showTimePicker(v);
		} else if (v.getId() == R.id.set_sleeptime_endtime) {
            settingSleepTimePresenter.showTimePicker(v);
		}
	}
	
	private void toBack(){
		finish();
	}
	
	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		if (paramInt == KeyEvent.KEYCODE_BACK) {
			toBack();
			return false;
		} 
		return super.onKeyDown(paramInt, paramKeyEvent);
	}

    @Override
    public void notifyShowDialog(String title) {
        showProgressDlg(title);
    }

    @Override
    public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override
    public void notifyToast(String msg) {
        Toast.makeText(SettingSleepTimeActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack() {
        toBack();
    }

    @Override
    public void updateTitle(String title) {
        setTitle(title);
    }

    @Override
    public void updateUIIfSupportAutoPower() {
        mTimeSwitchTitle.setText(getString(R.string.setting_timing_setting));
        mSleepSettingHint.setText(getString(R.string.setting_timing_setting_hint));
        findViewById(R.id.set_sleeptime_hint_rl).setVisibility(View.VISIBLE);
    }

    @Override
    public void updateBtnOnOffBackground(int resId) {
        mBtnOnOff.setImageResource(resId);
    }

    @Override
    public void updateSetSleepTimeVisible(int visibility) {
        mSetSleepTime.setVisibility(visibility);
    }

    @Override
    public void updateTimeStart(String startTime) {
        mTimeStart.setText(startTime);
    }

    @Override
    public void updateTimeEnd(String endTime) {
        mTimeEnd.setText(endTime);
    }

    @Override
    public void notifyShowTimePickerDialog(final View view, int hourOfDay, int minuteOfHour) {
        // The picker uses 24-hour mode (the final true) and opens at the hour and minute the
        // presenter supplies.
        new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            // The listener parameter is named view2 so that it does not shadow the captured view,
            // which is the TextView that was tapped.
            @Override
            public void onTimeSet(TimePicker view2, int hourOfDay, int minuteOfHour) {
                ((TextView) view).setText(Utils.getFormartTime(hourOfDay, minuteOfHour));

                // Validation runs after the new text is written, so checkTimeInput sees the
                // freshly picked value together with the other field, both trimmed.
                settingSleepTimePresenter.checkTimeInput(mTimeStart.getText().toString().trim(), mTimeEnd.getText().toString().trim());
            }
        }, hourOfDay, minuteOfHour, true).show();
    }
}
