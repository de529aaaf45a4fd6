package com.teldalia.kt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.activity.ChangePassWordActivity;
import com.teldalia.kt.loc.activity.LoginActivity;
import com.teldalia.kt.loc.activity.MyMessageActivity;
import com.teldalia.kt.loc.activity.MyNoticeActivity;
import com.teldalia.kt.loc.activity.OfflineMapActivity;
import com.teldalia.kt.loc.activity.SettingMapTypeActivity;
import com.teldalia.kt.loc.activity.SettingReminderModeActivity;
import com.teldalia.kt.loc.data.GetMoreData;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.res.ConfirmDialog;
import com.teldalia.kt.res.activity.WebActivity;
import com.teldalia.kt.res.utils.DataCleanManager;
import com.teldalia.kt.utils.NotifiMessage;
import com.teldalia.kt.utils.PreferenceUtil;
import com.teldalia.kt.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings screen ("mine" tab). Each row is built from a GetMoreData whose first argument is a
 * group number. Clicks are dispatched by the row's displayed text, so every label in the list must
 * be unique.
 */
public class MyActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String DOWNLOAD_MAP = "download_map";
    private Intent intent;
    private ListView listView;
    private MoreAdapter adapter;
    private List<GetMoreData> menuItems = new ArrayList<GetMoreData>();

    private OfflineMapManager offlineMapManager = null;
    private String accountName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting);
        // The menu must be filled before initListView, because the adapter keeps a reference to
        // this same list.
        loadMenuItems();
        initListView();
        initTitleBar();
    }

    private void initTitleBar() {
        ImageView leftImageView = (ImageView) findViewById(R.id.ivTitleBtnLeftButton);
        leftImageView.setOnClickListener(this);
        leftImageView.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.ivTitleName);
        title.setText(R.string.mine_tab);
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.my_list);
        listView.setOnItemClickListener(this);
        adapter = new MoreAdapter(this, menuItems);
        listView.setAdapter(adapter);
    }

    /**
     * Rebuilds the menu in place: it clears and refills the same list object the adapter holds, so
     * notifyDataSetChanged is enough to refresh it. Which rows appear depends on the connection
     * state, external login, the foreign-version flag and the ODM flag. The order of the adds sets
     * the group layout: 0 is personal info, 1 is account and device, 2 is info, 3 is logout. The
     * adapter shows a group header and hides a divider wherever the group number changes between
     * neighbouring rows.
     */
    private void loadMenuItems() {
        accountName = Utils.getStringSharedPreferences(this, "key_nameex", SocketManager.loginMethod);
        menuItems.clear();
        // Personal info, when present, is always row 0. Both the adapter and onItemClick give
        // position 0 special handling for it.
        if (!LoveSdk.getLoveSdk().isSourceSet()) {
            //个人信息
            menuItems.add(new GetMoreData(0, R.string.per_information_tv, R.drawable.icon_white, R.drawable.jiantou));
        }

        if (SocketManager.isConnected.get() && !Utils.IS_FOREIGN_VERSION) {
            menuItems.add(new GetMoreData(1, R.string.my_notice, R.drawable.icon_white, R.drawable.jiantou));
        }

        if (SocketManager.isConnected.get() && !LoveSdk.getLoveSdk().isSourceSet()) {
            menuItems.add(new GetMoreData(1, R.string.pwd_modify_tv, R.drawable.icon_white, R.drawable.jiantou));
        }
        menuItems.add(new GetMoreData(1, R.string.setting_clear_cache, R.drawable.icon_white, R.drawable.jiantou));
        // Offline maps are offered only while connected and with at least one device in the list.
        // A null device list counts as empty.
        if (SocketManager.isConnected.get() && (LoveSdk.getLoveSdk().getWearers() != null
                && LoveSdk.getLoveSdk().getWearers().size() > 0)) {
            menuItems.add(new GetMoreData(1, R.string.offline_map, R.drawable.icon_white, R.drawable.jiantou));
        }
        if (SocketManager.isConnected.get() && !Utils.isODM) {
            menuItems.add(new GetMoreData(1, R.string.setting_reminder_title, R.drawable.icon_white, R.drawable.jiantou));
        }
        if (!Utils.IS_FOREIGN_VERSION && !Utils.isODM) {
            menuItems.add(new GetMoreData(2, R.string.notice_tv, R.drawable.icon_white, R.drawable.jiantou));
        }
        if (!Utils.IS_FOREIGN_VERSION && !Utils.isODM) {
            menuItems.add(new GetMoreData(2, R.string.online_service, R.drawable.icon_white, R.drawable.jiantou));
        }
        //关于
        menuItems.add(new GetMoreData(2, R.string.about_tv, R.drawable.icon_white, R.drawable.jiantou));
        if (!Utils.IS_FOREIGN_VERSION && SocketManager.isConnected.get()) {
        }
        if (SocketManager.isConnected.get()) {
            //退出登陆
            menuItems.add(new GetMoreData(3, R.string.logout_tv, R.drawable.icon_white, R.drawable.jiantou));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The connection state may have changed while another screen was on top, so the rows are
        // recomputed each time the screen resumes.
        loadMenuItems();
        adapter.notifyDataSetChanged();
        // This must be paired with onPageEnd in onPause under the same page name "MD".
        MobclickAgent.onPageStart("MD");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MD");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeftButton:
                finish();
                break;
        }
    }

    /**
     * 在线客服
     */
    private void showOnlineService() {
    }

    /**
     * Asks for confirmation, then tears the whole session down and ends the process.
     */
    private void showLogoutDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this).createDialog(
                this.getString(R.string.dialog_logout_msg),
                this.getString(R.string.exit),
                new ConfirmDialog.OnBttonClick() {

                    @Override
                    public void clickcan() {

                    }

                    @Override
                    public void clickOK() {
                        // The teardown runs 100 ms after the OK click rather than inside the
                        // dialog callback. The steps go in this order: mark the app as exited,
                        // reset the saved wearer index, close the socket, cancel notifications,
                        // flag the app as disconnected, clear the account, finish every tracked
                        // activity, and finally call System.exit. The process is killed only after
                        // the activities are finished and the state has been reset.
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                PreferenceUtil.setExitState(MyActivity.this, true);
                                Utils.setSharedPreferencesAll(MyActivity.this, 0, "key_wearer_index", 0);
                                LoveSdk.endSocket(getApplicationContext());

                                if (NotifiMessage.mNotificationManager != null) {
                                    NotifiMessage.mNotificationManager.cancelAll();
                                }
                                SocketManager.isConnected.set(false);
                                LoveSdk.getLoveSdk().setUuid("");
                                for (int i = 0; i < Utils.activityList.size(); i++) {
                                    Utils.activityList.get(i).finish();
                                }
                                // The list is cleared after the loop finishes. Clearing it inside
                                // the loop would shift the indices and skip activities.
                                Utils.activityList.clear();
                                finish();
                                System.exit(0);
                            }
                        }, 100);
                    }
                });
        dialog.show();
    }

    /**
     * Clears the local database, the "wifi_info" preferences, the internal cache and the files
     * under Utils.AMR_PATH. All of this runs on the calling (UI) thread.
     */
    public void showClearCacheDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this).createDialog(
                this.getString(R.string.clear_cache_hint),
                this.getString(R.string.dialog_title),
                new ConfirmDialog.OnBttonClick() {

                    @Override
                    public void clickcan() {

                    }

                    @Override
                    public void clickOK() {

                        LoveAroundDataBase.getInstance(getApplicationContext()).clearAll();
                        getSharedPreferences("wifi_info", Context.MODE_PRIVATE).edit().clear().commit();
                        DataCleanManager.cleanInternalCache(getApplicationContext());
                        DataCleanManager.cleanCustomCache(Utils.AMR_PATH);

                        // The success toast appears one second after the clearing calls return.
                        // The clearing itself is not delayed.
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                Toast.makeText(MyActivity.this, MyActivity.this.getString(R.string.operation_succ), Toast.LENGTH_SHORT).show();
                            }
                        }, 1000);
                    }
                });
        dialog.show();
    }

    /**
     * 提示框
     */
    public void showClearMapDialog() {

        new ConfirmDialog(this)
                .createDialog(this.getString(R.string.clear_map_hint),
                        this.getString(R.string.dialog_title),
                        new ConfirmDialog.OnBttonClick() {

                            @Override
                            public void clickcan() {

                            }

                            @Override
                            public void clickOK() {
                                // The stored value is expected to be a JSON array of objects, each
                                // with a "city" field. An example is [{"city":"A"},{"city":"B"}],
                                // which leads to two remove calls.
                                SharedPreferences downloadMap = getSharedPreferences("key_offline_maps_set", Context.MODE_PRIVATE);
                                String mapCities = downloadMap.getString(DOWNLOAD_MAP, null);

                                // If parsing or any removal throws, the exception is swallowed and
                                // the preferences are not cleared. Cities removed before the
                                // failure stay removed.
                                try {
                                    JSONArray array = new JSONArray(mapCities);
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        offlineMapManager.remove(jsonObject.getString("city"));
                                    }
                                    SharedPreferences.Editor editor = downloadMap.edit();
                                    editor.clear();
                                    editor.commit();
                                } catch (Exception e) {
                                }
                            }
                        }).show();
    }

    /**
     * Row 0 shows its label in the sub-title view, not the title view, so it is matched
     * separately. The title comparisons below must match exactly the labels that loadMenuItems
     * adds.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        TextView titleView = (TextView) view.findViewById(R.id.getmore2_item_name);
        String title = titleView.getText().toString().trim();
        TextView subTitleView = (TextView) view.findViewById(R.id.getmore2_item_name22);
        String subTitle = subTitleView.getText().toString().trim();
        // The sub-title is read for every row, but it is acted on only at position 0.
        if (i == 0 && subTitle != null && subTitle != "") {
            if (subTitle.equals(getString(R.string.per_information_tv))) {
                // If the socket is offline, the user is sent to the login screen instead of the
                // personal info screen.
                if (!SocketManager.isConnected.get()) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                intent = new Intent(this, MyMessageActivity.class);
                startActivity(intent);
            }
        }
        if (title.equals(getString(R.string.pwd_modify_tv))) {
            //修改密码
            intent = new Intent(this, ChangePassWordActivity.class);
            startActivity(intent);

        } else if (title.equals(getString(R.string.notice_tv))) {
            //我的公告-公告
            Intent webIntent = new Intent(this, WebActivity.class);
            webIntent.putExtra("title", getString(R.string.notice_tv));
            webIntent.putExtra("url", "http://news.example/messageList.html");
            startActivity(webIntent);
        } else if (title.equals(getString(R.string.about_tv))) {
            //关于
            intent = new Intent(this, AboutUsActivity.class);
            startActivity(intent);

        } else if (title.equals(this.getString(R.string.setting_clear_cache))) {
            //清除缓存
            showClearCacheDialog();

        } else if (title.equals(this.getString(R.string.offline_map))) {
            //离线地图
            intent = new Intent(this, OfflineMapActivity.class);
            startActivity(intent);

        } else if (title.equals(this.getString(R.string.online_service))) {
            //在线客服
            showOnlineService();

        } else if (title.equals(this.getString(R.string.logout_tv))) {
            //退出登陆
            showLogoutDialog();
        } else if (title.equals(this.getString(R.string.setting_reminder_title))) {
            //设置提醒模式
            intent = new Intent(this, SettingReminderModeActivity.class);
            startActivity(intent);
        } else if (title.equals(getString(R.string.mapchange_tv))) {
            //地图切换
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)
                    != ConnectionResult.SUCCESS) {
                Toast.makeText(this, getString(R.string.map_no_google_hint), Toast.LENGTH_LONG).show();
            } else {
                intent = new Intent(this, SettingMapTypeActivity.class);
                startActivity(intent);
            }
        } else if (title.equals(this.getString(R.string.my_notice))) {
            //我的消息
            intent = new Intent(this, MyNoticeActivity.class);
            startActivity(intent);
        }
    }

    /***
     * Listview适配器
     */
    class MoreAdapter extends BaseAdapter {

        private List<GetMoreData> tmpList = new ArrayList<GetMoreData>();
        private Context context;
        private LayoutInflater inflater;

        public MoreAdapter(Context context, List<GetMoreData> listData) {
            this.context = context;
            // This stores the caller's list by reference, not a copy, so changes made in
            // loadMenuItems are visible here.
            this.tmpList = listData;
        }

        @Override
        public int getCount() {
            return tmpList.size();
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
            ViewHolder holder;
            // Rows are recycled through the ViewHolder stored as the view's tag. Every visibility
            // set below must therefore be reset on each call, or a recycled row would keep the
            // state of the row it last showed.
            if (convertView == null) {
                holder = new ViewHolder();
                inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.getmore_item2, null);
                holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.getmore2_item_title);
                holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.getmore2_item_rl);
                holder.subContentLayout = (RelativeLayout) convertView.findViewById(R.id.getmore2_item_rl2);
                holder.nameView = (TextView) convertView.findViewById(R.id.getmore2_item_name);
                holder.subNameView = (TextView) convertView.findViewById(R.id.getmore2_item_name22);
                holder.iconView = (ImageView) convertView.findViewById(R.id.getmore2_item_icon);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.getmore2_item_arrow);
                holder.dividerLine = convertView.findViewById(R.id.getmore2_item_line);
                holder.unreadView = (ImageView) convertView.findViewById(R.id.getmore2_item_unread);//我的消息未读标志
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.iconView.setImageResource(tmpList.get(position).iconId);
            holder.arrowView.setImageResource(tmpList.get(position).arrowId);
            // The unread dot is hidden by default because the row may be recycled. It is turned
            // back on below only for the my-notice row.
            holder.unreadView.setVisibility(View.GONE);

            // The personal info row uses the separate sub-content layout, and only at position 0.
            // Every other row uses the normal content layout.
            if (position == 0) {
                if (MyActivity.this.getString(tmpList.get(position).nameId).toString().trim()
                        .equals(MyActivity.this.getString(R.string.per_information_tv))) {
                    holder.subContentLayout.setVisibility(View.VISIBLE);
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.subNameView.setText(tmpList.get(position).nameId);
                    holder.nameView.setText("");
                } else {
                    holder.contentLayout.setVisibility(View.VISIBLE);
                    holder.nameView.setText(tmpList.get(position).nameId);
                    holder.subContentLayout.setVisibility(View.GONE);
                }
            } else {
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.subContentLayout.setVisibility(View.GONE);
                holder.nameView.setText(tmpList.get(position).nameId);

            }

            // A group header is shown above a row whose group number differs from the previous
            // row's. For example, groups 0,1,1,2 put headers above positions 1 and 3. Row 0 never
            // has a header.
            if (position == 0) {
                holder.titleLayout.setVisibility(View.GONE);
            } else {
                if (position < getCount() && tmpList.get(position).id != tmpList.get(position - 1).id) {
                    holder.titleLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.titleLayout.setVisibility(View.GONE);
                }
            }
            // The divider is hidden under the last row of a group when a different group follows.
            // The final row always keeps its divider, because there is no next row to compare
            // against.
            holder.dividerLine.setVisibility(View.VISIBLE);
            if (position < getCount() - 1 && tmpList.get(position).id != tmpList.get(position + 1).id) {
                holder.dividerLine.setVisibility(View.GONE);
            }
            // The label decides which row gets the unread check. The check queries the database
            // for the current account on every bind of that row.
            if (holder.nameView.getText().toString().trim().equals(MyActivity.this.getString(R.string.my_notice))) {
                if (LoveAroundDataBase.getInstance(MyActivity.this).countUnreadNotices(accountName) > 0) {
                    holder.unreadView.setVisibility(View.VISIBLE);
                } else {
                    holder.unreadView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

    }

    static class ViewHolder {
        RelativeLayout titleLayout;
        RelativeLayout contentLayout;
        RelativeLayout subContentLayout;
        TextView nameView;
        TextView subNameView;
        ImageView iconView;
        ImageView arrowView;
        ImageView unreadView;//我的消息未读标志
        View dividerLine;
    }

}
