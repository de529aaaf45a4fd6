/*
 * Lets the user pick a home Wi-Fi network from scan results and hands the chosen MAC and SSID back
 * to the caller. The presenter is built first. The views and listeners are wired next, and then
 * the presenter loads from the launching intent's extras. It pushes scan data in through
 * updateWifiAdapterDataChanged and visibility through notifyWifiUI. Row taps go to the presenter
 * with the position and the adapter's initial index, and the presenter answers with
 * updateAdaptersSelectState. Tapping the title's right text asks the presenter to save, which ends
 * in notifySavaWiFiData setting an OK result and finishing.
 */
package com.teldalia.kt.loc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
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

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.INewLocAlertSetHomeWiFiView;
import com.teldalia.kt.loc.presenter.NewLocAlertSetHomeWiFiPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版家庭范围报警设置WiFi页
 */

public class NewLocAlertSetHomeWiFiActivity extends CustomTitleBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, INewLocAlertSetHomeWiFiView {

    private ListView mWiFiList;
    private WiFiAdapter mWiFiAdapter;
    private TextView mBtnSave;
    private RelativeLayout mWiFiHint;
    private TextView mBtnWiFiOn;

    /**
     * Created in onCreate before findView, so it exists by the time any click listener can fire;
     * released and cleared in onDestroy.
     */
    private NewLocAlertSetHomeWiFiPresenter newLocAlertSetHomeWiFiPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_localert_set_home_wifi);

        newLocAlertSetHomeWiFiPresenter = new NewLocAlertSetHomeWiFiPresenter(getApplicationContext(), this);

        findView();

        setOnClickListener();

        // Runs last so the adapter and list already exist when the presenter calls back with scan
        // results; getExtras returns null when the intent carries no extras.
        newLocAlertSetHomeWiFiPresenter.loadWifiList(getIntent().getExtras());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        newLocAlertSetHomeWiFiPresenter.release();
        newLocAlertSetHomeWiFiPresenter = null;
    }

    /**
     * @Description: 初始化控件
     */
    private void findView() {
        setTitle(getResources().getString(R.string.new_localert_title_set_homewifi));
        // The left image and right text belong to CustomTitleBarActivity; the right text serves as
        // the save button and is routed through onClick.
        mLeftImageView.setVisibility(View.VISIBLE);
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.btn_complete));
        rightViewText.setOnClickListener(this);
        mWiFiList = (ListView) findViewById(R.id.new_localert_sethome_wifi_list);
        mBtnSave = (TextView) findViewById(R.id.new_localert_sethome_wifi_save);
        mWiFiHint = (RelativeLayout) findViewById(R.id.new_localert_sethome_wifi_hint);
        mBtnWiFiOn = (TextView) findViewById(R.id.new_localert_wifi_on);
        mWiFiAdapter = new WiFiAdapter(this);
        mWiFiList.setAdapter(mWiFiAdapter);
    }

    /**
     * @Description: 设置点击事件
     */
    private void setOnClickListener() {
        mLeftImageView.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mWiFiList.setOnItemClickListener(this);
        mBtnWiFiOn.setOnClickListener(this);
    }

    @Override
    public void notifyShowDialog(String message) {
    }

    @Override
    public void notifyDismissDialog() {
    }

    @Override
    public void notifyToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the presenter's selection decision to the adapter. A true initShowState means a row
     * has been tapped, so the adapter stops applying the initial mac/ssid match and instead shows
     * or hides the marker on row index according to isShowState.
     */
    @Override
    public void updateAdaptersSelectState(boolean initShowState, boolean isShowState, int index) {
        mWiFiAdapter.setSelectState(initShowState, isShowState, index);
    }

    @Override
    public void notifyToBack() {
    }

    @Override
    public void notifyBtnWiFiOn() {
        mBtnWiFiOn.setVisibility(View.GONE);
    }

    /**
     * Returns the chosen network to the caller under the extras keys mac and ssid with RESULT_OK,
     * then closes the screen.
     */
    @Override
    public void notifySavaWiFiData(String mac, String ssid) {
        Intent i = new Intent();
        i.putExtra("mac", mac);
        i.putExtra("ssid", ssid);
        setResult(Activity.RESULT_OK, i);
        toBack();
    }

    /**
     * initIndex is only assigned inside getView, and setData only requests a redraw. The value
     * returned therefore reflects rows already bound, and it is -1 until a row matching mac and
     * ssid has been drawn.
     */
    @Override
    public int updateWifiAdapterDataChanged(List<ScanResult> mWifilist, String mac, String ssid, WifiInfo wifiInfo) {
        mWiFiAdapter.setData(mWifilist, mac, ssid, wifiInfo);
        return mWiFiAdapter.getInitIndex();
    }

    /**
     * Each argument is a View visibility constant such as View.VISIBLE or View.GONE. They are
     * applied to the hint panel, the list and the title's save text in that order.
     */
    @Override
    public void notifyWifiUI(int wifiHintVisiableState, int wifiListVisiableState, int rightViewVisiableState) {
        mWiFiHint.setVisibility(wifiHintVisiableState);
        mWiFiList.setVisibility(wifiListVisiableState);
        rightViewText.setVisibility(rightViewVisiableState);
    }

    /**
     * Title bar button ids come from the com.teldalia.kt resource class, while the Wi-Fi switch id
     * comes from this module's R; the switch opens the system Wi-Fi settings screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            newLocAlertSetHomeWiFiPresenter.saveWifi();
        } else if (v.getId() == R.id.new_localert_wifi_on) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    /**
     * 退出该页
     */
    private void toBack() {
        finish();
    }

    /**
     * Back finishes the activity and returns false, so the key is not reported as handled. Unless
     * a result was set earlier, the caller receives RESULT_CANCELED.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * getItem and getItemId return placeholders, so only the position identifies the tapped
     * network. The initial index lets the presenter relate the tap to the preselected row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        newLocAlertSetHomeWiFiPresenter.onWifiItemClicked(position, mWiFiAdapter.getInitIndex());
    }

    /**
     * Caches a row's child views in that row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView itemName;
        TextView itemName2;
        TextView itemName3;
        ImageView itemIcon1;
        ImageView itemIcon2;
    }


    /**
     * Holds the filtered scan results, the saved mac and ssid, the currently connected WifiInfo
     * and the tap selection state. Every rendering decision is made in getView from these fields.
     */
    public class WiFiAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private String mac;
        private String ssid;
        private WifiInfo wifiInfo;
        private List<ScanResult> wifilist = new ArrayList<ScanResult>();
        private boolean initShowState;
        private boolean isShowState;
        private int index;

        public WiFiAdapter(Context context) {
            this.context = context;
        }

        /**
         * Only results with a non-empty BSSID and SSID are kept, so adapter positions index the
         * filtered list, not mWifilist. Kept entries are appended to whatever wifilist already
         * holds, because this method does not clear it.
         */
        public void setData(List<ScanResult> mWifilist, String mac, String ssid, WifiInfo wifiInfo) {
            for (ScanResult result : mWifilist) {
                if ((result.BSSID != null && !result.BSSID.isEmpty()) && (result.SSID != null && !result.SSID.isEmpty()))
                    this.wifilist.add(result);
            }
            this.mac = mac;
            this.ssid = ssid;
            this.wifiInfo = wifiInfo;
            notifyDataSetChanged();
        }

        /**
         * Stores the state and triggers a redraw; the change becomes visible only when getView
         * rebinds the rows.
         */
        public void setSelectState(boolean initShowState, boolean isShowState, int index) {
            this.initShowState = initShowState;
            this.isShowState = isShowState;
            this.index = index;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return wifilist != null ? wifilist.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Position of the row matching the saved mac and ssid, or -1 while no such row has been
         * bound. Only getView assigns it and nothing resets it, so it keeps its last match.
         */
        private int initIndex = -1;

        public int getInitIndex() {
            return initIndex;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row inflates the item layout and stores a fresh holder; a recycled row reuses
            // the holder kept in its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.layout_new_localert_set_home_wifi_item, null);
                viewHolder.itemName = (TextView) convertView.findViewById(R.id.new_localert_set_home_item_wifi_mac);
                // WiFI连接，已连接文字提示
                viewHolder.itemName2 = (TextView) convertView.findViewById(R.id.new_localert_set_home_item_wifi_state);
                viewHolder.itemName3 = (TextView) convertView.findViewById(R.id.new_localert_set_home_item_wifi_onstate);
                viewHolder.itemIcon1 = (ImageView) convertView.findViewById(R.id.new_localert_set_home_item_wifi_btn);
                viewHolder.itemIcon2 = (ImageView) convertView.findViewById(R.id.new_localert_set_home_item_wifi_states);
                // 储存item
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // WiFi列表
            viewHolder.itemName.setText(wifilist.get(position).SSID);
            // Each rebind first resets the icon and both status labels, because a recycled row can
            // still carry a previous row's markers.
            viewHolder.itemIcon1.setImageResource(R.drawable.new_localert_iconb_08);
            viewHolder.itemName2.setVisibility(View.GONE);
            viewHolder.itemName3.setVisibility(View.GONE);
            // The connected label appears when the device's current BSSID equals this row's BSSID.
            if (wifiInfo != null && (wifiInfo.getBSSID() != null && wifiInfo.getBSSID() != "") && (wifiInfo.getBSSID().equals(wifilist.get(position).BSSID))) {
                viewHolder.itemName2.setVisibility(View.VISIBLE);
                // 显示已连接文字提示
                viewHolder.itemName2.setText(getResources().getString(R.string.new_localert_title_setwifi_state));
            }
            // 判断初始化WiFi，并点亮标识
            if (!initShowState && mac != null && mac != "" && mac.equals(wifilist.get(position).BSSID) && ssid != null && ssid != "" && ssid.equals(wifilist.get(position).SSID)) {
                // Applies only before any tap (initShowState false). The row whose BSSID and SSID
                // both match the saved values gets the selected icon and label, and its position
                // is recorded in initIndex.
                viewHolder.itemName3.setVisibility(View.VISIBLE);
                viewHolder.itemIcon1.setImageResource(R.drawable.new_localert_iconb_07);
                viewHolder.itemName3.setText(getResources().getString(R.string.new_localert_title_setwifi_state2));
                initIndex = position;
            }
            // 判断是否被点击，点击则判断是否显示该标识
            if (initShowState && isShowState && index == position) {
                // After a tap, only row index is changed: isShowState true marks it selected, and
                // false unmarks it. Other rows keep the reset defaults, so the initial match is no
                // longer highlighted once initShowState is true.
                viewHolder.itemName3.setVisibility(View.VISIBLE);
                viewHolder.itemIcon1.setImageResource(R.drawable.new_localert_iconb_07);
                viewHolder.itemName3.setText(getResources().getString(R.string.new_localert_title_setwifi_state2));
            } else if (initShowState && !isShowState && index == position) {
                viewHolder.itemIcon1.setImageResource(R.drawable.new_localert_iconb_08);
                viewHolder.itemName3.setVisibility(View.GONE);
            }
            // 刷新后WiFi信号
            if (Math.abs(wifilist.get(position).level) >= 100) {
                // The icon bucket comes from the absolute RSSI in dBm: 100 and above gives 09_5,
                // 80–99 gives 09_4, 60–79 gives 09_3, 40–59 gives 09_2, and under 40 gives 09_1.
                // For example, a level of -65 has absolute value 65 and lands in the 60–79 bucket.
                viewHolder.itemIcon2.setImageResource(R.drawable.new_localert_iconb_09_5);
            } else if (Math.abs(wifilist.get(position).level) < 100 && Math.abs(wifilist.get(position).level) >= 80) {
                viewHolder.itemIcon2.setImageResource(R.drawable.new_localert_iconb_09_4);
            } else if (Math.abs(wifilist.get(position).level) < 80 && Math.abs(wifilist.get(position).level) >= 60) {
                viewHolder.itemIcon2.setImageResource(R.drawable.new_localert_iconb_09_3);
            } else if (Math.abs(wifilist.get(position).level) < 60 && Math.abs(wifilist.get(position).level) >= 40) {
                viewHolder.itemIcon2.setImageResource(R.drawable.new_localert_iconb_09_2);
            } else if (Math.abs(wifilist.get(position).level) < 40) {
                viewHolder.itemIcon2.setImageResource(R.drawable.new_localert_iconb_09_1);
            } else {
                viewHolder.itemIcon2.setImageResource(R.drawable.new_localert_iconb_09_5);
            }
            return convertView;
        }
    }

}
