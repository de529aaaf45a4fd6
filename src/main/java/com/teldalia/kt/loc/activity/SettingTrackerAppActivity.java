/*
 * Lets the user choose between two tracker app modes, shown as two check images, and save the
 * choice through SettingTrackerAppPresenter. Tapping a check image updates the images at once and
 * records the mode in the presenter with setMode. The save button calls applyStatus. Loaded status
 * arrives in notifyUpdateView and goes through the same updateCheckStatus, so clicks and loaded
 * data use one rendering path.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.data.TrackerAppStatus;
import com.teldalia.kt.loc.inf.ISettingTrackerAppView;
import com.teldalia.kt.loc.presenter.SettingTrackerAppPresenter;

public class SettingTrackerAppActivity extends CustomTitleBarActivity implements ISettingTrackerAppView{

    private SettingTrackerAppPresenter mPresenter;
    private ImageView modeCheck1;
    private ImageView modeCheck2;
    private TextView mAPPModeHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracker_app_set);
        initView();

        // The presenter is created after initView, so the check images exist before load can
        // report a status; the activity is passed as both the context and the view, along with its
        // class name.
        mPresenter = new SettingTrackerAppPresenter(this, this, getClass().getName());
        mPresenter.load();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {
        setTitle(com.teldalia.kt.R.string.setting_mode);

        rightViewText.setText(com.teldalia.kt.R.string.btn_save);
        rightViewText.setOnClickListener(this);
        rightViewText.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        modeCheck1 = (ImageView) findViewById(R.id.mode_check1);
        modeCheck2 = (ImageView) findViewById(R.id.mode_check2);

        modeCheck1.setOnClickListener(this);
        modeCheck2.setOnClickListener(this);

        mAPPModeHint = (TextView) findViewById(R.id.app_mode2_hint);
        // The second-mode hint is replaced only for four recognised product_name values; an empty
        // or unrecognised name keeps the text from the layout.
        String productname = getString(com.teldalia.kt.R.string.product_name);
        if (!TextUtils.isEmpty(productname)) {
            if ("aloes".equals(productname)) {
                mAPPModeHint.setText(R.string.setting_mode2_aloes_hint);
            } else if ("hoot".equals(productname)) {
                mAPPModeHint.setText(R.string.setting_mode2_hoot_hint);
            } else if ("haipai".equals(productname)) {
                mAPPModeHint.setText(R.string.setting_mode2_haipai_hint);
            } else if ("amoi".equals(productname)) {
                mAPPModeHint.setText(R.string.setting_mode2_amoi_hint);
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            finish();
        } else if (id == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            // Save submits whatever mode setMode last recorded.
            mPresenter.applyStatus();
        } else if (id == R.id.mode_check1) {
            // The images change before the presenter is told, so the screen reflects the tap even
            // though nothing is saved until the save button is pressed.
            updateCheckStatus(0);
            mPresenter.setMode(0);
        } else if (id == R.id.mode_check2) {
            updateCheckStatus(1);
            mPresenter.setMode(1);
        }
    }

    @Override
    public void notifyUpdateView(TrackerAppStatus status) {
        // A null status is ignored and the images stay as they are.
        if (status != null) {
            updateCheckStatus(status.mode);
        }
    }

    private void updateCheckStatus(final int checked) {
        // Mode 0 checks the first image and mode 1 checks the second; for example, status.mode 1
        // checks modeCheck2 and unchecks modeCheck1. Any other value leaves both images unchanged.
        if (checked == 0) {
            modeCheck1.setImageResource(com.teldalia.kt.R.drawable.btn_checked);
            modeCheck2.setImageResource(com.teldalia.kt.R.drawable.btn_unchecked);
        } else if (checked == 1) {
            modeCheck1.setImageResource(com.teldalia.kt.R.drawable.btn_unchecked);
            modeCheck2.setImageResource(com.teldalia.kt.R.drawable.btn_checked);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The presenter is stopped once the screen is destroyed.
        mPresenter.stop();
    }
}
