/*
 * Shows one day's app usage records from AppDailyUsagePresenter, with three filter buttons, a
 * panel for the app in use right now, and a tap-through to a detail screen. onCreate builds the
 * presenter, reads today's date from it, sets up the views and then calls init. The presenter
 * drives the screen back through IAppDailyUsageView callbacks such as notifyTitle,
 * notifyDataSetChanged, notifyCurUserInfo and updateFilterBtnBg. Filter clicks pass 1, 2 or 3 to
 * sortUsage, and the same numbers pick the highlighted button. Incoming X2AppData are copied into
 * X2UsageRecordDetail rows held by the adapter, and a tapped row is handed to
 * AppDailyUsageDetailActiviy as a Parcelable extra.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.X2AppData;
import com.teldalia.kt.loc.data.X2UsageRecordDetail;
import com.teldalia.kt.loc.inf.IAppDailyUsageView;
import com.teldalia.kt.loc.presenter.AppDailyUsagePresenter;

import java.util.ArrayList;
import java.util.List;

public class AppDailyUsageActiviy extends CustomTitleBarActivity implements IAppDailyUsageView {
    private ListView usageRecordList;
    private UsageRecordAdapter mUsageRecordAdapter;
    private TextView mBtnRecent, mBtnLongest, mBtnMost;
    private Button mGet_cur_app;
    private RelativeLayout mGet_cur_use_app_ll;
    private ImageView mCurUseAppIcon;
    private TextView mCurUseAppName;
    /**
     * Date of the day being shown, read from the intent's durationDate extra by notifyTitle; it is
     * null until then.
     */
    private String durationDate;
    /**
     * Today's date as the presenter formats it; it is compared with durationDate to decide whether
     * the current-app panel may show.
     */
    private String mToday;

    private AppDailyUsagePresenter appDailyUsagePresenter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usagedailyrecord);
        appDailyUsagePresenter = new AppDailyUsagePresenter(getApplicationContext(), this);
        // Must be set before initView, because its call changeFilterBtnBg(1) runs mToday.equals
        // and would throw on null.
        mToday = appDailyUsagePresenter.getCurrentDate();
        initView();
        // Called last so the views and the adapter already exist when the presenter starts calling
        // back.
        appDailyUsagePresenter.init();
    }

    private void initView() {
        setTitle(getString(R.string.function_usagerecord));
        mLeftImageView.setOnClickListener(this);
        usageRecordList = (ListView) findViewById(R.id.usagedailyrecord);
        mUsageRecordAdapter = new UsageRecordAdapter(this);
        usageRecordList.setAdapter(mUsageRecordAdapter);

        mBtnRecent = (TextView) findViewById(R.id.btn_app_use_recent);
        mBtnLongest = (TextView) findViewById(R.id.btn_app_use_longest);
        mBtnMost = (TextView) findViewById(R.id.btn_app_use_most);

        //当前使用应用信息
        mGet_cur_use_app_ll = (RelativeLayout) findViewById(R.id.get_cur_use_app_ll);
        mCurUseAppIcon = (ImageView) findViewById(R.id.curAppIcon);
        mCurUseAppName = (TextView) findViewById(R.id.curAppName);
        mGet_cur_app = (Button) findViewById(R.id.get_cur_app);

        mBtnRecent.setOnClickListener(this);
        mBtnLongest.setOnClickListener(this);
        mBtnMost.setOnClickListener(this);
        mGet_cur_app.setOnClickListener(this);

        //默认选中最近
        changeFilterBtnBg(1);
        //点击用法详情
        usageRecordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(AppDailyUsageActiviy.this, AppDailyUsageDetailActiviy.class);
                // The adapter's own list is indexed by the clicked position, since getView draws
                // row n from data.get(n); the record travels as the Parcelable extra "data" that
                // the detail screen reads.
                intent.putExtra("data", mUsageRecordAdapter.data.get(arg2));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            finish();
        } else if (id == R.id.btn_app_use_recent) {
            // The number passed to sortUsage matches the cases in changeFilterBtnBg: 1 for recent,
            // 2 for longest, 3 for most.
            appDailyUsagePresenter.sortUsage(1);
        } else if (id == R.id.btn_app_use_longest) {
            appDailyUsagePresenter.sortUsage(2);
        } else if (id == R.id.btn_app_use_most) {
            appDailyUsagePresenter.sortUsage(3);
        } else if (id == R.id.get_cur_app) {
            //主动查询当前应用
            appDailyUsagePresenter.refreshUsage();
        }
    }

    static class HolderView {
        ImageView appIcon;
        TextView usagerecordTitle;
        TextView usagerecordTime;
        TextView usagerecordInfo;
    }

    public class UsageRecordAdapter extends BaseAdapter {
        private Context context;
        /**
         * Owned by the adapter and never reassigned; setData refills it in place.
         */
        private List<X2UsageRecordDetail> data = new ArrayList<X2UsageRecordDetail>();

        public UsageRecordAdapter(Context context) {
            this.context = context;
        }

        /**
         * Copies the incoming rows into the adapter's own list and redraws, so later changes to
         * the caller's list stay hidden until setData runs again; a null argument makes addAll
         * throw.
         */
        public void setData(List<X2UsageRecordDetail> data) {
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holder = new HolderView();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_app_usagerecord_item, null);
                holder.appIcon = (ImageView) convertView.findViewById(com.teldalia.kt.R.id.item_icon);
                holder.usagerecordTitle = (TextView) convertView.findViewById(R.id.item_usagerecord_title);
                holder.usagerecordTime = (TextView) convertView.findViewById(R.id.item_usagerecord_time);
                holder.usagerecordInfo = (TextView) convertView.findViewById(R.id.item_usagerecord_info);
                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }
            holder.usagerecordTitle.setText(data.get(position).appName);
            // Shows characters 11 through 15 of durationDate, while the detail screen shows
            // characters 0 through 15; every startTime must be at least 16 characters long or
            // substring throws.
            holder.usagerecordTime.setText(getString(R.string.app_usage_hint) + " " + data.get(position).durationDate.substring(11, 16));
            // Rounds the icon with AppManagementActivity.GlideRoundTransform at 10, against 5 for
            // the current-app icon, and falls back to ic_app_default while loading or on failure.
            Glide.with(AppDailyUsageActiviy.this).load(data.get(position).url).transform(new BitmapTransformation[]{new AppManagementActivity.GlideRoundTransform(AppDailyUsageActiviy.this, 10)}).placeholder(R.drawable.ic_app_default).error(R.drawable.ic_app_default).into(holder.appIcon);
            return convertView;
        }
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
    protected void onDestroy() {
        super.onDestroy();
        appDailyUsagePresenter.destroy();
        // Cleared after destroy; any later use of this field in the activity would throw.
        appDailyUsagePresenter = null;
    }

    @Override
    public String notifyTitle() {
        // Assumes getExtras() is non-null; the stored date becomes the title and is the value
        // changeFilterBtnBg compares with mToday.
        durationDate = getIntent().getExtras().getString("durationDate");
        setTitle(durationDate);
        return durationDate;
    }

    @Override
    public void notifyShowDialog(String info) {
        showProgressDlg(info);
    }

    @Override
    public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override
    public void notifyToast(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyDataSetChanged(List<X2AppData> data) {
        // Each X2AppData becomes one X2UsageRecordDetail, in the same order, with startTime stored
        // as durationDate for the substring calls in the list row and the detail screen; an empty
        // input clears the list.
        List<X2UsageRecordDetail> records = new ArrayList<X2UsageRecordDetail>();
        for (X2AppData app : data) {
            X2UsageRecordDetail record = new X2UsageRecordDetail();
            record.appName = app.name;
            record.url = app.url;
            record.duration = app.duration;
            record.durationCount = app.durationCount;
            record.durationDate = app.startTime;
            records.add(record);
        }
        mUsageRecordAdapter.setData(records);
    }

    @Override
    public void notifyCurUserInfo(String url, String userName) {
        mCurUseAppIcon.setVisibility(View.VISIBLE);
        Glide.with(AppDailyUsageActiviy.this).load(url).transform(new BitmapTransformation[]{new AppManagementActivity.GlideRoundTransform(AppDailyUsageActiviy.this, 5)}).placeholder(R.drawable.ic_app_default).error(R.drawable.ic_app_default).into(mCurUseAppIcon);
        // Builds the hint text followed by the app name in full-width quotation marks and a full
        // stop.
        String usagerecordInfo = String.format("%s“%s”。", getString(R.string.app_child_in_use), userName);
        mCurUseAppName.setText(usagerecordInfo);
    }

    /**
     * 更新当前使用应用信息
     */
    @Override
    public void updateCurInfoVisibility() {
        // Hides the icon rather than clearing it; notifyCurUserInfo makes it visible again.
        mCurUseAppIcon.setVisibility(View.GONE);
        mCurUseAppName.setText(R.string.app_child_use_none);
    }

    //点击过滤
    @Override
    public void updateFilterBtnBg(int value) {
        changeFilterBtnBg(value);
    }

    private void changeFilterBtnBg(int value) {
        // Any value other than 1, 2 or 3 leaves the panel and the buttons unchanged.
        switch (value) {
            case 1:// 1、最近
                // The current-app panel appears only under the recent filter, and only when the
                // day shown is today; while durationDate is still null, before notifyTitle has
                // run, the comparison is false and the panel stays hidden.
                if (mToday.equals(durationDate)) {
                    mGet_cur_use_app_ll.setVisibility(View.VISIBLE);
                } else {
                    mGet_cur_use_app_ll.setVisibility(View.GONE);
                }
                mBtnRecent.setBackgroundResource(R.drawable.round_blue_bg2);
                mBtnLongest.setBackgroundResource(R.drawable.btn_app_filter_change);
                mBtnMost.setBackgroundResource(R.drawable.btn_app_filter_change);

                break;
            case 2://2、最长
                // The longest and most filters always hide the panel; each case gives
                // round_blue_bg2 to its own button and btn_app_filter_change to the other two.
                mGet_cur_use_app_ll.setVisibility(View.GONE);
                mBtnRecent.setBackgroundResource(R.drawable.btn_app_filter_change);
                mBtnLongest.setBackgroundResource(R.drawable.round_blue_bg2);
                mBtnMost.setBackgroundResource(R.drawable.btn_app_filter_change);

                break;
            case 3://3、最多
                mGet_cur_use_app_ll.setVisibility(View.GONE);
                mBtnRecent.setBackgroundResource(R.drawable.btn_app_filter_change);
                mBtnLongest.setBackgroundResource(R.drawable.btn_app_filter_change);
                mBtnMost.setBackgroundResource(R.drawable.round_blue_bg2);

                break;
        }
    }
}
