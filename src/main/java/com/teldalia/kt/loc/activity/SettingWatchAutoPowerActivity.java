/*
 * Screen for a watch's automatic power-on and power-off schedule, acting only as the view for
 * SettingWatchAutoPowerPresenter. Every click is forwarded to the presenter, and the presenter
 * pushes the start time, end time, repeat days, switch image and row visibility back through the
 * update and notify callbacks below. onCreate builds the presenter, binds the views, and only then
 * asks the presenter to load the saved settings, so callbacks from that load find every view
 * already bound. onDestroy releases the presenter and sets it to null, so no listener may reach it
 * after that.
 */
package com.teldalia.kt.loc.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ISettingWatchAutoPowerView;
import com.teldalia.kt.loc.presenter.SettingWatchAutoPowerPresenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.ConfirmDialog;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.utils.Utils;

import java.util.Map;

/**
 * 手表自动开关机
 */
public class SettingWatchAutoPowerActivity extends CustomTitleBarActivity implements View.OnClickListener, ISettingWatchAutoPowerView {
    private TextView mTimeStart;
    private TextView mTimeEnd;
    private TextView mRepeatTime;
    private ImageView mBtnOnOff;
    private LinearLayout onoff_time_ll;
    private RelativeLayout x2no_repeat_ll;
    private Button forced_shutdown_bt;
    private SettingWatchAutoPowerPresenter settingWatchAutoPowerPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_start_timing);
        // The presenter gets the application context, this class's fully qualified name and this
        // activity as its view; the same instance serves every click until onDestroy.
        settingWatchAutoPowerPresenter = new SettingWatchAutoPowerPresenter(getApplicationContext(), getClass().getName(), this);
        findView();
        settingWatchAutoPowerPresenter.loadAutoPowerSettings();
        // Registers this screen in the shared activity list; onDestroy removes it again, so the
        // two calls must stay paired.
        AppUtils.activityS.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog still open, for example one from a forced-shutdown send,
        // before the presenter is released and cleared.
        dismissProgressDlg();
        settingWatchAutoPowerPresenter.release();
        settingWatchAutoPowerPresenter = null;
        AppUtils.activityS.remove(this);
    }

    private void findView() {
        // Title-bar strings and ids come from the com.teldalia.kt.R resource set, while the layout
        // and its own widgets use this module's R class.
        setTitle(getString(com.teldalia.kt.R.string.getmore_timingstart));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.setting_save));
        rightViewText.setOnClickListener(this);

        x2no_repeat_ll = (RelativeLayout) findViewById(R.id.x2no_repeat_ll);
        onoff_time_ll = (LinearLayout) findViewById(R.id.onoff_time_ll);
        forced_shutdown_bt = (Button) findViewById(R.id.forced_shutdown_bt);
        forced_shutdown_bt.setOnClickListener(this);
        forced_shutdown_bt.setVisibility(View.VISIBLE);

        mBtnOnOff = (ImageView) findViewById(R.id.setting_timing_start_on);
        mBtnOnOff.setOnClickListener(this);
        mTimeStart = (TextView) findViewById(R.id.setting_timing_start_starttime_tv);
        mTimeStart.setOnClickListener(this);
        mTimeEnd = (TextView) findViewById(R.id.setting_timing_start_stoptime_tv);
        mTimeEnd.setOnClickListener(this);
        mRepeatTime = (TextView) findViewById(R.id.setting_timing_start_repeat_tv);
        mRepeatTime.setOnClickListener(this);

        // All three fields start disabled, so they ignore taps until the presenter enables them
        // through the updateXxxClickable callbacks.
        mRepeatTime.setEnabled(false);
        mTimeEnd.setEnabled(false);
        mTimeStart.setEnabled(false);
    }

    @Override
    public void onClick(final View v) {
        // Clicks are told apart by view id, which is why one listener can serve the title-bar
        // buttons, the switch, the three fields and the shutdown button.
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            // Save sends the text currently shown in the two time fields, whether it came from
            // updateTimeStart/updateTimeEnd or from the time picker below.
            settingWatchAutoPowerPresenter.saveTimeRange(mTimeStart.getText().toString().trim(), mTimeEnd.getText().toString().trim());
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        } else if (v.getId() == R.id.setting_timing_start_on) {
            // The switch also receives the current start and end text, so the presenter can act on
            // the times on screen when the switch is toggled.
            settingWatchAutoPowerPresenter.onSwitchClick(mTimeStart.getText().toString().trim(), mTimeEnd.getText().toString().trim());
        } else if (v.getId() == R.id.setting_timing_start_starttime_tv) {
            // The presenter receives the tapped view and hands it back through
            // notifyShowTimePickerDialog, so the picker writes its result into that same field.
            settingWatchAutoPowerPresenter.onStartTimeClick(v);
        } else if (v.getId() == R.id.setting_timing_start_stoptime_tv) {
            settingWatchAutoPowerPresenter.onStopTimeClick(v);
        } else if (v.getId() == R.id.setting_timing_start_repeat_tv) {
            settingWatchAutoPowerPresenter.showRepeatDialog();
        } else if (v.getId() == R.id.forced_shutdown_bt) {
            // The confirm dialog is not opened here; the presenter decides, then calls back
            // notifyShowConfirmDialog.
            settingWatchAutoPowerPresenter.showConfirmDialog();
        }
    }

    private void toBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly; returning false leaves the key event unconsumed,
        // but the screen is already finishing.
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
    public void updateX2NoRepeatllVisible(int visible) {
        x2no_repeat_ll.setVisibility(visible);
    }

    @Override
    public void updateForcedShutdownBtVisible(int visible) {
        forced_shutdown_bt.setVisibility(visible);
    }

    @Override
    public void updateTimeEnd(String timeEnd) {
        mTimeEnd.setText(timeEnd);
    }

    @Override
    public void updateTimeEndClickable(boolean clickable) {
        mTimeEnd.setEnabled(clickable);
    }

    @Override
    public void updateTimeStartClickable(boolean clickable) {
        mTimeStart.setEnabled(clickable);
    }

    @Override
    public void updateTimeStart(String timeStart) {
        mTimeStart.setText(timeStart);
    }

    @Override
    public void updateBtnOnOffBackground(int background) {
        mBtnOnOff.setImageResource(background);
    }

    @Override
    public void updateOnOffTimellVisible(int visible) {
        onoff_time_ll.setVisibility(visible);
    }

    @Override
    public void updateRepeatTime(String repeat) {
        mRepeatTime.setText(repeat);
    }

    @Override
    public void updateRepeatTimeClickable(boolean clickable) {
        mRepeatTime.setEnabled(clickable);
    }

    @Override
    public void notifyShowConfirmDialog() {
        // Cancel does nothing. OK shows a "sending" progress dialog before asking the presenter to
        // send, and the presenter closes that dialog later through notifyDismissDialog.
        new ConfirmDialog(SettingWatchAutoPowerActivity.this).createDialog(getString(R.string.ok_force), getString(com.teldalia.kt.R.string.dialog_title), new ConfirmDialog.OnBttonClick() {
            @Override
            public void clickcan() {
            }

            @Override
            public void clickOK() {
                showProgressDlg(getString(com.teldalia.kt.R.string.is_sending));
                settingWatchAutoPowerPresenter.sendQueryCommand();
            }
        }).show();
    }

    @Override
    public void notifyShowLocAlertDialog(Map<String, Integer> settingMap) {
        // The week dialog is seeded with the presenter's map of day keys to Integer flags, and the
        // user edits that selection in the dialog.
        final MyDialog mLocAlertDialog = new MyDialog(SettingWatchAutoPowerActivity.this).createWeekDialog(getString(com.teldalia.kt.R.string.dialog_title), settingMap);
        mLocAlertDialog.setMyDialogListener(new MyDialog.OnMyDialogListener() {
            @Override
            public void doOk() {
                if (mLocAlertDialog != null && mLocAlertDialog.isShowing()) {
                    mLocAlertDialog.dismiss();
                }
                // The edited map is read from the dialog after it is dismissed and is passed on to
                // the presenter, which then refreshes the repeat text.
                settingWatchAutoPowerPresenter.updateWeekRepeat(mLocAlertDialog.getMap());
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
    public void notifyShowTimePickerDialog(final View v, int hour, int minute) {
        // Uses the framework picker in 24-hour mode. The chosen time is written straight into the
        // tapped TextView and reaches the presenter only on the next save or switch click.
        TimePickerDialog dialog = new TimePickerDialog(SettingWatchAutoPowerActivity.this, android.app.TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                ((TextView) v).setText(Utils.getFormartTime(hourOfDay, minute));
            }
        }, hour, minute, true);
        dialog.show();
    }
}
