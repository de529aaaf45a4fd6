/*
 * Shows the current wearer's upgrade details, read from the private "upgrade_watch_info"
 * preferences, together with the device's current version from LoveSdk's settingStringMap keyed by
 * the wearer's IMEI. onCreate calls initData to load these values into fields, then findView binds
 * them to the layout. When needUpgrade is false the two short version lines are shown and the
 * detail block is hidden; when it is true only the detail block is shown.
 */
package com.teldalia.kt.loc.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.utils.FunUtils;

/**
 * 手表升级信息页面
 */
public class WatchUpgradeActivity extends CustomTitleBarActivity implements View.OnClickListener {
    private TextView new_ver_tv, cur_ver_tv;
    private TextView watch_cur_ver_tv, watch_upgrade_ver_tv;//手表当前版本
    private TextView watch_upgrade_time_tv;//手表发布时间
    private TextView watch_upgrade_des_tv;//手表升级描述
    private RelativeLayout upgrade_info_rl;//升级信息
    private String description;
    private String versionName;
    private String publishedTime;
    private boolean needUpgrade;
    private SharedPreferences preferences;
    private String curVersionName;

    /**
     * initData has to run before findView, because findView copies the fields that initData loads
     * into the text views; in the other order every text would be set from null fields.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_upgrade);
        initData();
        findView();
    }

    @Override public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            finish();
        }
    }

    public void findView() {
        String imei = LoveSdk.getLoveSdk().getCurrentWearer().imei;
        // The title text depends on FunUtils.isX2 applied to the current wearer's IMEI.
        if (FunUtils.isX2(imei)) {
            setTitle(getString(R.string.phone_upgrade_info));
        } else {
            setTitle(getString(R.string.watch_upgrade_info));
        }
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        new_ver_tv = (TextView) findViewById(R.id.new_ver_tv);
        cur_ver_tv = (TextView) findViewById(R.id.cur_ver_tv);
        watch_cur_ver_tv = (TextView) findViewById(R.id.watch_cur_ver_tv);
        watch_upgrade_ver_tv = (TextView) findViewById(R.id.watch_upgrade_ver_tv);
        watch_upgrade_time_tv = (TextView) findViewById(R.id.watch_upgrade_time_tv);
        watch_upgrade_des_tv = (TextView) findViewById(R.id.watch_upgrade_des_tv);
        upgrade_info_rl = (RelativeLayout) findViewById(R.id.upgrade_info_rl);

        watch_cur_ver_tv.setText(curVersionName);
        watch_upgrade_ver_tv.setText(versionName);
        watch_upgrade_time_tv.setText(publishedTime);
        watch_upgrade_des_tv.setText(description);

        // needUpgrade stays false when the preferences file is empty, so a device with no saved
        // upgrade info always lands in this branch.
        if (!needUpgrade) {
            new_ver_tv.setVisibility(View.VISIBLE);
            cur_ver_tv.setVisibility(View.VISIBLE);
            new_ver_tv.setText(description);
            // This repeats the lookup that initData stored in curVersionName, and gives null if
            // the map has no entry for this IMEI.
            cur_ver_tv.setText(LoveSdk.getLoveSdk().settingStringMap.get(LoveSdk.getLoveSdk().getCurrentWearer().imei));
            upgrade_info_rl.setVisibility(View.GONE);
        } else {
            new_ver_tv.setVisibility(View.GONE);
            cur_ver_tv.setVisibility(View.GONE);
            upgrade_info_rl.setVisibility(View.VISIBLE);
        }
    }

    public void initData() {
        // Mode 0 is Context.MODE_PRIVATE. The keys are only read when the file holds at least one
        // entry; otherwise the three strings stay null.
        preferences = getSharedPreferences("upgrade_watch_info", 0);
        if (!preferences.getAll().isEmpty()) {
            description = preferences.getString("description", "");
            versionName = preferences.getString("versionName", "");
            publishedTime = preferences.getString("publishedTime", "");
            needUpgrade = preferences.getBoolean("needUpgrade", false);
        }
        curVersionName = LoveSdk.getLoveSdk().settingStringMap.get(LoveSdk.getLoveSdk().getCurrentWearer().imei);
    }

}// class end
