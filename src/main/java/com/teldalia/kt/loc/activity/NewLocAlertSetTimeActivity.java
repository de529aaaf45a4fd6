/*
 * Lets the user edit five daily time points (morning start, noon break start, afternoon start, end
 * of classes, home arrival) and a weekday selection, acting as the view side of a presenter pair.
 * onCreate builds the presenter, binds the views and listeners, then asks the presenter to load
 * stored values, which come back through the update callbacks. Tapping a row opens a 24-hour time
 * picker; its result is written into the matching TextView and then checked against the other
 * points. The save button strips the colons and hands every value to the presenter, which reports
 * back through the notify callbacks.
 */
package com.teldalia.kt.loc.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.INewLocAlertSetTimeView;
import com.teldalia.kt.loc.presenter.NewLocAlertSetTimePresenter;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Utils;

import java.util.Map;

public class NewLocAlertSetTimeActivity extends CustomTitleBarActivity implements View.OnClickListener, INewLocAlertSetTimeView {

    /**
     * Set in onCreate and cleared in onDestroy, so clicks and dialog callbacks can only use it
     * between those two calls.
     */
    private NewLocAlertSetTimePresenter newLocAlertSetTimePresenter;
    private TextView mBtnSave;
    private ImageView mBtnNBOn;
    private RelativeLayout mBtnInSAM;
    private RelativeLayout mBtnNbAM;
    private RelativeLayout mBtnInSPM;
    private RelativeLayout mBtnOutSPM;
    private RelativeLayout mBtnInHPM;
    private RelativeLayout mBtnToSWeek;
    private TextView mTvInSAM;
    private TextView mTvNbAM;
    private TextView mTvInSPM;
    private TextView mTvOutSPM;
    private TextView mTvInHPM;
    private TextView mTvToSWeek;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_localert_set_time);

        // The presenter gets the application context plus this activity as its view interface, and
        // answers through the INewLocAlertSetTimeView methods below.
        newLocAlertSetTimePresenter = new NewLocAlertSetTimePresenter(getApplicationContext(), this);

        findView();
        setOnClickListener();
        // Must follow findView, because the presenter answers by calling the update methods, which
        // write into the TextViews bound there.
        newLocAlertSetTimePresenter.loadAlertData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes any progress dialog opened through notifyShowDialog before the presenter is
        // released and dropped.
        dismissProgressDlg();

        newLocAlertSetTimePresenter.release();
        newLocAlertSetTimePresenter = null;
    }

    /**
     * Besides binding this layout's views, sets up the inherited title-bar fields mLeftImageView
     * and rightViewText.
     */
    private void findView() {
        setTitle(getResources().getString(R.string.new_localert_title_set_time));
        mLeftImageView.setVisibility(View.VISIBLE);
        rightViewText.setVisibility(View.GONE);
        rightViewText.setText("临时删除");
        rightViewText.setOnClickListener(this);

        mBtnInSAM = (RelativeLayout) findViewById(R.id.new_localert_set_time_inschool_am_rl);
        mBtnNbAM = (RelativeLayout) findViewById(R.id.new_localert_set_time_noonbreak_am_rl);
        mBtnInSPM = (RelativeLayout) findViewById(R.id.new_localert_set_time_inschool_pm_rl);
        mBtnOutSPM = (RelativeLayout) findViewById(R.id.new_localert_set_time_outschool_pm_rl);
        mBtnInHPM = (RelativeLayout) findViewById(R.id.new_localert_set_time_inhome_pm_rl);
        mBtnToSWeek = (RelativeLayout) findViewById(R.id.new_localert_set_time_tonschool_week_rl);

        mTvInSAM = (TextView) findViewById(R.id.new_localert_set_time_inschool_am_time);
        mTvNbAM = (TextView) findViewById(R.id.new_localert_set_time_noonbreak_am_time);
        mTvInSPM = (TextView) findViewById(R.id.new_localert_set_time_inschool_pm_time);
        mTvOutSPM = (TextView) findViewById(R.id.new_localert_set_time_outschool_pm_time);
        mTvInHPM = (TextView) findViewById(R.id.new_localert_set_time_inhome_pm_time);
        mTvToSWeek = (TextView) findViewById(R.id.new_localert_set_time_tonschool_week_time);

        mBtnSave = (TextView) findViewById(R.id.new_localert_set_time_btn);
        mBtnNBOn = (ImageView) findViewById(R.id.new_localert_set_time_nb_btn);

    }

    private void setOnClickListener() {
        mLeftImageView.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mBtnInSAM.setOnClickListener(this);
        mBtnNbAM.setOnClickListener(this);
        mBtnInSPM.setOnClickListener(this);
        mBtnOutSPM.setOnClickListener(this);
        mBtnInHPM.setOnClickListener(this);
        mBtnToSWeek.setOnClickListener(this);
        mBtnNBOn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The title-bar ids come from com.teldalia.kt.R, while the row ids come from this module's
        // R class.
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        } else if (v.getId() == R.id.new_localert_set_time_inschool_am_rl) {//上课时间
            setTime(mTvInSAM);
        } else if (v.getId() == R.id.new_localert_set_time_noonbreak_am_rl) {//午休开始时间
            setTime(mTvNbAM);
        } else if (v.getId() == R.id.new_localert_set_time_inschool_pm_rl) {//下午上课时间
            setTime(mTvInSPM);
        } else if (v.getId() == R.id.new_localert_set_time_outschool_pm_rl) {//下课时间
            setTime(mTvOutSPM);
        } else if (v.getId() == R.id.new_localert_set_time_inhome_pm_rl) {//到家时间
            setTime(mTvInHPM);
        } else if (v.getId() == R.id.new_localert_set_time_tonschool_week_rl) {//去上学星期
            // The weekday row opens no picker; the presenter prepares the selection map and calls
            // back notifyShowMyDialog.
            newLocAlertSetTimePresenter.showWeekDialog();
        } else if (v.getId() == R.id.new_localert_set_time_btn) {//保存上课时间设置
            // Time texts lose their colon, so "07:30" is sent as "0730", while the weekday text is
            // only trimmed.
            newLocAlertSetTimePresenter.saveAlertTimes(mTvInSAM.getText().toString().trim().replace(":", ""),
                    mTvNbAM.getText().toString().trim().replace(":", ""),
                    mTvInSPM.getText().toString().trim().replace(":", ""),
                    mTvOutSPM.getText().toString().trim().replace(":", ""),
                    mTvInHPM.getText().toString().trim().replace(":", ""),
                    mTvToSWeek.getText().toString().trim());
        } else if (v.getId() == R.id.new_localert_set_time_nb_btn) {//午休开关
            // The skip flag is set on the presenter before the toggle, so the toggle runs with it
            // already set.
            newLocAlertSetTimePresenter.setSkipLocationReset(true);

            newLocAlertSetTimePresenter.toggleNbSwitch();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            tofinish();
        }
    }

    private void tofinish() {
    }

    @SuppressLint("InlinedApi")
    private void setTime(final View view) {
        // Turns the shown time into the picker's start value, e.g. "07:30" becomes "0730", giving
        // hour 7 and minute 30. Any text that is not exactly four characters after stripping
        // leaves the picker at 00:00.
        String shour = ((TextView) view).getText().toString().trim().replace(":", "");
        int mhour = 0;
        int mminute = 0;
        if (!"".equals(shour) && shour.length() == 4) {

            mhour = Integer.parseInt(shour.substring(0, 2));
            mminute = Integer.parseInt(shour.substring(2, 4));
        }

        // Uses the Holo light theme and a true 24-hour flag, so hourOfDay arrives as 0 to 23.
        new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view1, int hourOfDay, int minute) {
                        ((TextView) view).setText(Utils.getFormartTime(hourOfDay, minute));
                        // Runs after setText because checkTime reads the new value back from the
                        // TextViews rather than from the picker.
                        checkTime((TextView) view);//检查时间段的配置是否正确
                    }
                }, mhour, mminute, true).show();
    }

    /**
     * Compares the HHmm strings as integers, which orders times within one day: "0730" is 730,
     * which is less than "1200", i.e. 1200. All five fields are parsed, not only the edited one,
     * so each must hold a numeric time by then. Only the rules for the edited view are checked.
     * Each chain stops at its first failing comparison, so at most one toast appears. The picked
     * value is kept even when a warning is shown.
     */
    private void checkTime(TextView mTimeView) {
        String mTvInSAMF = mTvInSAM.getText().toString().trim().replace(":", "");//上课时间
        String mTvNbAMF = mTvNbAM.getText().toString().trim().replace(":", "");//午休开始时间
        String mTvInSPMF = mTvInSPM.getText().toString().trim().replace(":", "");//下午上课时间
        String mTvOutSPMF = mTvOutSPM.getText().toString().trim().replace(":", "");//下课时间
        String mTvInHPMF = mTvInHPM.getText().toString().trim().replace(":", "");//到家时间

        // The morning start must be strictly less than all four other points. For example, 0800
        // against a noon break of 0800 fails the >= test and shows hint13.
        if (mTimeView.equals(mTvInSAM)) {//校验上课时间是上课时间点中最早的时间点
            if (Integer.parseInt(mTvInSAMF) >= Integer.parseInt(mTvInHPMF)) {
                //必须是上课时间点中最早的时间点
                Toast.makeText(this, getResources().getString(R.string.new_localert_tv_hint13), Toast.LENGTH_SHORT).show();
            } else if (Integer.parseInt(mTvInSAMF) >= Integer.parseInt(mTvNbAMF)) {
                //必须是上课时间点中最早的时间点
                Toast.makeText(this, getResources().getString(R.string.new_localert_tv_hint13), Toast.LENGTH_SHORT).show();
            } else if (Integer.parseInt(mTvInSAMF) >= Integer.parseInt(mTvInSPMF)) {
                //必须是上课时间点中最早的时间点
                Toast.makeText(this, getResources().getString(R.string.new_localert_tv_hint13), Toast.LENGTH_SHORT).show();
            } else if (Integer.parseInt(mTvInSAMF) >= Integer.parseInt(mTvOutSPMF)) {
                //必须是上课时间点中最早的时间点
                Toast.makeText(this, getResources().getString(R.string.new_localert_tv_hint13), Toast.LENGTH_SHORT).show();
            }
        }

        // The noon break must be below afternoon start, end of classes and home arrival, and above
        // the morning start.
        if (mTimeView.equals(mTvNbAM)) {//校验午休时间

            if (Integer.parseInt(mTvNbAMF) >= Integer.parseInt(mTvInSPMF)) {//必须在下午上课时间之前
                Toast.makeText(this, getResources().getString(R.string.new_localert_tv_hint14), Toast.LENGTH_SHORT).show();
            } else if (Integer.parseInt(mTvNbAMF) >= Integer.parseInt(mTvOutSPMF)) {//必须在下课时间之前
                Toast.makeText(this, getResources().getString(R.string.new_localert_tv_hint14), Toast.LENGTH_SHORT).show();
            } else if (Integer.parseInt(mTvNbAMF) >= Integer.parseInt(mTvInHPMF)) {//必须在到家时间之前
                Toast.makeText(this, getResources().getString(R.string.new_localert_tv_hint14), Toast.LENGTH_SHORT).show();
            } else if (Integer.parseInt(mTvNbAMF) <= Integer.parseInt(mTvInSAMF)) {//必须在最早上课时间之后
                Toast.makeText(this, getResources().getString(R.string.new_localert_tv_hint14), Toast.LENGTH_SHORT).show();
            }
        }

        // The afternoon start must come before end and home arrival and after morning start and
        // the noon break.
        if (mTimeView.equals(mTvInSPM)) {//校验下午上课时间
            if (Integer.parseInt(mTvInSPMF) >= Integer.parseInt(mTvOutSPMF)) {
                //必须在下课时间前
                Toast.makeText(this, getResources().getString(R.string.new_localert_tv_hint15), Toast.LENGTH_SHORT).show();
            } else if (Integer.parseInt(mTvInSPMF) >= Integer.parseInt(mTvInHPMF)) {
                //到家时间前
                Toast.makeText(this, getResources().getString(R.string.new_localert_tv_hint15), Toast.LENGTH_SHORT).show();
            } else if (Integer.parseInt(mTvInSPMF) <= Integer.parseInt(mTvInSAMF)) {
                //在上午上课时间之后
                Toast.makeText(this, getResources().getString(R.string.new_localert_tv_hint15), Toast.LENGTH_SHORT).show();
            } else if (Integer.parseInt(mTvInSPMF) <= Integer.parseInt(mTvNbAMF)) {
                //在午休时间之后
                Toast.makeText(this, getResources().getString(R.string.new_localert_tv_hint15), Toast.LENGTH_SHORT).show();
            }
        }

        // The end-of-classes and home-arrival rules apply only when the presenter has a wearer and
        // FunUtils.isAlarmByServer returns false for its imei; otherwise those two edits are not
        // checked here.
        if (newLocAlertSetTimePresenter.getWearer() != null && !FunUtils.isAlarmByServer(newLocAlertSetTimePresenter.getWearer().imei)) {
            if (mTimeView.equals(mTvOutSPM)) {//校验下课时间
                if (Integer.parseInt(mTvOutSPMF) >= Integer.parseInt(mTvInHPMF)) {
                    //必须在到家时间之前
                    Toast.makeText(this, getResources().getString(R.string.new_localert_tv_hint16), Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(mTvOutSPMF) <= Integer.parseInt(mTvInSPMF)) {
                    //在下午上课时间之后
                    Toast.makeText(this, getResources().getString(R.string.new_localert_tv_hint16), Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(mTvOutSPMF) <= Integer.parseInt(mTvNbAMF)) {
                    //必须在午休之后
                    Toast.makeText(this, getResources().getString(R.string.new_localert_tv_hint16), Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(mTvOutSPMF) <= Integer.parseInt(mTvInSAMF)) {//必须在上午上课时间之后
                    Toast.makeText(this, getResources().getString(R.string.new_localert_tv_hint16), Toast.LENGTH_SHORT).show();
                }
            }
            if (mTimeView.equals(mTvInHPM)) {//校验到家时间
                // Home arrival must exceed the other four points. For example, home 1600 with end
                // 1630 gives 1600 <= 1630 and shows hint17.
                if (Integer.parseInt(mTvInHPMF) <= Integer.parseInt(mTvOutSPMF)) {
                    //必须在下课时间之后
                    Toast.makeText(this, getResources().getString(R.string.new_localert_tv_hint17), Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(mTvInHPMF) <= Integer.parseInt(mTvInSPMF)) {
                    //必须在下午上课时间之后
                    Toast.makeText(this, getResources().getString(R.string.new_localert_tv_hint17), Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(mTvInHPMF) <= Integer.parseInt(mTvNbAMF)) {
                    //必须在午休之后
                    Toast.makeText(this, getResources().getString(R.string.new_localert_tv_hint17), Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(mTvInHPMF) <= Integer.parseInt(mTvInSAMF)) {
                    //必须在上午上课时间之后
                    Toast.makeText(this, getResources().getString(R.string.new_localert_tv_hint17), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    private void toBack() {
        finish();
    }

    /**
     * 物理键按下监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen and returns false without passing the event to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void notifyShowDialog(String msg) {
        // Shows the base class progress dialog with the presenter's message; notifyDismissDialog
        // closes it.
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

    /**
     * Hides the noon break row, the afternoon start row and the noon switch row. Their TextViews
     * keep their text and are still sent on save.
     */
    @Override
    public void notifyBtnNbAMUI() {
        mBtnNbAM.setVisibility(View.GONE);// 屏蔽午休
        mBtnInSPM.setVisibility(View.GONE);// 屏蔽下午上课
        findViewById(R.id.new_localert_set_time_nb_on_rl).setVisibility(View.GONE);// 屏蔽午休开关
    }

    @Override
    public void updateBtnNBOn(int id) {
        // The presenter supplies the drawable resource id for the switch's current state.
        mBtnNBOn.setImageResource(id);
    }

    @Override
    public void updateTvInSAM(String time) {
        mTvInSAM.setText(time);
    }

    @Override
    public void updateTvInHPM(String time) {
        mTvInHPM.setText(time);
    }

    @Override
    public void updateTvOutSPM(String time) {
        mTvOutSPM.setText(time);
    }

    @Override
    public void updateTvInSPM(String time) {
        mTvInSPM.setText(time);
    }

    @Override
    public void updateTvNbAM(String time) {
        mTvNbAM.setText(time);
    }

    @Override
    public void updateTvToSWeek(String week) {
        mTvToSWeek.setText(week);
    }

    @Override
    public void notifyShowMyDialog(Map<String, Integer> weeks) {
        // Builds the weekday dialog from the presenter's map, under the shared dialog title.
        final MyDialog mLocAlertDialog = new MyDialog(this).createDialog(getString(com.teldalia.kt.R.string.dialog_title), weeks);
        mLocAlertDialog.setMyDialogListener(new MyDialog.OnMyDialogListener() {

            @Override
            public void doOk() {
                if (mLocAlertDialog != null && mLocAlertDialog.isShowing())
                    mLocAlertDialog.dismiss();
                // After the dialog closes, its getMap result goes back to the presenter.
                newLocAlertSetTimePresenter.applyWeekSelection(mLocAlertDialog.getMap());
            }

            @Override
            public void doCancel() {
                if (mLocAlertDialog != null && mLocAlertDialog.isShowing())
                    mLocAlertDialog.dismiss();
            }
        });
        mLocAlertDialog.show();
    }
}
