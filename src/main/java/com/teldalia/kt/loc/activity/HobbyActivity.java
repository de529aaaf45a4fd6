/*
 * Lists the user's habit reminders and lets them add one, edit one, or switch each one on and off.
 * HobbyPresenter loads the list and calls back through the IHobbyView methods. notifyHobbyGet
 * installs a HobbyListAdapter, and notifyHobbyPush later swaps in a new list. Tapping a row opens
 * EditReminderActivity with an intent the presenter fills for that position, and the add button
 * opens the same screen in "addNew" mode. Each row's switch image sends a toggled enabled value to
 * the presenter through saveHobby. The presenter is created in onCreate and released in onDestroy.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.response.HabitResponseData;
import com.teldalia.kt.loc.inf.IHobbyView;
import com.teldalia.kt.loc.presenter.HobbyPresenter;

import java.util.ArrayList;
import java.util.List;

public class HobbyActivity extends CustomTitleBarActivity implements View.OnClickListener,IHobbyView {

    /**
     * Null until notifyHobbyGet delivers a non-null list; before then notifyHobbyPush does
     * nothing.
     */
    private HobbyListAdapter hobbyListAdapter;
    private HobbyPresenter hobbyPresenter;
    private ListView hobby_list;
    private View mFooter;
    private Button add_reminder;
    private Intent mIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hobby);
        // The presenter gets the application context, this class's name and this activity as its
        // view. loadData is called before findView assigns hobby_list and the click listeners.
        hobbyPresenter = new HobbyPresenter(getApplicationContext(),this.getClass().getName(),this);
        hobbyPresenter.loadData();
        findView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Row clicks and the adapter's getView call through hobbyPresenter, which is null after
        // this point.
        hobbyPresenter.release();
        hobbyPresenter = null;
    }

    private void findView() {
        setTitle(R.string.function_hobby_title_list);
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);


        hobby_list = (ListView) findViewById(R.id.hobby_list);
        hobby_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row position i is passed to the presenter, which fills the edit intent for that
                // entry. Request code 201 marks an edit, while 200 in onClick marks an add.
                mIntent = new Intent(HobbyActivity.this,EditReminderActivity.class);
                startActivityForResult(hobbyPresenter.fillEditIntent(mIntent,i),201);
            }
        });

        add_reminder = (Button) findViewById(R.id.add_reminder);
        add_reminder.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back arrow id comes from the com.teldalia.kt R class, not from this package's R.
        if(id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            finish();
        } else if(id == R.id.add_reminder){
            Intent intent = new Intent(this,EditReminderActivity.class);
            intent.putExtra("type","addNew");
            this.startActivityForResult(intent,200);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void notifyShowDialog(String dialog) {
        showProgressDlg(dialog);
    }

    @Override
    public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override
    public void notifyToast(String toast) {
        Toast.makeText(this,toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyHobbyPush(List<HabitResponseData> habitResponseDatas) {
        if(hobbyListAdapter != null) {
            // A null or empty push is replaced by a fresh empty list, so getCount and getView
            // never see null.
            if(habitResponseDatas == null || habitResponseDatas.size() == 0) hobbyListAdapter.updateHobby(new ArrayList<HabitResponseData>());
            else hobbyListAdapter.updateHobby(habitResponseDatas);

        }
    }

    @Override
    public void notifyHobbyGet(List<HabitResponseData> habitResponseDatas) {
        // A null result leaves the list without an adapter, which also keeps notifyHobbyPush from
        // acting.
        if(habitResponseDatas != null) {
            hobbyListAdapter = new HobbyListAdapter(habitResponseDatas);
            hobby_list.setAdapter(hobbyListAdapter);
        }
    }

    /**
     * Backs hobby_list with the presenter's list. The list is held by reference, not copied, and
     * updateHobby replaces it wholesale before asking the ListView to redraw.
     */
    class HobbyListAdapter extends BaseAdapter{
        private List<HabitResponseData> mList = new ArrayList<>();
        private LayoutInflater inflater;

        public HobbyListAdapter(List<HabitResponseData> list) {
            mList = list;
        }

        public void updateHobby(List<HabitResponseData> list){
            this.mList = list;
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
            // The position doubles as the item id.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when the ListView offers no recycled view. The ViewHolder
            // stored as the tag saves the four findViewById lookups when a view is reused.
            if(view == null) {
                holder = new ViewHolder();
                inflater = LayoutInflater.from(HobbyActivity.this);
                view = inflater.inflate(R.layout.layout_hobby_list_item,null);
                holder.hobby_remind_content = (TextView) view.findViewById(R.id.hobby_remind_content);
                holder.hobby_remind_switch = (ImageView) view.findViewById(R.id.hobby_remind_switch);
                holder.remind_week_show = (TextView) view.findViewById(R.id.remind_week_show);
                holder.remind_time_show = (TextView) view.findViewById(R.id.remind_time_show);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.hobby_remind_content.setText(mList.get(position).getHabit());

            // Remind times arrive as "HHmm-HHmm-..."; show them as "HH:mm HH:mm ..."
            String time = mList.get(position).getRemind_time();
            try {
                // For example, "0830-1200" splits into "0830" and "1200", each gets ":" inserted
                // after two characters, and the result is "08:30 12:00". A null time or a piece
                // shorter than two characters throws, and the catch leaves remind_time_show
                // unchanged.
                String[] timearr = time.split("-");
                String result = "";
                for(int i = 0 ; i<timearr.length ; i++){
                    StringBuffer str = new StringBuffer(timearr[i]);
                    str.insert(2,":");
                    if(result.equals("")) result += str.toString();
                    else result = result + " " + str.toString();
                }
                holder.remind_time_show.setText(result);
            }catch (Exception e){
                
            }

            String week = mList.get(position).getWeek_type();

            // A week_type of exactly "1111111" shows a fixed label. Any other pattern is turned
            // into text by the presenter's parseWeekDays.
            if(week.equals("1111111")){
                holder.remind_week_show.setText("每天");
            } else {
                String s = hobbyPresenter.parseWeekDays(week);
                holder.remind_week_show.setText(s);
            }

            // An enabled value of 1 gets dark text and the on switch image; every other value is
            // drawn as off.
            if (mList.get(position).getEnabled() == 1){
                holder.hobby_remind_content.setTextColor(getResources().getColor(com.teldalia.kt.R.color.color_blackgray_text));
                holder.hobby_remind_switch.setImageResource(com.teldalia.kt.R.drawable.kaiguan_kai);

            } else {
                holder.hobby_remind_content.setTextColor(getResources().getColor(com.teldalia.kt.R.color.color_gray_text));
                holder.hobby_remind_switch.setImageResource(com.teldalia.kt.R.drawable.kaiguan_guan);

            }

            // A new listener is set on each bind so that the captured position matches the row
            // currently shown.
            holder.hobby_remind_switch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    int enable;

                    // Flips 1 to 0 and 0 to 1, and sends any other value as 0. The row data is not
                    // changed here. The new value goes to the presenter with the row's habit text,
                    // remind time, week type and id, plus a fixed "1".
                    if (mList.get(position).getEnabled() == 1){
                        enable = 0;
                    } else if (mList.get(position).getEnabled() == 0){
                        enable = 1;
                    } else {
                        enable = 0;
                    }
                    HabitResponseData hrd = mList.get(position);
                    hobbyPresenter.saveHobby(position, enable, "1", hrd.getHabit(),hrd.getRemind_time(),hrd.getWeek_type(), mList.get(position).getId());
                }
            });

            return view;
        }
    }

    /**
     * Per-row cache of the item's four views, stored as the row's tag.
     */
    static class ViewHolder{
        TextView hobby_remind_content;
        ImageView hobby_remind_switch;
        TextView remind_week_show;
        TextView remind_time_show;
    }
}
