/*
 * Lets the user edit a location-report interval and a quiet period with a start time, an end time
 * and weekdays. The activity is a passive view for SettingLocationTimePresenter. Clicks and
 * seek-bar releases are forwarded to the presenter. The presenter changes widgets, opens dialogs
 * or closes the screen through the update* and notify* callbacks. The presenter exists from
 * onCreate until onDestroy releases and nulls it. While alive, the activity stays registered in
 * AppUtils.activityS.
 */
package com.teldalia.kt.loc.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.QuietTime;
import com.teldalia.kt.loc.inf.ISettingLocationTimeView;
import com.teldalia.kt.loc.presenter.SettingLocationTimePresenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class SettingLocationTimeActivity extends CustomTitleBarActivity implements View.OnClickListener,ISettingLocationTimeView {
	private ImageView mBtnOnOff;
	private LinearLayout mSetLocTime;
	private SeekBar mSeekBar;
	
	private TextView mTimeHint;
	
	private ImageView mLocPeriodBtnOnOff;
	private LinearLayout mLocPeriodLL;
	private TextView mTimeStart;
	private TextView mTimeEnd;
	private TextView mLocPeroidWeek;

    private SettingLocationTimePresenter settingLocationTimePresenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_location_time);
		// The presenter must exist before findView, because the listeners installed there call it
		// directly.
		settingLocationTimePresenter = new SettingLocationTimePresenter(getApplicationContext(),this);
		findView();
		// Settings load only after findView, so any update* callback the presenter makes during
		// loading finds every widget field already set.
		settingLocationTimePresenter.loadSettings();
		// Registration in the shared activity list is undone in onDestroy.
		AppUtils.activityS.add(this);
	}

	public void onResume() {
		super.onResume();
		// The page name passed here must match the one given to onPageEnd in onPause, or the
		// analytics page session is not closed.
		MobclickAgent.onPageStart("LI");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LI");
		MobclickAgent.onPause(this);
	}
	
	protected void onDestroy() {
		super.onDestroy();
        // Presenter resources are released before the reference is dropped.
        settingLocationTimePresenter.release();
		settingLocationTimePresenter = null;
		AppUtils.activityS.remove(this);
	}

	private void findView() {
		setTitle(getString(R.string.set_locationtime_title));
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftImageView.setOnClickListener(this);
		rightViewText.setVisibility(View.VISIBLE);
		rightViewText.setText(getString(com.teldalia.kt.R.string.setting_save));
		rightViewText.setOnClickListener(this);		
		
		mBtnOnOff = (ImageView) findViewById(R.id.set_locationtime_onoff);
		mBtnOnOff.setOnClickListener(this);
		
		mSetLocTime = (LinearLayout) findViewById(R.id.set_locationtime_ll);
		// The interval panel starts hidden and is shown only when the presenter calls
		// updateSetLocTimeVisible.
		mSetLocTime.setVisibility(View.GONE);
		
		mSeekBar = (SeekBar) findViewById(R.id.set_locationtime_seekbar);
		mSeekBar.setEnabled(true);
		// This is only a placeholder position; loadSettings may move the thumb through
		// updateSeekBar.
		mSeekBar.setProgress(3);
		mTimeHint = (TextView) findViewById(R.id.set_locationtime_hint);
		
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar skbProgress) {
				// The 0–100 track is cut into five bands, and each band maps to an interval string
				// and a fixed thumb position. For example, a release at 47 falls in 41–60, so the
				// interval becomes "10", the thumb snaps to 50 and hint3 is shown. Progress
				// outside 0–100 matches no band and changes nothing.
				int pro = skbProgress.getProgress();
				if(pro < 21 && pro > -1){
					settingLocationTimePresenter.setInterval("3");
					// The lowest band snaps to 2 rather than 0.
					mSeekBar.setProgress(2);
					mTimeHint.setText(getString(com.teldalia.kt.R.string.set_locationtime_hint1));
				}
				else if(pro < 41 && pro > 20){
					settingLocationTimePresenter.setInterval("5");
					mSeekBar.setProgress(25);
					mTimeHint.setText(getString(com.teldalia.kt.R.string.set_locationtime_hint2));
				}
				else if(pro < 61 && pro > 40){
					settingLocationTimePresenter.setInterval("10");
					mSeekBar.setProgress(50);
					mTimeHint.setText(getString(com.teldalia.kt.R.string.set_locationtime_hint3));
				}
				else if(pro < 81 && pro > 60){
					settingLocationTimePresenter.setInterval("20");
					mSeekBar.setProgress(75);
					mTimeHint.setText(getString(com.teldalia.kt.R.string.set_locationtime_hint4));
				}
				else if(pro < 101 && pro > 80){
					settingLocationTimePresenter.setInterval("30");
					mSeekBar.setProgress(98);
					mTimeHint.setText(getString(com.teldalia.kt.R.string.set_locationtime_hint5));
				}
					
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		
		// These are the quiet-period widgets: on/off image, start and end labels, the time
		// container and the weekday label.
		mLocPeriodBtnOnOff = (ImageView) findViewById(R.id.locationtime_item_select);
		mTimeStart = (TextView) findViewById(R.id.locationtime_item_start);
		mTimeEnd = (TextView) findViewById(R.id.locationtime_item_end);
		mLocPeriodLL = (LinearLayout) findViewById(R.id.locationtime_time_ll);
		mLocPeroidWeek = (TextView) findViewById(R.id.locationtime_week_sel_tv);
		mTimeStart.setOnClickListener(this);
		mTimeEnd.setOnClickListener(this);
		mLocPeriodBtnOnOff.setOnClickListener(this);
		mLocPeroidWeek.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
        // Save submits the settings, then marks the switch as changed.
        if (view.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            settingLocationTimePresenter.submitSettings();
            settingLocationTimePresenter.setSwitchChanged(true);
        } else if (view.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        } else if (view.getId() == R.id.set_locationtime_onoff) {
            // Toggling the main switch also flags a change and logs the "LX" analytics event.
            settingLocationTimePresenter.toggleSwitch();
            settingLocationTimePresenter.setSwitchChanged(true);
            MobclickAgent.onEvent(this, "LX");
        }else if (view.getId() == R.id.locationtime_item_select) {
            settingLocationTimePresenter.toggleQuietPeriod();
        }else if (view.getId() == R.id.locationtime_item_start) {
            // Start and end share one handler; the tapped view is passed so the presenter knows
            // which label the picker edits.
            settingLocationTimePresenter.showTimePicker(view);
        }else if (view.getId() == R.id.locationtime_item_end) {
            settingLocationTimePresenter.showTimePicker(view);
        }else if (view.getId() == R.id.locationtime_week_sel_tv) {
            settingLocationTimePresenter.showWeekPicker();
        }
	}
	
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
    	// Back is consumed here: the screen finishes and false is returned instead of running the
    	// default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
            toBack();
            return false;
      	}
    	return super.onKeyDown(keyCode, event);
    }

    private void toBack() {
        finish();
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
		// A duration of 0 is the value of Toast.LENGTH_SHORT.
		Toast.makeText(this,msg, 0).show();
	}

	@Override
	public void notifyToBack() {
		finish();
	}

	@Override
	public void updateBtnOnOffBackground(int visibility) {
		 // Despite the parameter name, the value is a drawable resource id.
		 mBtnOnOff.setImageResource(visibility);
	}

	@Override
	public void updateSetLocTimeVisible(int visibility) {
		 mSetLocTime.setVisibility(visibility);
	}

	@Override
	public void updateLocPeriodLLVisible(int visibility) {
		 mLocPeriodLL.setVisibility(visibility);
	}

	@Override
	public void updateTimeHint(String hint) {
		 mTimeHint.setText(hint);
	}

	@Override
	public void updateSeekBar(int progress) {
		 mSeekBar.setProgress(progress);
	}

	@Override
	public void updateTimeStart(String time) {
		mTimeStart.setText(time);
	}

	@Override
	public void updateTimeEnd(String time) {
		mTimeEnd.setText(time);
	}

	@Override
	public void updateLocPeroidWeek(String week) {
		mLocPeroidWeek.setText(week);
	}

	@Override
	public void notifyShowMyDialog(String msg) {
        // OK dismisses the dialog and asks the presenter to force the feature off; Cancel only
        // dismisses it.
        final MyDialog mDialog = new MyDialog(SettingLocationTimeActivity.this).createDialog(
                getString(com.teldalia.kt.R.string.dialog_title), msg);
        mDialog.setMyDialogListener(new MyDialog.OnMyDialogListener() {
            @Override
            public void doOk() {
                mDialog.dismiss();
                settingLocationTimePresenter.forceTurnOff();
            }

            @Override
            public void doCancel() {
                mDialog.dismiss();
            }

        });
        mDialog.show();
	}

	@Override
	public void updateLocPeriodBtnOnOffBackground(int visibility) {
		mLocPeriodBtnOnOff.setImageResource(visibility);
	}

	@Override
	public void notifyShowLocAlertDialog(Map<String, Integer> map,final QuietTime quietTime) {
        // The weekday dialog is built from the given map. OK dismisses it and hands the dialog's
        // current map, with the same quietTime object, to saveWeekSelection. Cancel only
        // dismisses.
        final MyDialog mLocAlertDialog = new MyDialog(SettingLocationTimeActivity.this)
                .createWeekDialog(getString(com.teldalia.kt.R.string.dialog_title), map);
        mLocAlertDialog.setMyDialogListener(new MyDialog.OnMyDialogListener() {
            @Override
            public void doOk() {
                if (mLocAlertDialog != null && mLocAlertDialog.isShowing()) {
                    mLocAlertDialog.dismiss();
                }
                settingLocationTimePresenter.saveWeekSelection(mLocAlertDialog.getMap(),quietTime);

            }

            @Override
            public void doCancel() {
                if (mLocAlertDialog != null && mLocAlertDialog.isShowing()) {
                    mLocAlertDialog.dismiss();
                }
            }

        });
        mLocAlertDialog.show();
	}

	 @Override
	 public void notifyShowTimePickerDialog(final View view, int hourOfDay, int minute) {
        // The picker opens in 24-hour mode at the given time. onTimeSet writes the formatted time
        // into the tapped label first. Only then does it read both labels, so the range sent to
        // setPeriodRange already includes the new value.
        TimePickerDialog tpd = new TimePickerDialog(SettingLocationTimeActivity.this,
                3,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        ((TextView) view).setText(Utils.getFormartTime(hourOfDay, minute));
                        settingLocationTimePresenter.setPeriodRange(mTimeStart.getText().toString().trim(), mTimeEnd.getText().toString().trim());
                    }
                }, hourOfDay, minute, true);
        tpd.show();
    }
}
