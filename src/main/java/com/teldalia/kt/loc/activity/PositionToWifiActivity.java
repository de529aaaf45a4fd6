/*
 * Lists WiFi networks by SSID and puts a check mark on the selected one. PositionToWifiPresenter
 * loads the list in onCreate and drives the screen through the IPositionToWifiView callbacks.
 * Tapping a row only reports its index to the presenter; the mark moves when the presenter calls
 * notifyAdapterSetIndes. The right title button calls openEditWifi, and the presenter may answer
 * with notify2PositionToEditActivity, which opens the edit screen and closes this one. Progress
 * dialog and back requests from the presenter do nothing on this screen.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.teldalia.kt.loc.data.WiFiData;
import com.teldalia.kt.loc.inf.IPositionToWifiView;
import com.teldalia.kt.loc.presenter.PositionToWifiPresenter;
import com.teldalia.kt.res.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class PositionToWifiActivity extends CustomTitleBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IPositionToWifiView {
    private ListView mWifiListview;
    /**
     * Holds the list and the selected index that the presenter last sent.
     */
    private MyWifiAdapter mMyWifiAdapter;
    private TextView mWifiHint;

    /**
     * Created in onCreate, released and set to null in onDestroy, so it must not be used after
     * that.
     */
    private PositionToWifiPresenter positionToWifiPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_list);

        positionToWifiPresenter = new PositionToWifiPresenter(getApplicationContext(), this);

        // Views are set up before loadWifiList so that presenter callbacks find them.
        findView();
        positionToWifiPresenter.loadWifiList();
        // Adds this screen to the shared AppUtils.activityS list; onDestroy removes it.
        AppUtils.activityS.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        positionToWifiPresenter.release();
        positionToWifiPresenter = null;
        AppUtils.activityS.remove(this);
    }

    private void findView() {
        //显示页面标题
        setTitle(getString(com.teldalia.kt.R.string.position_list_title));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        // 添加右侧按钮
        rightViewText.setVisibility(View.VISIBLE);
        // Starts as the add label. The presenter can later hide the button or change its text
        // through updateRightViewTextUI.
        rightViewText.setText(getString(com.teldalia.kt.R.string.btn_add));
        rightViewText.setOnClickListener(this);
        // WIfi列表
        mWifiListview = (ListView) findViewById(R.id.wifi_list);
        mWifiListview.setOnItemClickListener(this);
        // WIF列表为空提醒
        mWifiHint = (TextView) findViewById(R.id.wifi_hint);
        mMyWifiAdapter = new MyWifiAdapter(this);
        mWifiListview.setAdapter(mMyWifiAdapter);
    }

    /**
     * Presenter requests for a progress dialog show nothing here.
     */
    @Override
    public void notifyShowDialog(String text) {
    }

    @Override
    public void notifyDismissDialog() {
    }

    @Override
    public void notifyToast(String text) {
        Toast.makeText(PositionToWifiActivity.this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack() {
    }

    @Override
    public void notifyAdapterDataChanged(List<WiFiData> wifiList) {
        // Replaces the adapter's list and redraws.
        mMyWifiAdapter.setWifiList(wifiList);
    }

    @Override
    public void notifyAdapterSetIndes(int index) {
        // Moves the check mark to the given row and redraws.
        mMyWifiAdapter.setIndex(index);
    }

    @Override
    public void updateRightViewTextUI(int visible, String text) {
        rightViewText.setVisibility(visible);
        // The text is set only when the button is shown, so a hidden button keeps its earlier
        // text.
        if(visible == View.VISIBLE) {
            rightViewText.setText(text);
        }
    }

    @Override
    public void notify2PositionToEditActivity() {
        // Opens the edit screen with no extras and finishes this one, so leaving the edit screen
        // does not return here.
        Intent intent = new Intent(this, PositionToEditActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void updateWifiUI(int listVisibility, int hintVisibility, String hint) {
        mWifiListview.setVisibility(listVisibility);
        mWifiHint.setVisibility(hintVisibility);
        // The hint text is only replaced when the hint is shown.
        if(hintVisibility == View.VISIBLE) {
            mWifiHint.setText(hint);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            positionToWifiPresenter.openEditWifi();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
    }

    private void toBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the left title button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * wifi适配
     */
    class MyWifiAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context mContext;
        /**
         * Starts empty so getCount is 0 until setWifiList is called. After that the adapter shares
         * the list object it was given.
         */
        private List<WiFiData> wifiList = new ArrayList<WiFiData>();
        /**
         * Defaults to 0, so row 0 shows the check mark until the presenter calls setIndex.
         */
        private int mIndexList;

        public MyWifiAdapter(Context context) {
            super();
            this.mContext = context;
        }

        public void setWifiList(List<WiFiData> data) {
            this.wifiList = data;
            this.notifyDataSetChanged();
        }

        public void setIndex(int index) {
            this.mIndexList = index;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return wifiList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * The mark is hidden first and then shown only on the matching row, because a recycled row
         * may still carry it. With index 2, rows 0, 1 and 3 stay unmarked.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.position_item, null);
                holder.mPositionWifiRL = (RelativeLayout) convertView.findViewById(R.id.position_wifi_item_rl);
                holder.itemName = (TextView) convertView.findViewById(R.id.position_wifi_item_name);
                holder.itemSelect = (ImageView) convertView.findViewById(R.id.position_wifi_item_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.itemSelect.setVisibility(View.GONE);
            if (position == mIndexList) {
                holder.itemSelect.setVisibility(View.VISIBLE);
            }
            holder.mPositionWifiRL.setVisibility(View.VISIBLE);
            holder.itemName.setText(wifiList.get(position).ssid);
            return convertView;
        }
    }

    /**
     * The row view cache for this screen, kept in each row's tag. It is separate from the
     * ViewHolder in PositionToActivity.
     */
    static class ViewHolder {
        RelativeLayout mPositionWifiRL;
        TextView itemName;
        ImageView itemSelect;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only reports the index; the check mark changes when the presenter calls
        // notifyAdapterSetIndes.
        positionToWifiPresenter.setSelectedIndex(position);
    }
}
