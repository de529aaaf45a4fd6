/*
 * Screen for setting a watch's date, time and 24-hour display mode, acting only as the view for
 * SettingWatchTimePresenter. Taps on the date, time and mode controls go to the presenter, which
 * opens pickers through notifyShowDatePickerDialog and notifyShowTimePickerDialog, passing back
 * the tapped view and its current value. The pickers write their result straight into the field,
 * and save sends both field texts to the presenter. onResume/onPause report the "WT" page to the
 * Umeng analytics agent, and onDestroy releases the presenter.
 */
package com.teldalia.kt.loc.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ISettingWatchTimeView;
import com.teldalia.kt.loc.presenter.SettingWatchTimePresenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.DatePickerDialog;
import com.teldalia.kt.res.TimePickerDialog;
import com.teldalia.kt.res.datepicker.DatePicker;
import com.teldalia.kt.res.datepicker.TimePicker;
import com.teldalia.kt.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 手表时间设置Actvity
 */
@SuppressLint("SimpleDateFormat")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingWatchTimeActivity extends CustomTitleBarActivity implements View.OnClickListener, ISettingWatchTimeView {
    private TextView mDateTv;
    private TextView mTime;
    private RelativeLayout mHourTime24Rl;    //24小时制
    private ImageView mHourTime24Sel;    //24小时制
    private SettingWatchTimePresenter settingWatchTimePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_watch_time);
        // Created before findView, yet used only after findView has run, because loadTimeInfo
        // fills fields through updateDateTv and updateTime.
        settingWatchTimePresenter = new SettingWatchTimePresenter(getApplicationContext(), this);
        findView();
        settingWatchTimePresenter.loadTimeInfo();
        AppUtils.activityS.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume here pair with page end and pause in onPause, so the analytics
        // agent times each visit to this screen.
        MobclickAgent.onPageStart("WT");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WT");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the field is null, so any picker still open that later triggers a
        // presenter call would have nothing to call.
        settingWatchTimePresenter.release();
        settingWatchTimePresenter = null;
        AppUtils.activityS.remove(this);
    }

    private void findView() {
        setTitle(getString(R.string.set_watchtime_title));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.setting_save));
        rightViewText.setOnClickListener(this);

        mDateTv = (TextView) findViewById(R.id.set_watchtime_date);
        // Unlike the power screen, the date and time fields start enabled and respond to taps at
        // once.
        mDateTv.setEnabled(true);
        mDateTv.setOnClickListener(this);
        mTime = (TextView) findViewById(R.id.set_watchtime_time);
        mTime.setEnabled(true);
        mTime.setOnClickListener(this);

        // Visibility of the 24-hour row is set by the presenter through updateHourTime24RlVisible;
        // the tappable part is only the selector image.
        mHourTime24Rl = (RelativeLayout) findViewById(R.id.locationtime_time_ll);
        mHourTime24Sel = (ImageView) findViewById(R.id.settingtime_item_select);
        mHourTime24Sel.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            // Sends the trimmed date and time text as shown, in the yyyy-MM-dd form written by the
            // date picker below.
            settingWatchTimePresenter.setDateTime(mDateTv.getText().toString().trim(), mTime.getText().toString().trim());
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        } else if (v.getId() == R.id.set_watchtime_date) {
            settingWatchTimePresenter.showDatePicker(v);
        } else if (v.getId() == R.id.set_watchtime_time) {
            settingWatchTimePresenter.showTimePicker(v);
        } else if (v.getId() == R.id.settingtime_item_select) {
            // The presenter flips its stored mode and reports the new selector image through
            // updateHourTime24SelBackground.
            settingWatchTimePresenter.toggleHourMode();
        }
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
    public void updateDateTv(String dateTv) {
        mDateTv.setText(dateTv);
    }

    @Override
    public void updateTime(String time) {
        mTime.setText(time);
    }

    @Override
    public void updateHourTime24RlVisible(int visible) {
        mHourTime24Rl.setVisibility(visible);
    }

    @Override
    public void updateHourTime24SelBackground(int background) {
        mHourTime24Sel.setImageResource(background);
    }

    @Override
    public void notifyShowTimePickerDialog(final View v, int hour, int minute) {
        // Uses the app's own TimePickerDialog rather than the framework one, always in 24-hour
        // mode, and writes the result into the tapped field.
        com.teldalia.kt.res.TimePickerDialog dialog = new com.teldalia.kt.res.TimePickerDialog(SettingWatchTimeActivity.this, new com.teldalia.kt.res.TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                ((TextView) v).setText(Utils.getFormartTime(hourOfDay, minute));
            }
        }, hour, minute, true);
        dialog.show();
    }

    @Override
    public void notifyShowDatePickerDialog(final View v, int year, int month, int day) {
        // The presenter supplies a 1-based month; the picker expects 0-based, hence month - 1 here
        // and monthOfYear + 1 when the result is formatted.
        DatePickerDialog mDateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                ((TextView) v).setText(year + "-" + ((monthOfYear + 1) > 9 ? (monthOfYear + 1) : ("0" + (monthOfYear + 1))) + "-" + (dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth)));
            }
        }, year, month - 1, day);

        mDateDialog.show();
    }
}
