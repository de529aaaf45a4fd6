/*
 * Edits two time limits with snapping seek bars and an on/off switch, leaving loading and saving
 * to TimeManagementPresenter. initView binds every view before loadSettings runs, so the callbacks
 * the presenter triggers (updateControlBtnStatus, notifyInitSeekbar, notifyInitRestSeekbar,
 * updateUseTimeText, updateRestTimeText) find their views ready. Both bars share four stop
 * positions, 1, 26, 63 and 99, which correspond to slots 0 to 3 of the time arrays the presenter
 * supplies. A finished drag snaps the thumb and sends the snapped progress back to the presenter.
 * Save and back are the inherited title-bar buttons.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ITimeManagementView;
import com.teldalia.kt.loc.presenter.TimeManagementPresenter;
import com.teldalia.kt.utils.FunUtils;

public class TimeManagementActivity extends CustomTitleBarActivity implements SeekBar.OnSeekBarChangeListener,
        ITimeManagementView {

    private ImageView mTimeControl;
    private SeekBar mTimeUsePerSet;
    private SeekBar mTimeUseRestSet;
    private LinearLayout mLLTimeUse;
    private LinearLayout mLLTimeLeft;
    private View mLine01;
    private TextView mUseTime10;
    private TextView mUseTime30;
    private TextView mUseTime40;
    private TextView mUseTime60;
    private TextView mRestTime10;
    private TextView mRestTime30;
    private TextView mRestTime40;
    private TextView mRestTime60;
    private TextView mBtnClassModeSet;
    private TimeManagementPresenter timeManagementPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timemanagement);
        timeManagementPresenter = new TimeManagementPresenter(this.getApplicationContext(), this);
        initView();
        timeManagementPresenter.loadSettings();
    }

    private void initView() {
        setTitle(getString(R.string.function_time_manager));
        // The current wearer is dereferenced directly for its imei. When FunUtils reports that
        // device supports the feature, the title replaces the one just set.
        if (FunUtils.isTrackerSupportAntiAddiction(LoveSdk.getLoveSdk().getCurrentWearer().imei)) {
            setTitle(com.teldalia.kt.R.string.setting_antiaddiction);
        }
        mLeftImageView.setOnClickListener(this);
        rightViewText.setText(getString(com.teldalia.kt.R.string.setting_save));
        rightViewText.setVisibility(View.VISIBLE);

        mTimeControl = (ImageView) this.findViewById(R.id.btn_time_control);
        mTimeUsePerSet = (SeekBar) this.findViewById(R.id.sb_time_per_set);
        mTimeUseRestSet = (SeekBar) this.findViewById(R.id.sb_time_rest_set);
        mLLTimeUse = (LinearLayout) this.findViewById(R.id.ll_time_use);
        mLLTimeLeft = (LinearLayout) this.findViewById(R.id.ll_time_rest);
        mLine01 = this.findViewById(R.id.tm_line01);
        mUseTime10 = (TextView) this.findViewById(R.id.tv_use_time1);
        mUseTime30 = (TextView) this.findViewById(R.id.tv_use_time2);
        mUseTime40 = (TextView) this.findViewById(R.id.tv_use_time3);
        mUseTime60 = (TextView) this.findViewById(R.id.tv_use_time4);
        mRestTime10 = (TextView) this.findViewById(R.id.tv_rest_time1);
        mRestTime30 = (TextView) this.findViewById(R.id.tv_rest_time2);
        mRestTime40 = (TextView) this.findViewById(R.id.tv_rest_time3);
        mRestTime60 = (TextView) this.findViewById(R.id.tv_rest_time4);
        mBtnClassModeSet = (TextView) this.findViewById(R.id.btn_class_mode_set);

        rightViewText.setOnClickListener(this);
        mLeftImageView.setOnClickListener(this);
        mTimeControl.setOnClickListener(this);
        mBtnClassModeSet.setOnClickListener(this);
        mTimeUsePerSet.setOnSeekBarChangeListener(this);
        mTimeUseRestSet.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            finish();
        } else if (id == R.id.btn_class_mode_set) {
            // 跳转上课模式设置界面
             startActivity(new Intent(this, SettingQuietTimeActivity.class));
        } else if (id == R.id.btn_time_control) {
            // The presenter flips the switch and reports the new state back through
            // updateControlBtnStatus.
            timeManagementPresenter.toggleEnabled();
        } else if (id == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            // Both limits have already been pushed to the presenter by setUseTime and setRestTime,
            // so the save call carries no arguments.
            timeManagementPresenter.saveSettings();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timeManagementPresenter.onDestroy();
        timeManagementPresenter = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // Raw progress is mapped onto the four stops. For example, 10 becomes 1, 40 falls in
        // (27,45] and becomes 26, 70 falls in (63,80] and becomes 63, and 85 becomes 99. After a
        // drag, no other position remains.
        if (progress <= 15) {
            progress = 1;
        } else if (progress > 15 && progress <= 27) {
            progress = 26;
        } else if (progress > 27 && progress <= 45) {
            progress = 26;
        } else if (progress > 45 && progress <= 63) {
            progress = 63;
        } else if (progress > 63 && progress <= 80) {
            progress = 63;
        } else if (progress > 80) {
            progress = 99;
        }

        int id = seekBar.getId();
        // The thumb is moved to the stop before the presenter is told, so the bar and the reported
        // value agree. The presenter receives the stop position, not minutes.
        seekBar.setProgress(progress);
        if (id == R.id.sb_time_per_set) {
            // Seek bars are told apart by id, because one listener serves both bars.
            timeManagementPresenter.setUseTime(progress);
        } else if (id == R.id.sb_time_rest_set) {
            timeManagementPresenter.setRestTime(progress);
        }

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
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack() {
        finish();
    }

    @Override
    public void notifyInitSeekbar(int timeUse, int[] timeSets) {
        initSeekbar(mTimeUsePerSet, timeUse, timeSets);

    }

    @Override
    public void notifyInitRestSeekbar(int timeLeft, int[] timeSets) {
        initRestSeekbar(mTimeUseRestSet, timeLeft, timeSets);
    }

    @Override
    public void updateControlBtnStatus(int state) {
        // State 1 means enabled. Any other value hides both time rows and the divider and shows
        // the off image.
        if (state == 1) {
            mTimeControl.setImageResource(com.teldalia.kt.R.drawable.kaiguan_kai);
            mLLTimeUse.setVisibility(View.VISIBLE);
            mLLTimeLeft.setVisibility(View.VISIBLE);
            mLine01.setVisibility(View.VISIBLE);
        } else {
            mTimeControl.setImageResource(com.teldalia.kt.R.drawable.kaiguan_guan);
            mLLTimeUse.setVisibility(View.GONE);
            mLLTimeLeft.setVisibility(View.GONE);
            mLine01.setVisibility(View.GONE);
        }
    }

    /**
     * timeUse is divided by 60 with integer division, so 2430 becomes 40, and the result is
     * compared with timeSets in order. With {10,30,40,60}, 40 matches slot 2 and the bar goes to
     * 63. The first match wins, and no match leaves the progress unchanged.
     */
    private void initSeekbar(SeekBar seekBar, int timeUse, int[] timeSets) {
        int time = timeUse / 60;
        if (timeSets[0] == time) {
            seekBar.setProgress(1);
        } else if (timeSets[1] == time) {
            seekBar.setProgress(26);
        } else if (timeSets[2] == time) {
            seekBar.setProgress(63);
        } else if (timeSets[3] == time) {
            seekBar.setProgress(99);
        }
    }

    /**
     * This uses the same slot-to-stop mapping as initSeekbar, applied to the rest bar and the
     * remaining time.
     */
    private void initRestSeekbar(SeekBar seekBar, int timeLeft, int[] timeSets) {
        int time = timeLeft / 60;
        if (timeSets[0] == time) {
            seekBar.setProgress(1);
        } else if (timeSets[1] == time) {
            seekBar.setProgress(26);
        } else if (timeSets[2] == time) {
            seekBar.setProgress(63);
        } else if (timeSets[3] == time) {
            seekBar.setProgress(99);
        }
    }

    @Override
    public void updateUseTimeText(int[] timeUse) {
        mUseTime10.setText(String.valueOf(timeUse[0]));
        mUseTime30.setText(String.valueOf(timeUse[1]));
        mUseTime40.setText(String.valueOf(timeUse[2]));
        mUseTime60.setText(String.valueOf(timeUse[3]));
        timeManagementPresenter.setUseTime(mTimeUsePerSet.getProgress());
    }

    @Override
    public void updateRestTimeText(int[] resetTime) {
        mRestTime10.setText(String.valueOf(resetTime[0]));
        mRestTime30.setText(String.valueOf(resetTime[1]));
        mRestTime40.setText(String.valueOf(resetTime[2]));
        mRestTime60.setText(String.valueOf(resetTime[3]));
        timeManagementPresenter.setRestTime(mTimeUseRestSet.getProgress());
    }
}
