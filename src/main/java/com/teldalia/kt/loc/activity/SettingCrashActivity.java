/*
 * Screen for the collision alarm setting. It has an on/off image, a panel with a four-level
 * sensitivity seek bar and a hint, and a save action in the title bar. onCreate builds
 * SettingCrashPresenter with the application context, this class's name and the view, binds the
 * widgets, and then calls refresh. When the user releases the seek bar, the position is matched to
 * one of four bands: the bar snaps to a fixed spot, the hint changes, and the level "1" to "4"
 * goes to the presenter. The switch calls toggle and the save text calls send. The presenter can
 * drive the panel visibility, switch image, seek bar position and hint through the
 * ISettingCrashView callbacks.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ISettingCrashView;
import com.teldalia.kt.loc.presenter.SettingCrashPresenter;
import com.teldalia.kt.res.AppUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置碰撞报警
 *
 */
public class SettingCrashActivity extends CustomTitleBarActivity implements View.OnClickListener, ISettingCrashView {
    private ImageView mBtnOnOff;
    /**
     * Holds the seek bar and the hint. It starts hidden and only updateSettingCrashVisible shows
     * it again.
     */
    private LinearLayout mSettingCrash;
    private SeekBar mSeekBar;
    private TextView mCrashHint;

    private SettingCrashPresenter settingCrashPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_crash);
        
        // Unlike the other setting screens, this presenter also gets the activity's class name.
        settingCrashPresenter = new SettingCrashPresenter(getApplicationContext(), getClass().getName(), this);

        findView();

        settingCrashPresenter.refresh();
        AppUtils.activityS.add(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("C");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("C");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        settingCrashPresenter.release();
        settingCrashPresenter = null;

        AppUtils.activityS.remove(this);
    }

    private void findView() {
        setTitle(getString(R.string.set_crash_title));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.setting_save));
        rightViewText.setOnClickListener(this);

        mBtnOnOff = (ImageView) findViewById(R.id.set_crash_onoff);
        mBtnOnOff.setOnClickListener(this);
        mSettingCrash = (LinearLayout) findViewById(R.id.set_crash_ll);
        // Hidden at start, so the seek bar cannot be used until the presenter makes the panel
        // visible.
        mSettingCrash.setVisibility(View.GONE);
        mSeekBar = (SeekBar) findViewById(R.id.set_crash_seekbar);
        mSeekBar.setEnabled(true);
        mCrashHint = (TextView) findViewById(R.id.set_crash_tv);
        // Only onStopTrackingTouch acts, so the level is chosen once, when the finger lifts, not
        // while dragging.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Bands: 0–25 gives "1" (snap to 2), 26–50 gives "2" (snap to 35), 51–75 gives "3"
                // (snap to 68), 76–100 gives "4" (snap to 98). For example, a release at 60 sends
                // "3", moves the bar to 68 and shows hint 3. A progress above 100 matches no band
                // and changes nothing.
                if (progress > -1 && progress < 26) {
                    settingCrashPresenter.setLevel("1");
                    // Each snap point lies inside its own band, so releasing again without moving
                    // gives the same level. onProgressChanged is empty, so this setProgress starts
                    // nothing else.
                    mSeekBar.setProgress(2);
                    mCrashHint.setText(getString(com.teldalia.kt.R.string.set_crash_hint1));
                }
                else if (progress > 25 && progress < 51) {
                    settingCrashPresenter.setLevel("2");
                    mSeekBar.setProgress(35);
                    mCrashHint.setText(getString(com.teldalia.kt.R.string.set_crash_hint2));
                } else if (progress > 50 && progress < 76) {
                    settingCrashPresenter.setLevel("3");
                    mSeekBar.setProgress(68);
                    mCrashHint.setText(getString(com.teldalia.kt.R.string.set_crash_hint3));
                } else if (progress > 75 && progress < 101) {
                    settingCrashPresenter.setLevel("4");
                    mSeekBar.setProgress(98);
                    mCrashHint.setText(getString(com.teldalia.kt.R.string.set_crash_hint4));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            settingCrashPresenter.send();

        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();

        } else if (v.getId() == R.id.set_crash_onoff) {
            // The toggle is passed to the presenter first, and then the "CS" analytics event is
            // logged.
            settingCrashPresenter.toggle();
            MobclickAgent.onEvent(SettingCrashActivity.this, "CS");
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
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack() {
        finish();
    }

    @Override
    public void updateSettingCrashVisible(int visibility) {
        mSettingCrash.setVisibility(visibility);
    }

    @Override
    public void updateBtnOnOffBackground(int drawableResId) {
        mBtnOnOff.setImageResource(drawableResId);
    }

    @Override
    public void updateSeekBar(int progress) {
        mSeekBar.setProgress(progress);
    }

    @Override
    public void updateCrashHint(String crashHint) {
        mCrashHint.setText(crashHint);
    }
}
