/*
 * Shows and edits a list of quiet-time periods, each with an on/off switch, start and end times
 * and an optional set of weekdays. SettingQuietTimePresenter loads the data and drives the screen
 * through the ISettingQuietTimeView callbacks, handing lists to QitetTimeAdapter through setData
 * and switching its edit mode through setDelete. Row widgets call back into the presenter for time
 * pickers, week dialogs and saving, passing the adapter's live mQuiettime list, so that list is
 * the working copy both sides read and change. A list footer adds new entries, and taps on the
 * title bar's right text are sent to the presenter as edit clicks.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.QuietTime;
import com.teldalia.kt.loc.inf.ISettingQuietTimeView;
import com.teldalia.kt.loc.presenter.SettingQuietTimePresenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能设置->静音时间
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingQuietTimeActivity extends CustomTitleBarActivity implements OnClickListener, ISettingQuietTimeView {
    private ListView mQuietTimeList;
    private TextView mQuietTimeHint;
    private QitetTimeAdapter mQitetTimeAdapter;

    private SettingQuietTimePresenter settingQuietTimePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_quiet_time);

        // Created first because refresh and queryQuietTimes below need it, and rendering each row
        // asks it for the IMEI.
        this.settingQuietTimePresenter = new SettingQuietTimePresenter(getApplicationContext(), this);

        findView();
        // Both calls come after findView, so any callbacks they make find the hint, the adapter
        // and the title views already in place.
        settingQuietTimePresenter.refresh();
        settingQuietTimePresenter.queryQuietTimes();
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
        settingQuietTimePresenter.onDestroy();
        settingQuietTimePresenter = null;
        AppUtils.activityS.remove(this);
    }

    private void findView() {
        setTitle(getString(com.teldalia.kt.R.string.set_quiettime_title));

        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        // The right title text starts visible with the edit label. The presenter can change it
        // later through updateRightViewText and notifyRightViewTextVisible, and its visibility is
        // passed along when a new entry is added.
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.btn_edit));
        rightViewText.setOnClickListener(this);

        mQuietTimeList = (ListView) findViewById(R.id.set_quiettime_list);
        mQitetTimeAdapter = new QitetTimeAdapter(this);

        // The footer is inflated without a parent, and a click anywhere on it, hint included, adds
        // a quiet time through addQuietTimeOnClickListener.
        View view = LayoutInflater.from(this).inflate(R.layout.quiettime_list_footer, null);
        mQuietTimeHint = (TextView) view.findViewById(R.id.set_quiettime_hint);
        view.setOnClickListener(new addQuietTimeOnClickListener());

        // the footer view has to be added before setAdapter
        mQuietTimeList.addFooterView(view);
        mQuietTimeList.setAdapter(mQitetTimeAdapter);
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
    public void updateTitle(String title) {
        setTitle(title);
    }

    @Override
    public void updateRightViewText(String msg) {
        rightViewText.setText(msg);
    }

    @Override
    public void notifyRightViewTextVisible(int visibility) {
        rightViewText.setVisibility(visibility);
    }

    @Override
    public void notifyAdapterDataChanged(List<QuietTime> modpl) {
        // setData stores the given list reference rather than a copy, so later row edits change
        // the same list object the presenter passed in.
        mQitetTimeAdapter.setData(modpl);
    }


    @Override
    public void notifyAdapterDelete(boolean is) {
        if (mQitetTimeAdapter != null) {
            mQitetTimeAdapter.setDelete(is);
        }
    }

    @Override
    public void updateQuietTimeHint(String msg) {
        mQuietTimeHint.setText(msg);
    }

    @Override
    public void notifyShowTimePickerDialog(final View view, int hour, int minute, final int pos, final boolean isStart) {

        // Opens a 24-hour picker at the given hour and minute. On confirmation it first writes the
        // formatted time into the tapped TextView, then forwards the change.
        new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {

                ((TextView) view).setText(Utils.getFormartTime(hour, minute));

                // The presenter is told only when pos still indexes the adapter's list. For
                // example, with three entries pos 2 is forwarded, but pos 3 only changes the
                // label.
                if (null != mQitetTimeAdapter && mQitetTimeAdapter.mQuiettime != null && mQitetTimeAdapter.mQuiettime.size() >= 1) {
                    if (mQitetTimeAdapter.mQuiettime.size() > pos) {
                        settingQuietTimePresenter.updateTime(mQitetTimeAdapter.mQuiettime, Utils.getFormartTime(hour, minute), pos, isStart);
                    }
                }
            }
        }, hour, minute, true).show();
    }

    @Override
    public void notifyQuietTimeHintVisible(int visibility) {
        mQuietTimeHint.setVisibility(visibility);
    }

    @Override
    public void notifyAdapterFresh() {
        if (null != mQitetTimeAdapter) {
            mQitetTimeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyShowLocAlertDialog(Map<String, Integer> map, final QuietTime quitetime) {
        final MyDialog mLocAlertDialog = new MyDialog(SettingQuietTimeActivity.this).createWeekDialog(getString(com.teldalia.kt.R.string.dialog_title), map);

        mLocAlertDialog.setMyDialogListener(new MyDialog.OnMyDialogListener() {
            @Override
            public void doOk() {
                // The dialog is dismissed before saveWeek, and its map is then read from the same
                // dialog instance.
                if (mLocAlertDialog != null && mLocAlertDialog.isShowing()) {
                    mLocAlertDialog.dismiss();
                }
                settingQuietTimePresenter.saveWeek(mLocAlertDialog.getMap(), quitetime);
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

    /************************* 点击事件 **************************/

    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            // When the edit text is tapped, the presenter receives the adapter's current list
            // itself, not a copy.
            settingQuietTimePresenter.onEditClick(mQitetTimeAdapter.mQuiettime);
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
    }

    private void toBack() {
        this.finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is handed to the presenter, whose return value decides whether the
                // key counts as consumed; this handler does not finish the activity by itself.
                flag = settingQuietTimePresenter.onBackPressed();
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }


    /**
     * Caches one row's child views in the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView TvItemStart;
        TextView TvItemEnd;
        ImageView BtnDelete;
        ImageView BtnSelect;
        TextView mWeekSelTv;
        View mWeekRl;
    }

    /**
     * 静音时间adapter
     */
    @SuppressLint("UseSparseArrays")
    class QitetTimeAdapter extends BaseAdapter {
        @SuppressLint("UseSparseArrays")
        public List<QuietTime> mQuiettime = new ArrayList<QuietTime>();//数据源
        /**
         * Edit-mode flag set through setDelete. When it is true, rows show the delete button and
         * enable time and week editing.
         */
        private boolean mISEDIT;
        private Context mContext;
        private LayoutInflater inflater;
        /**
         * Hold the start and end text of whichever row getView drew most recently; each call
         * overwrites them.
         */
        public String mTvItemStart;
        public String mTvItemEnd;

        public QitetTimeAdapter(Context c) {
            this.mContext = c;
        }

        public void setData(List<QuietTime> modpl) {
            this.mQuiettime = modpl;
            notifyDataSetChanged();
        }

        public void setDelete(boolean is) {
            this.mISEDIT = is;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mQuiettime.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A row is inflated only when ListView offers no recycled view. Otherwise the holder
            // stored in its tag is reused, so every setting below must be reapplied for each
            // position.
            if (convertView == null) {
                holder = new ViewHolder();
                inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.quiettime_item, null);
                holder.TvItemStart = (TextView) convertView.findViewById(R.id.quiettime_item_start);
                holder.TvItemEnd = (TextView) convertView.findViewById(R.id.quiettime_item_end);
                holder.BtnDelete = (ImageView) convertView.findViewById(R.id.quiettime_item_delet);
                holder.BtnSelect = (ImageView) convertView.findViewById(R.id.quiettime_item_select);
                holder.mWeekRl = convertView.findViewById(R.id.quiettime_week_rl);
                holder.mWeekSelTv = (TextView) convertView.findViewById(R.id.quiettime_week_sel_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The weekday row appears only when the tracker for the presenter's IMEI supports week
            // repeat.
            if (FunUtils.isTrackerSupportWeekRepeat(settingQuietTimePresenter.getImei())) {
                holder.mWeekRl.setVisibility(View.VISIBLE);
            } else {
                holder.mWeekRl.setVisibility(View.GONE);
            }

            // An enabled value of 1 shows the on image and 0 the off image; any other value leaves
            // whatever image the recycled row had.
            if (mQuiettime.get(position).isEnabled() == 1) {
                holder.BtnSelect.setImageResource(com.teldalia.kt.R.drawable.kaiguan_kai);
            } else if (mQuiettime.get(position).isEnabled() == 0) {
                holder.BtnSelect.setImageResource(com.teldalia.kt.R.drawable.kaiguan_guan);
            }
            holder.BtnSelect.setEnabled(true);

            holder.BtnSelect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling replaces the entry at position with a new QuietTime built from
                    // position, the flipped flag and the same start and end, and copies over the
                    // old week string. It then redraws and saves the whole list, so an off entry
                    // at index 1 becomes an on entry at index 1.
                    if (mQuiettime.get(position).isEnabled() == 0) {
                        holder.BtnSelect.setImageResource(com.teldalia.kt.R.drawable.kaiguan_kai);
                        String mStart = mQuiettime.get(position).getMuteBg();
                        String mEnd = mQuiettime.get(position).getMuteEd();
                        QuietTime oldQt = mQuiettime.remove(position);
                        QuietTime newQt = new QuietTime(position, 1, mStart, mEnd);
                        newQt.week = oldQt.week;
                        mQuiettime.add(position, newQt);
                    } else if (mQuiettime.get(position).isEnabled() == 1) {
                        holder.BtnSelect.setImageResource(com.teldalia.kt.R.drawable.kaiguan_guan);
                        String mStart = mQuiettime.get(position).getMuteBg();
                        String mEnd = mQuiettime.get(position).getMuteEd();
                        QuietTime oldQt = mQuiettime.remove(position);
                        QuietTime newQt = new QuietTime(position, 0, mStart, mEnd);
                        newQt.week = oldQt.week;
                        mQuiettime.add(position, newQt);
                    }
                    setData(mQuiettime);
                    settingQuietTimePresenter.saveQuietTimes(mQitetTimeAdapter.mQuiettime);
                }
            });

            // The first four characters of each stored time are split two and two around a colon,
            // so "2230" shows as "22:30"; a string shorter than four characters would throw here.
            String mStart = mQuiettime.get(position).getMuteBg().substring(0, 2) + ":" + mQuiettime.get(position).getMuteBg().substring(2, 4);
            String mEnd = mQuiettime.get(position).getMuteEd().substring(0, 2) + ":" + mQuiettime.get(position).getMuteEd().substring(2, 4);
            holder.TvItemStart.setText(mStart);
            holder.TvItemEnd.setText(mEnd);
            // Both labels start disabled, and the branch below re-enables them only in edit mode,
            // so taps reach the time-picker listeners only while editing.
            holder.TvItemStart.setEnabled(false);
            holder.TvItemEnd.setEnabled(false);
            if (mISEDIT) {
                holder.TvItemStart.setEnabled(true);
                holder.TvItemStart.setBackgroundResource(R.drawable.round_gray_disable_bg);
                holder.TvItemStart.setTextColor(mContext.getResources().getColor(com.teldalia.kt.R.color.color_blackgray_text));
                holder.TvItemEnd.setEnabled(true);
                holder.mWeekRl.setEnabled(true);
                holder.TvItemEnd.setBackgroundResource(R.drawable.round_gray_disable_bg);
                holder.TvItemEnd.setTextColor(mContext.getResources().getColor(com.teldalia.kt.R.color.color_blackgray_text));
                holder.mWeekSelTv.setTextColor(mContext.getResources().getColor(com.teldalia.kt.R.color.color_blackgray_text));
                holder.BtnDelete.setVisibility(View.VISIBLE);
                holder.BtnDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mQuiettime != null) {
                            // At least one entry must remain, so a delete on a one-entry list only
                            // shows a hint toast.
                            if (mQuiettime.size() < 2) {
                                String msg = "";
                                if (FunUtils.isTrackerSupportSilenceMode(settingQuietTimePresenter.getImei())) {// 单条静音模式时间不可删除
                                    msg = getString(R.string.set_silence_del_hint);
                                } else {// 静音时间的该条记录不可删除
                                    msg = getString(R.string.set_quiettime_del_hint);
                                }
                                Toast.makeText(SettingQuietTimeActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } else {
                                if (mQuiettime != null && position < mQuiettime.size()) {
                                    mQuiettime.remove(position);
                                }
                                /****刷新--*************/
                                List<QuietTime> tempList = new ArrayList<QuietTime>();
                                // The remaining entries are copied into a fresh list with their
                                // new position as the first constructor argument, which closes the
                                // gap. Deleting the middle of three leaves entries built with 0
                                // and 1, and their week strings carry over.
                                for (int i = 0; i < mQuiettime.size(); i++) {
                                    int mEnabled = mQuiettime.get(i).isEnabled();
                                    String mBg = mQuiettime.get(i).getMuteBg();
                                    String mEd = mQuiettime.get(i).getMuteEd();
                                    QuietTime QuietTime = new QuietTime(i, mEnabled, mBg, mEd);
                                    QuietTime.week = mQuiettime.get(i).week;
                                    tempList.add(QuietTime);
                                }
                                setData(tempList);
                                /***刷新---**********/
                            }
                        }
                    }
                });
            } else {
                holder.TvItemStart.setEnabled(false);
                holder.TvItemStart.setBackgroundResource(R.drawable.round_gray_bg);
                holder.TvItemStart.setTextColor(mContext.getResources().getColor(com.teldalia.kt.R.color.color_gray_text));
                holder.TvItemEnd.setEnabled(false);
                holder.TvItemEnd.setBackgroundResource(R.drawable.round_gray_bg);
                holder.TvItemEnd.setTextColor(mContext.getResources().getColor(com.teldalia.kt.R.color.color_gray_text));
                holder.mWeekSelTv.setTextColor(mContext.getResources().getColor(com.teldalia.kt.R.color.color_gray_text));
                holder.BtnDelete.setVisibility(View.GONE);
                holder.mWeekRl.setEnabled(false);
            }

            holder.TvItemStart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingQuietTimePresenter.showTimePicker(v, position, true);
                }
            });

            holder.TvItemEnd.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    settingQuietTimePresenter.showTimePicker(v, position, false);
                }
            });

            mTvItemStart = holder.TvItemStart.getText().toString().trim();
            mTvItemEnd = holder.TvItemEnd.getText().toString().trim();
            // Captured per row so that the week dialog edits the entry drawn at this position.
            final QuietTime qt = mQuiettime.get(position);
            holder.mWeekRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingQuietTimePresenter.showWeekDialog(qt);
                }
            });

            Log.e("mMaplist", "position" + position + "------");

            // Each '1' in the week string adds the day label at the same index from getWeekTexts,
            // joined with "、", so "0110000" lists the labels at indexes 1 and 2. Seven '1'
            // characters are replaced by a single string resource, and an empty or null week
            // leaves the text blank.
            String week = "";
            if (!TextUtils.isEmpty(qt.week)) {
                char[] cs = qt.week.toCharArray();
                if (null != cs || cs.length > 0) {
                    int count = 0;
                    for (int i = 0; i < cs.length; i++) {
                        if (cs[i] == '1') {
                            count += 1;
                            if (!TextUtils.isEmpty(week)) {
                                week += ("、" + settingQuietTimePresenter.getWeekTexts()[i]);
                            } else {
                                week += settingQuietTimePresenter.getWeekTexts()[i];
                            }
                        }
                    }

                    if (count == 7) {
                        week = getString(com.teldalia.kt.R.string.new_localert_tv_hint20);
                    }
                }
            }
            holder.mWeekSelTv.setText(week);
            return convertView;
        }
    }

    // add a quiet time entry; 添加一条静音时间
    class addQuietTimeOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Passes the presenter the adapter's live list together with the current visibility of
            // the right title text.
            settingQuietTimePresenter.addQuietTime(mQitetTimeAdapter.mQuiettime, rightViewText.getVisibility());
        }
    }
}
