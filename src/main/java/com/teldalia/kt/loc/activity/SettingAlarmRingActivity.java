/*
 * Lists alarm entries in a ListView and lets the user change each one's time, on/off state and
 * weekdays, with a footer row for adding and the title-bar right text for saving. Adding, saving
 * and weekday dialogs go through SettingAlarmRingPresenter, which receives the adapter's public
 * mAlarms list. The presenter sends data and UI changes back through the ISettingAlarmRingView
 * callbacks such as notifyAdapterDataChanged and notifyShowMyDialog. Time edits stay in the
 * activity: a TimePickerDialog result replaces the AlarmRing at the same list position. The on/off
 * toggle changes the existing AlarmRing object in place. The presenter is created in onCreate
 * before init and loadWeekTexts, and it is released and nulled in onDestroy.
 */
package com.teldalia.kt.loc.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.AlarmRing;
import com.teldalia.kt.loc.inf.ISettingAlarmRingView;
import com.teldalia.kt.loc.presenter.SettingAlarmRingPresenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 闹钟设置
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingAlarmRingActivity extends CustomTitleBarActivity implements View.OnClickListener, ISettingAlarmRingView {
    private ListView mAlarmRingList;
    private AlarmRingAdapter mAlarmRingAdapter;
    private TextView mAlarmRingHint;
    private SettingAlarmRingPresenter settingAlarmRingPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_quiet_time);
        settingAlarmRingPresenter = new SettingAlarmRingPresenter(getApplicationContext(), this);
        findView();
        // findView must run first so that the adapter exists before the presenter's init can push
        // data into it.
        settingAlarmRingPresenter.init();
        settingAlarmRingPresenter.loadWeekTexts();
        AppUtils.activityS.add(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("QT");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("QT");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        settingAlarmRingPresenter.release();
        settingAlarmRingPresenter = null;
        AppUtils.activityS.remove(this);
    }

    private void findView() {
        setTitle(getString(com.teldalia.kt.R.string.set_alarm_title));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.btn_edit));
        rightViewText.setOnClickListener(this);
        mAlarmRingList = (ListView) findViewById(R.id.set_quiettime_list);
        mAlarmRingAdapter = new AlarmRingAdapter(this);
        // The footer is inflated without a parent; its hint text is hidden, and tapping anywhere
        // on it asks the presenter to add an alarm to the adapter's list.
        View view = LayoutInflater.from(this).inflate(R.layout.quiettime_list_footer, null);
        mAlarmRingHint = (TextView) view.findViewById(R.id.set_quiettime_hint);
        mAlarmRingHint.setVisibility(View.GONE);
        view.setOnClickListener(new addAlarmOnClickListener());
        // the footer view has to be added before setAdapter
        mAlarmRingList.addFooterView(view);
        mAlarmRingList.setAdapter(mAlarmRingAdapter);
    }

    @Override
    public void updateRightViewText(String content) {
        rightViewText.setText(content);
    }

    @Override
    public void updateRightViewTextVisible(int visibility) {
        rightViewText.setVisibility(visibility);
    }

    @Override
    public void notifyShowDialog(String content) {
        showProgressDlg(content);
    }

    @Override
    public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override
    public void notifyToast(String text) {
        Toast.makeText(SettingAlarmRingActivity.this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack() {
        finish();
    }

    @Override
    public void notifyAdapterFresh() {
        if (mAlarmRingAdapter != null) {
            mAlarmRingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyShowMyDialog(Map<String, Integer> mMap, AlarmRing pos) {
        // The dialog is built from the presenter's weekday map, and the alarm is captured in a
        // final local so the anonymous listener can pass it back.
        final MyDialog mLocAlertDialog = new MyDialog(this).createWeekDialog(SettingAlarmRingActivity.this.getString(com.teldalia.kt.R.string.set_quiettime_week_hint), mMap);
        final AlarmRing position = pos;
        mLocAlertDialog.setMyDialogListener(new MyDialog.OnMyDialogListener() {

            @Override
            public void doOk() {

                if (null != mLocAlertDialog && mLocAlertDialog.isShowing()) {
                    mLocAlertDialog.dismiss();
                }
                // The dialog is dismissed first; then its current map and the captured alarm go to
                // the presenter, which decides what changes.
                settingAlarmRingPresenter.onWeekSelected(mLocAlertDialog.getMap(), position);
            }

            @Override
            public void doCancel() {
                if (null != mLocAlertDialog && mLocAlertDialog.isShowing()) {
                    mLocAlertDialog.dismiss();
                }
            }
        });
        mLocAlertDialog.show();
    }

    @Override
    public void notifyAdapterDataChanged(List<AlarmRing> mList) {
        // The adapter keeps the given list object itself, so later changes made through mAlarms
        // act on that same list.
        mAlarmRingAdapter.setData(mList);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            // The right title text saves the adapter's current list, including in-place toggles
            // and time replacements not yet sent to the presenter.
            settingAlarmRingPresenter.saveAlarms(mAlarmRingAdapter.mAlarms);
        } else if (id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
    }

    private void toBack() {
        finish();
    }

    class addAlarmOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Passes the adapter's live list, so whatever the presenter adds there shows once the
            // adapter is refreshed.
            settingAlarmRingPresenter.addAlarm(mAlarmRingAdapter.mAlarms);
        }
    }

    private void setTime(final View v, final int position, final boolean isStart) {
        // The picker starts at the row's current time: "07:30" becomes "0730", giving hour 7 and
        // minute 30; any text not exactly 4 characters long after removing ":" starts the picker
        // at 00:00.
        String start = ((TextView) v).getText().toString().trim().replace(":", "");
        int Hour = 0;
        int Minute = 0;
        if (!"".equals(start) && start.length() == 4) {
            // A 4-character string with non-digits makes parseInt throw a NumberFormatException
            // here.
            Hour = Integer.parseInt(start.substring(0, 2));
            Minute = Integer.parseInt(start.substring(2, 4));
        }
        // The final true selects 24-hour mode; on confirm, the row text is updated at once and the
        // list entry is rebuilt by addSetTime.
        new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                ((TextView) v).setText(Utils.getFormartTime(hourOfDay, minute));
                addSetTime(Utils.getFormartTime(hourOfDay, minute), position, isStart);
            }
        }, Hour, Minute, true).show();
    }

    private void addSetTime(String time, int position, boolean isStart) {
        // Returns without change when there is no adapter or list, the list is empty, or the entry
        // at position is null.
        if (mAlarmRingAdapter == null || mAlarmRingAdapter.mAlarms == null || mAlarmRingAdapter.mAlarms.size() < 1 || mAlarmRingAdapter.mAlarms.get(position) == null) {
            return;
        }
        String s_time = time.replace(":", "");
        // Enabled state and weekdays are copied first because the entry is removed on the next
        // steps and rebuilt with only the new time.
        int enabled = mAlarmRingAdapter.mAlarms.get(position).isEnabled();
        String week = mAlarmRingAdapter.mAlarms.get(position).week;
        mAlarmRingAdapter.mAlarms.remove(position);
        // After the removal the list is one shorter; for the last row, e.g. position 2 in a list
        // of 3, position equals the new size 2, so the new entry is appended and ends up at index
        // 2 again.
        if (position >= mAlarmRingAdapter.mAlarms.size()) {// 若编辑的item不存在，直接添加
            mAlarmRingAdapter.mAlarms.add(new AlarmRing(s_time, enabled, week, 3));
        } else {
            mAlarmRingAdapter.mAlarms.add(position, new AlarmRing(s_time, enabled, week, 3));
        }
        mAlarmRingAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Caches one row's child views in the row's tag so recycled rows skip the findViewById calls.
     */
    static class ViewHolder {
        TextView TvItemStart;
        TextView TvItemEnd;
        ImageView mBtnDelete;
        ImageView mBtnSelect;
        ImageView mIcon;
        View mWeekRl;
        TextView mWeekSelTv;
    }

    @SuppressLint("UseSparseArrays")
    class AlarmRingAdapter extends BaseAdapter {
        @SuppressLint("UseSparseArrays")
        public List<AlarmRing> mAlarms = new ArrayList<AlarmRing>();
        private Context mContext;
        private LayoutInflater inflater;
        public String mTvItemStart;
        public String mTvItemEnd;

        public AlarmRingAdapter(Context context) {
            this.mContext = context;
        }

        public void setData(List<AlarmRing> mList) {
            mAlarms = mList;
            notifyDataSetChanged();
        }

        public void setDelete(boolean delete) {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mAlarms.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final AlarmRing mAlarmRing;
            if (convertView == null) {
                holder = new ViewHolder();
                inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.quiettime_item, null);
                holder.TvItemStart = (TextView) convertView.findViewById(R.id.quiettime_item_start);
                holder.TvItemEnd = (TextView) convertView.findViewById(R.id.quiettime_item_end);
                holder.mIcon = (ImageView) convertView.findViewById(R.id.quiettime_item_icon);
                holder.mBtnDelete = (ImageView) convertView.findViewById(R.id.quiettime_item_delet);
                holder.mBtnSelect = (ImageView) convertView.findViewById(R.id.quiettime_item_select);
                holder.mWeekRl = convertView.findViewById(R.id.quiettime_week_rl);
                holder.mWeekSelTv = (TextView) convertView.findViewById(R.id.quiettime_week_sel_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every visibility is set on each bind, because recycled rows keep whatever state the
            // previous item left; the icon is made INVISIBLE, so it still takes up space.
            holder.mWeekRl.setVisibility(View.VISIBLE);
            holder.mBtnDelete.setVisibility(View.GONE);
            holder.TvItemEnd.setVisibility(View.GONE);
            holder.mIcon.setVisibility(View.INVISIBLE);
            if (mAlarms.size() > 0) {
                mAlarmRing = mAlarms.get(position);
                // isEnabled returns an int; only 1 and 0 set an image, so any other value keeps
                // the image left from a recycled row.
                if (mAlarmRing.isEnabled() == 1) {
                    holder.mBtnSelect.setImageResource(com.teldalia.kt.R.drawable.kaiguan_kai);
                } else if (mAlarmRing.isEnabled() == 0) {
                    holder.mBtnSelect.setImageResource(com.teldalia.kt.R.drawable.kaiguan_guan);
                }

                holder.mBtnSelect.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The click reads the entry's current state rather than the state at bind
                        // time, then writes the opposite into the enabled field; setData with the
                        // same list then rebinds all rows.
                        if (mAlarmRing.isEnabled() == 0) {
                            holder.mBtnSelect.setImageResource(com.teldalia.kt.R.drawable.kaiguan_kai);
                            mAlarmRing.enabled = true;
                        } else if (mAlarmRing.isEnabled() == 1) {
                            holder.mBtnSelect.setImageResource(com.teldalia.kt.R.drawable.kaiguan_guan);
                            mAlarmRing.enabled = false;
                        }
                        setData(mAlarms);
                    }
                });

                // Time is stored as at least four characters, hours then minutes; "0730" is shown
                // as "07:30", and a shorter string makes substring throw.
                String time = mAlarmRing.time.substring(0, 2) + ":" + mAlarmRing.time.substring(2, 4);
                holder.TvItemStart.setText(time);
                holder.TvItemStart.setEnabled(true);
                holder.TvItemStart.setBackgroundResource(R.drawable.round_gray_disable_bg);
                holder.TvItemStart.setTextColor(mContext.getResources().getColor(com.teldalia.kt.R.color.color_blackgray_text));
                holder.mWeekRl.setEnabled(true);
                holder.mWeekSelTv.setTextColor(mContext.getResources().getColor(com.teldalia.kt.R.color.color_blackgray_text));

                holder.TvItemStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTime(v, position, true);
                    }
                });

                // These fields hold the texts of whichever row was bound last, not of any
                // particular alarm.
                mTvItemStart = holder.TvItemStart.getText().toString().trim();
                mTvItemEnd = holder.TvItemEnd.getText().toString().trim();

                holder.mWeekRl.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        settingAlarmRingPresenter.showWeekDialog(mAlarmRing);
                    }
                });
                Log.e("mMaplist", "position" + position + "------");
                String remainTime = "";

                // Each '1' at index i in the week string adds weekday name i; names are joined
                // with "、", so "1010000" gives name 0、name 2.
                if (!TextUtils.isEmpty(mAlarmRing.week)) {
                    char[] week = mAlarmRing.week.toCharArray();
                    if (week != null || week.length > 0) {
                        int index = 0;
                        for (int i = 0; i < week.length; i++) {
                            if (week[i] == '1') {
                                index++;
                                if (!TextUtils.isEmpty(remainTime)) {
                                    remainTime += "、" + settingAlarmRingPresenter.getWeekNames()[i];
                                } else {
                                    remainTime += settingAlarmRingPresenter.getWeekNames()[i];
                                }

                            }
                        }
                        // index counts the '1' characters; when all seven are set, the joined
                        // names are replaced by a single string resource.
                        if (index == 7) {
                            remainTime = getString(com.teldalia.kt.R.string.new_localert_tv_hint20);
                        }
                        holder.mWeekSelTv.setText(remainTime);
                    } else {
                        holder.mWeekSelTv.setText(remainTime);
                    }
                } else {
                    // An empty or null week string leaves the weekday text empty, which also
                    // clears text left from a recycled row.
                    holder.mWeekSelTv.setText(remainTime);
                }
            }
            return convertView;
        }
    }
}
