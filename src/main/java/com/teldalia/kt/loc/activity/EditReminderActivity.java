/*
 * Runs the screen for adding or editing a reminder: a title field, a repeat-week row, and a list
 * of reminder times whose footer row adds a new time. EditReminderPresenter owns the data. This
 * activity passes clicks and the typed title to it, and it calls back through the
 * IEditReminderView methods to fill the title, the week text and the time list, and to show
 * toasts, progress dialogs and pickers. The presenter must read the intent before the views are
 * bound, because findView asks it for the screen type.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IEditReminderView;
import com.teldalia.kt.loc.presenter.EditReminderPresenter;
import com.teldalia.kt.loc.widget.HobbyTimePickerDialog;
import com.teldalia.kt.res.ConfirmDialog;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.res.TimePickerDialog;
import com.teldalia.kt.res.datepicker.TimePicker;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditReminderActivity extends CustomTitleBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IEditReminderView {

    private EditReminderPresenter editReminderPresenter;

    private EditText reminber_title;//闹钟标题
    private Button hobby_save, hobby_del;//删除，保存按钮
    /**
     * //闹钟时间
     */
    private RemindAdapter remindAdapter;
    private TextView add_hobby_time;//新增提醒时间
    private RelativeLayout new_add_hobby_time_iv;//新增加提醒时间
    private ListView hobby_time_list;
    private RelativeLayout new_hobby_time_week_rl;//重复周期
    private TextView new_hobby_time_week_time;//重复周期文字
    private View mFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_reminder);

        // The presenter gets the application context and this activity as its view, and loadIntent
        // runs before findView because findView branches on getType(); initView is called only
        // once the views below are bound.
        editReminderPresenter = new EditReminderPresenter(getApplicationContext(), this);
        editReminderPresenter.loadIntent(getIntent());

        findView();
        editReminderPresenter.initView();
    }

    private void findView() {
        //标头
        setTitle(R.string.function_hobby_title_edit);
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        reminber_title = ((EditText) findViewById(R.id.reminber_title));
        hobby_save = ((Button) findViewById(R.id.hobby_save));
        hobby_del = ((Button) findViewById(R.id.hobby_del));
        // getType() must be non-null here, since equals is called on it: "addNew" hides the delete
        // button, "edit" shows it, and any other value keeps the layout's default visibility.
        if (editReminderPresenter.getType().equals("addNew")) {
            hobby_del.setVisibility(View.GONE);
        } else if (editReminderPresenter.getType().equals("edit")) {
            hobby_del.setVisibility(View.VISIBLE);
        }

        hobby_del.setOnClickListener(this);
        hobby_save.setOnClickListener(this);


        new_hobby_time_week_rl = ((RelativeLayout) findViewById(R.id.new_hobby_time_week_rl));
        new_hobby_time_week_rl.setOnClickListener(this);
        new_hobby_time_week_time = ((TextView) findViewById(R.id.new_hobby_time_week_time));
        //闹钟时间
        hobby_time_list = ((ListView) findViewById(R.id.hobby_time_list));
        // The footer is inflated with no parent and reuses the list-footer layout, showing only
        // its add-time area and hiding its text; it is added before setAdapter, which older
        // Android versions require for header and footer views.
        mFooter = LayoutInflater.from(this).inflate(R.layout.layout_list_footer, null);
        new_add_hobby_time_iv = (RelativeLayout) mFooter.findViewById(R.id.add_hobby_time_iv);
        add_hobby_time = (TextView) mFooter.findViewById(R.id.showMore);
        new_add_hobby_time_iv.setVisibility(View.VISIBLE);
        add_hobby_time.setVisibility(View.GONE);
        // 为Adapter添加脚布局
        hobby_time_list.addFooterView(mFooter);

        remindAdapter = new RemindAdapter();
        hobby_time_list.setAdapter(remindAdapter);

        hobby_time_list.setOnItemClickListener(this);

    }

    /**
     * 屏蔽键盘返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity straight away, without handing the key to super, so no check
        // for unsaved changes happens on this path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {

            finish();

        } else if (id == R.id.hobby_save) {
            editReminderPresenter.saveHobby(reminber_title.getText().toString().trim());
        } else if (id == R.id.hobby_del) {
            // Delete goes through the same saveHobby call as save, with the presenter's modified
            // flag set to true first, so the presenter decides from that flag what the save does.
            editReminderPresenter.setModified(true);
            editReminderPresenter.saveHobby(reminber_title.getText().toString().trim());
        } else if (id == R.id.new_hobby_time_week_rl) {
            editReminderPresenter.showWeekDialog();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The progress dialog is dismissed here so it does not outlive the window, and the
        // presenter is released and then dropped from this field.
        dismissProgressDlg();
        editReminderPresenter.onDestroy();
        editReminderPresenter = null;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a tap on the footer row adds a time.
        if (view == mFooter) {
            editReminderPresenter.addTime();
        }
    }

    static class ViewHolder {
        TextView add_new_hobby_time_tv;
        RelativeLayout deletePic;
    }

    /**
     * Holds the reminder time strings shown in the list; the list it holds is whatever the
     * presenter last passed through addNewHobbyTime.
     */
    class RemindAdapter extends BaseAdapter {

        private List<String> mList = new ArrayList<>();

        private LayoutInflater inflater;

        public void addNewHobbyTime(List<String> newlist) {
            // Keeps the given list itself rather than a copy, so later changes to that list appear
            // at the next notifyDataSetChanged.
            this.mList = newlist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                inflater = LayoutInflater.from(EditReminderActivity.this);
                convertView = inflater.inflate(R.layout.layout_add_hobby_time, null);
                holder.add_new_hobby_time_tv = (TextView) convertView.findViewById(R.id.add_new_hobby_time_tv);
                holder.deletePic = (RelativeLayout) convertView.findViewById(com.teldalia.kt.R.id.deletePic);
                convertView.setTag(holder);
            } else {
                holder = ((ViewHolder) convertView.getTag());
            }

            holder.add_new_hobby_time_tv.setText(mList.get(position));

            // The delete listener is set again on every bind because rows are recycled, so the
            // captured position always matches the row now shown; the time is removed only after
            // the confirm dialog's OK, and cancel does nothing.
            holder.deletePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(EditReminderActivity.this);
                    confirmDialog.createDialog(getString(R.string.ok_delete), getString(com.teldalia.kt.R.string.dialog_title), new ConfirmDialog.OnBttonClick() {
                        @Override
                        public void clickOK() {
                            editReminderPresenter.removeTime(position);

                        }

                        @Override
                        public void clickcan() {

                        }
                    }).show();
                }
            });
            return convertView;
        }
    }

    @Override
    public void updateHobbyWeekTime(String time) {
        new_hobby_time_week_time.setText(time);
    }

    @Override
    public void updateRemindTitle(String title) {
        reminber_title.setText(title);
    }

    @Override
    public void addNewHobbyTime(List<String> timeList) {
        remindAdapter.addNewHobbyTime(timeList);
    }

    @Override
    public void notifyToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyFinish(int result) {
        setResult(result);
        finish();
    }

    @Override
    public void notifyShowDialog(String msg) {
        showProgressDlg(msg);
    }

    @Override
    public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    /**
     * weeklist maps each day name to 1 when selected and 0 otherwise, and mWeeks gives the display
     * order; mWeeks must have at least weeklist.size() entries that are all keys of weeklist, or
     * the unboxing below fails.
     */
    @Override
    public void notifyMyDialog(final Map<String, Integer> weeklist, final String[] mWeeks) {
        final MyDialog mLocAlertDialog = new MyDialog(EditReminderActivity.this).createWeekDialog(getString(com.teldalia.kt.R.string.dialog_title), weeklist);
        mLocAlertDialog.setMyDialogListener(new MyDialog.OnMyDialogListener() {
            @Override
            public void doOk() {
                if (mLocAlertDialog != null && mLocAlertDialog.isShowing()) {
                    mLocAlertDialog.dismiss();
                }
                // Joins the selected day names in mWeeks order with the "、" separator; for
                // example, days 1 and 3 selected out of 7 give "name1、name3".
                String mweek = "";
                for (int i = 0; i < weeklist.size(); i++) {
                    if (weeklist.get(mWeeks[i]) == 1) {
                        if (mweek != "") {
                            mweek = mweek + "、" + mWeeks[i];
                        } else {
                            mweek = mweek + mWeeks[i];
                        }
                    }
                }
                // 全部选择,同周一到周日
                boolean isSameWeek = false;
                // isSameWeek ends up true when at least one day is unselected; only when all seven
                // days, or every entry, are 1 does the row show the fixed every-day string instead
                // of the joined names.
                for (int i = 0; i < weeklist.size(); i++) {
                    if (weeklist.get(mWeeks[i]) == 0) {
                        isSameWeek = true;
                    }
                }

                if (!isSameWeek) {
                    updateHobbyWeekTime(getResources().getString(com.teldalia.kt.R.string.new_localert_tv_hint20));

                } else {
                    updateHobbyWeekTime(mweek);
                }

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
    public void notifyHobbyTimePickerDialog(final List<String> timeList, int hourOfDay, int minute) {
        HobbyTimePickerDialog mTimePickerDialog = new HobbyTimePickerDialog(this, 3, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // A time already in the list is rejected with a toast; otherwise it is appended,
                // and the pass through a LinkedHashSet then drops any duplicates already there,
                // keeping first-seen order, before the same list object is handed to the adapter.
                String time = Utils.getFormartTime(hourOfDay, minute);
                if (!timeList.contains(time)) {
                    timeList.add(Utils.getFormartTime(hourOfDay, minute));
                    Set<String> set = new LinkedHashSet<String>();// 创建LinkedHashSet集合
                    set.addAll(timeList);// 将List集合中的全部元素添加至set集合
                    timeList.clear();
                    timeList.addAll(set);
                    addNewHobbyTime(timeList);

                } else {
                    notifyToast("相同时间段不能重复添加！");
                }
            }
        }, hourOfDay, minute, true);

        mTimePickerDialog.show();
    }

}
