package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.GetMoreData;
import com.teldalia.kt.loc.inf.IGetMoreView;
import com.teldalia.kt.loc.presenter.GetMorePresenter;
import com.teldalia.kt.res.activity.WebActivity;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GetMoreActivity3 extends CustomTitleBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IGetMoreView {

    private ListView getmore3_list;
    private GetMore3Adapter mGetMoreAdapter;
    private List<GetMoreData> itemList;
    private GetMorePresenter getMorePresenter;
    private SharedPreferences preferences;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_more3);
        getMorePresenter = new GetMorePresenter(getApplicationContext(), this);
        preferences = getSharedPreferences("upgrade_watch_info", Context.MODE_PRIVATE);
        itemList = getMorePresenter.buildItems();
        findView();
    }

    private void findView() {

        centerView.setText(R.string.function_more);
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);

        getmore3_list = (ListView) findViewById(R.id.getmore3_list);
        getmore3_list.setOnItemClickListener(this);
        mGetMoreAdapter = new GetMore3Adapter(this, itemList);
        getmore3_list.setAdapter(mGetMoreAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        itemList = getMorePresenter.buildItems();
        mGetMoreAdapter.updateInfo(itemList);
    }

    class GetMore3Adapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflater;
        private List<GetMoreData> itemList2 = new ArrayList<GetMoreData>();

        public GetMore3Adapter(Context context, List<GetMoreData> list) {
            mContext = context;
            itemList2 = list;
        }

        public void updateInfo(List<GetMoreData> list) {
            this.itemList2 = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return itemList2.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.layout_getmore3, null);
                holder.getmore3_item_name = (TextView) convertView.findViewById(R.id.getmore3_item_name);
                holder.getmore3_item_icon = (ImageView) convertView.findViewById(R.id.getmore3_item_icon);
                holder.getmore3_item_arrow = (ImageView) convertView.findViewById(R.id.getmore3_item_arrow);
                holder.getmore3_item_unread = (ImageView) convertView.findViewById(R.id.getmore3_item_unread);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.getmore3_item_name.setText(itemList2.get(position).nameId);
            holder.getmore3_item_icon.setImageResource(itemList2.get(position).iconId);
            holder.getmore3_item_arrow.setImageResource(itemList2.get(position).arrowId);
            holder.getmore3_item_unread.setVisibility(View.GONE);
            if (FunUtils.isTrackerSupportMagicLamp(getMorePresenter.getWearer().imei)) {
                if (itemList2.get(position).nameId == com.teldalia.kt.R.string.getmore_shendeng) {
                    //心愿更新的时间大于读取的时间时显示小红点
                    if (Utils.getLongSharedPreferences(GetMoreActivity3.this, "key_wishes_updatetime" + getMorePresenter.getWearer().imei, 0L, 0) > Utils.getLongSharedPreferences(GetMoreActivity3.this, "key_wishes_readtime" + getMorePresenter.getWearer().imei, 0L, 0)) {
                        holder.getmore3_item_unread.setBackgroundResource(R.drawable.round_red);
                        holder.getmore3_item_unread.setVisibility(View.VISIBLE);
                    } else {
                        holder.getmore3_item_unread.setVisibility(View.GONE);
                    }
                } else {
                    holder.getmore3_item_unread.setVisibility(View.GONE);
                }
            }
            if (FunUtils.isTrackerSupportUpgradeWatch(getMorePresenter.getWearer().imei)) {
                if (itemList2.get(position).nameId == com.teldalia.kt.R.string.watch_upgrade || itemList2.get(position).nameId == com.teldalia.kt.R.string.phone_upgrade) {
                    if (!(preferences.getAll().isEmpty())) {
                        if (preferences.getBoolean("needUpgrade", false)) {
                            holder.getmore3_item_unread.setVisibility(View.VISIBLE);
                        } else {
                            holder.getmore3_item_unread.setVisibility(View.GONE);
                        }
                    }
                } else if (itemList2.get(position).nameId != com.teldalia.kt.R.string.getmore_shendeng) {
                    holder.getmore3_item_unread.setVisibility(View.GONE);
                }
            }

            return convertView;
        }
    }

    static class ViewHolder {
        ImageView getmore3_item_icon;
        TextView getmore3_item_name;
        ImageView getmore3_item_arrow;
        ImageView getmore3_item_unread;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        String alretTilte = ((TextView) arg1.findViewById(R.id.getmore3_item_name)).getText().toString().trim();
        if (alretTilte.equals(getString(com.teldalia.kt.R.string.getmore_explain))) { // 产品说明
            mIntent = new Intent(GetMoreActivity3.this, WebActivity.class);
            mIntent.putExtra("title", getString(com.teldalia.kt.R.string.getmore_explain));
            mIntent.putExtra("url", getMorePresenter.getInstructionsUrl());
            startActivity(mIntent);
        } else if (alretTilte.equals(getString(com.teldalia.kt.R.string.getmore_shendeng))) {//心愿精灵
            mIntent = new Intent(GetMoreActivity3.this, SettingMagicLampActivity.class);
            startActivityForResult(mIntent, 100);
        } else if (alretTilte.equals(getString(R.string.setting_dailypush))) {//每日推送
            startActivity(new Intent(GetMoreActivity3.this, MusicPushActivity.class));
        } else if (alretTilte.equals(getString(com.teldalia.kt.R.string.communicate_setting))) {//通讯设置
            mIntent = new Intent(GetMoreActivity3.this, CommunicateSettingActivity.class);
            startActivity(mIntent);
        } else if (alretTilte.equals(getString(com.teldalia.kt.R.string.position_setting))) {//定位设置
            mIntent = new Intent(GetMoreActivity3.this, PositionSettingActivity.class);
            startActivity(mIntent);
        } else if (alretTilte.equals(getString(com.teldalia.kt.R.string.remind_setting))) {//设备提醒设置
            mIntent = new Intent(GetMoreActivity3.this, RemindSettingActivity.class);
            startActivity(mIntent);
        } else if (alretTilte.equals(getString(com.teldalia.kt.R.string.function_setting))) {//功能设置
            mIntent = new Intent(GetMoreActivity3.this, FunctionSettingActivity.class);
            startActivity(mIntent);
        } else if (alretTilte.equals(getString(com.teldalia.kt.R.string.watch_upgrade)) || alretTilte.equals(getString(com.teldalia.kt.R.string.phone_upgrade))) {//手表升级
            mIntent = new Intent(GetMoreActivity3.this, WatchUpgradeActivity.class);
            startActivityForResult(mIntent, 103);
        }else if(alretTilte.equals(getString(R.string.shortcut_setting))){
            mIntent = new Intent(GetMoreActivity3.this, FastTemplateActivity.class);
            startActivity(mIntent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getMorePresenter.release();
        getMorePresenter = null;
    }

    private void toBack() {
        GetMoreActivity3.this.finish();
    }

    @Override
    public void notifyAdapterUpdate() {

    }

    @Override
    public void notifyShowQueryDialog() {

    }

}
