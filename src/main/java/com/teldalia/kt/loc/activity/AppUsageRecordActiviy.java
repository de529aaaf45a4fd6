/*
 * Shows the user's app usage history in a UsageRecordView chart fed by AppUsageRecordPresenter.
 * The presenter loads the records after the view is set up and passes the chart's values and
 * labels back through notifyInfo. Touching a bar opens AppDailyUsageActiviy for the date of that
 * entry in the presenter's trend list. The right title-bar text opens the same screen with no
 * date.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IAppUsageRecordView;
import com.teldalia.kt.loc.presenter.AppUsageRecordPresenter;
import com.teldalia.kt.loc.widget.UsageRecordView;

import java.util.List;

public class AppUsageRecordActiviy extends CustomTitleBarActivity implements IAppUsageRecordView {
    private UsageRecordView mUsagerecordview;
    /**
     * Eight hours expressed in minutes, that is 480.
     */
    public static final int MAX_MINUTES = 8 * 60;
    private AppUsageRecordPresenter appUsageRecordPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_usagerecord);
        appUsageRecordPresenter = new AppUsageRecordPresenter(this.getApplicationContext(), this);
        initView();
        // Loading starts after initView, so notifyInfo always finds the chart assigned.
        appUsageRecordPresenter.loadRecords();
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
        setTitle(R.string.function_usagerecord);
        mUsagerecordview = (UsageRecordView) findViewById(R.id.app_usagerecordview);
        mLeftImageView.setOnClickListener(this);
        mUsagerecordview.setOnMenusTouchListener(new UsageRecordView.OnMenusTouchListener() {

            @Override
            public void menus(int paramInt) {
                // paramInt is used as an index into the presenter's trend list, so it must fall
                // inside that list's range.
                Intent intent = new Intent(AppUsageRecordActiviy.this, AppDailyUsageActiviy.class);
                intent.putExtra("durationDate",
                        appUsageRecordPresenter.getTrendList().get(paramInt).app_date);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            this.finish();
        } else if (id == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            Intent intent = new Intent(AppUsageRecordActiviy.this, AppDailyUsageActiviy.class);
            // Unlike a chart touch, this intent carries no durationDate extra.
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appUsageRecordPresenter.onDestroy();
        appUsageRecordPresenter = null;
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
    public void notifyInfo(List<Integer> usageTimes, List<String> useInfoRStrings) {
        // Both lists go straight to the chart; their order decides which bar each label belongs
        // to.
        mUsagerecordview.setData(usageTimes, useInfoRStrings);
    }
}
