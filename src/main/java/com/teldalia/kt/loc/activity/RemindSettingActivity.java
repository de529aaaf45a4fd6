/*
 * Lists the reminder setting entries and opens whichever settings screen the presenter picks for a
 * tapped entry. onCreate builds RemindSettingPresenter with the application context, this class's
 * name and the view. findView runs before loadSettingItems, so the list view exists when the
 * presenter delivers entries through notifyCreateAdapter. A tap sends the row's visible title text
 * to the presenter, which answers with one of the notifyGo2 callbacks to start a screen.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.GetMoreData;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.inf.IRemindSettingView;
import com.teldalia.kt.loc.presenter.RemindSettingPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面
 */
public class RemindSettingActivity extends CustomTitleBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IRemindSettingView {

    private ListView remind_set_list;

    /**
     * Holds the intent of the last settings screen started; each navigation callback overwrites
     * it.
     */
    private Intent mIntent;

    private RemindSetAdapter remindSetAdapter;

    private RemindSettingPresenter remindSettingPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_setting);
        remindSettingPresenter = new RemindSettingPresenter(this.getApplicationContext(), this.getClass().getName(), this);
        findView();
        remindSettingPresenter.loadSettingItems();
    }


    private void findView() {
        centerView.setText(com.teldalia.kt.R.string.remind_setting);
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        remind_set_list = (ListView) findViewById(R.id.remind_set_list);
        remind_set_list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The entry is identified by the title text shown in the row, not its position, so the
        // presenter must compare against the same displayed string.
        String itemTitle = ((TextView) view.findViewById(R.id.getmore3_item_name)).getText().toString().trim();
        remindSettingPresenter.onItemClick(itemTitle);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
    }

    private void toBack() {
        finish();
    }

    /**
     * Rows come from itemList2, which is held by reference rather than copied, and is set from the
     * presenter's list.
     */
    class RemindSetAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflater;
        private List<GetMoreData> itemList2 = new ArrayList<GetMoreData>();
        private List<WearerPara> mWearerSets2 = new ArrayList<WearerPara>();

        public RemindSetAdapter(Context c, List<GetMoreData> list) {
            mContext = c;
            itemList2 = list;
        }

        public void setItemData(List<GetMoreData> list) {
            itemList2 = list;
            notifyDataSetChanged();
        }

        /**
         * Stores the wearer parameters and redraws the list.
         */
        public void setData(List<WearerPara> list) {
            mWearerSets2 = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return itemList2.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList2;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.layout_getmore3, null);
                holder.getmore3_item_name = (TextView) convertView.findViewById(R.id.getmore3_item_name);
                holder.getmore3_item_icon = (ImageView) convertView.findViewById(R.id.getmore3_item_icon);
                holder.getmore3_item_arrow = (ImageView) convertView.findViewById(R.id.getmore3_item_arrow);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The name, icon and arrow are set on every call, so a recycled row shows only its
            // current entry.
            holder.getmore3_item_name.setText(itemList2.get(position).nameId);

            holder.getmore3_item_icon.setImageResource(itemList2.get(position).iconId);
            holder.getmore3_item_arrow.setImageResource(itemList2.get(position).arrowId);

            return convertView;
        }

    }

    static class ViewHolder {
        TextView getmore3_item_name;
        ImageView getmore3_item_icon;
        ImageView getmore3_item_arrow;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any progress dialog is dismissed before the presenter is destroyed and dropped.
        dismissProgressDlg();
        remindSettingPresenter.destroy();
        remindSettingPresenter = null;
    }

    @Override
    public void notifyShowDialog(String message) {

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

    }

    @Override
    public void notifyGo2SettingAlarmRingActivity() {
        // Each navigation callback starts its screen without expecting a result.
        mIntent = new Intent(RemindSettingActivity.this, SettingAlarmRingActivity.class);
        startActivity(mIntent);
    }

    @Override
    public void notifyGo2SettingCrashActivity() {
        mIntent = new Intent(this, SettingCrashActivity.class);
        startActivity(mIntent);
    }

    @Override
    public void notifyGo2SettingFallOffSwitchActivity() {
        mIntent = new Intent(RemindSettingActivity.this, SettingFallOffSwitchActivity.class);
        startActivity(mIntent);
    }

    @Override
    public void notifyGo2PostRemindActivity() {
        mIntent = new Intent(RemindSettingActivity.this, PostRemindActivity.class);
        startActivity(mIntent);
    }

    @Override
    public void notifyCreateAdapter(List<GetMoreData> settingItemList) {
        // A new adapter is created and attached each time the presenter delivers the entry list.
        remindSetAdapter = new RemindSetAdapter(this, settingItemList);
        remind_set_list.setAdapter(remindSetAdapter);
    }

    @Override
    public void notifyAdapterDateChanged(List<WearerPara> mWearerSets) {
        // This relies on notifyCreateAdapter having already created the adapter.
        remindSetAdapter.setData(mWearerSets);
    }
}
