/*
 * Lets the user set the school location for a location alert, then saves the address shown in the
 * text field when the title's right text is tapped. The presenter loads from the launching extras,
 * sets the address through updateSchoolAddress and fills the list with either AMap PoiItems or
 * NearByGoogleData. Tapping the address row asks the presenter to open a map, which comes back as
 * one of two map screens started for a result. An OK result is handed back to the presenter, and
 * list taps pass only the row position.
 */
package com.teldalia.kt.loc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.NearByGoogleData;
import com.teldalia.kt.loc.inf.INewLocAlertSetSchoolView;
import com.teldalia.kt.loc.presenter.NewLocAlertSetSchoolPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版上学位置提醒，设置学校位置
 */

public class NewLocAlertSetSchoolActivity extends CustomTitleBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, INewLocAlertSetSchoolView {

    private TextView mSchoolAddress;
    private LinearLayout mBtnSchoolAddress;
    private ListView mNearbySchool;
    private NearbyAdapter mNearbyAdapter;

    /**
     * Reused for both map screens; both start with request code SET_SCHOOL_LOC_ADDRESS, so
     * onActivityResult cannot tell them apart by code alone.
     */
    private Intent intent;

    private NewLocAlertSetSchoolPresenter newLocAlertSetSchoolPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_localert_set_school);

        newLocAlertSetSchoolPresenter = new NewLocAlertSetSchoolPresenter(getApplicationContext(), this);

        findView();

        setOnClickListener();

        // Runs after the views exist so the presenter's callbacks can update the address and list;
        // getExtras returns null when the intent has no extras.
        newLocAlertSetSchoolPresenter.loadFromBundle(getIntent().getExtras());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog left showing by notifyShowDialog before the presenter is
        // released and cleared.
        dismissProgressDlg();
        newLocAlertSetSchoolPresenter.release();
        newLocAlertSetSchoolPresenter = null;
    }

    /**
     * @Description: 初始化控件
     */
    private void findView() {
        setTitle(getResources().getString(R.string.new_localert_title_set_schooladdress));
        mLeftImageView.setVisibility(View.VISIBLE);
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.btn_complete));
        rightViewText.setOnClickListener(this);
        mNearbySchool = (ListView) findViewById(R.id.new_localert_setschool_info_list);
        // Item clicks and the title's right text are wired here; the left button and address row
        // are wired in setOnClickListener.
        mNearbySchool.setOnItemClickListener(this);
        mNearbyAdapter = new NearbyAdapter(this);
        mNearbySchool.setAdapter(mNearbyAdapter);
        mSchoolAddress = (TextView) findViewById(R.id.new_localert_item_set_school_info_etaddress);
        mBtnSchoolAddress = (LinearLayout) findViewById(R.id.new_localert_item_set_school_info_rl);
    }

    /**
     * @Description: 设置点击事件
     */
    private void setOnClickListener() {
        mLeftImageView.setOnClickListener(this);
        mBtnSchoolAddress.setOnClickListener(this);
    }

    @Override
    public void notifyShowDialog(String message) {
        showProgressDlg(message);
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
    public void updateSchoolAddress(String address) {
        mSchoolAddress.setText(address);
    }

    @Override
    public void notifyToBack() {
        toBack();
    }

    @Override
    public void notifyAdapterPoiItemChanged(List<PoiItem> pois) {
        mNearbyAdapter.setData(pois);
    }

    @Override
    public void notifyAdapterNearByChanged(List<NearByGoogleData> data) {
        mNearbyAdapter.setData2(data);
    }

    @Override
    public void notify2CommonGMapActivity(double lat, double lon) {
        // The point is passed under latitude and longitude with a title, whereas the AMap screen
        // below receives lat, lon and address. The two key sets differ, so each must match the
        // screen it launches.
        intent = new Intent(this, CommonGMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("latitude", lat);
        bundle.putDouble("longitude", lon);
        bundle.putString("title", this.getResources().getString(R.string.new_localert_school_address));
        intent.putExtras(bundle);
        startActivityForResult(intent, NewLocAlertSetSchoolPresenter.SET_SCHOOL_LOC_ADDRESS);
    }

    @Override
    public void notify2NewLocationAlertAmapActivity(double lat, double lon, String address) {
        intent = new Intent(this, NewLocationAlertAmapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("lat", lat);
        bundle.putDouble("lon", lon);
        bundle.putString("address", address);
        intent.putExtras(bundle);
        startActivityForResult(intent, NewLocAlertSetSchoolPresenter.SET_SCHOOL_LOC_ADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped; only RESULT_OK reaches the presenter, which receives the
        // shared request code and the returned intent.
        if (resultCode == Activity.RESULT_OK) {
            newLocAlertSetSchoolPresenter.onLocationResult(requestCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        } else if (v.getId() == R.id.new_localert_item_set_school_info_rl) {
            newLocAlertSetSchoolPresenter.openMap();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            // The address is trimmed before saving, so text made only of spaces arrives as an
            // empty string.
            newLocAlertSetSchoolPresenter.saveAlert(mSchoolAddress.getText().toString().trim());
        }
    }

    /**
     * 退出该页
     */
    private void toBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes without setting a result, so the caller receives RESULT_CANCELED, and
            // returning false leaves the key unreported as handled.
            toBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the position is passed, since getItem returns null; the presenter resolves it
        // against the list it last supplied.
        newLocAlertSetSchoolPresenter.selectItem(position);
    }

    static class ViewHolder {
        TextView itemTv;
        TextView itemTv2;
    }

    /**
     * Shows AMap POIs when that list is non-empty, otherwise the Google nearby results. setData
     * and setData2 store the caller's list references rather than copies. Inflating rows with a
     * null parent is what the InflateParams suppression covers, so the item root's layout params
     * are not applied.
     */
    @SuppressLint("InflateParams")
    public class NearbyAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private List<PoiItem> poiItems = new ArrayList<>();
        private List<NearByGoogleData> mNearByDataList = new ArrayList<>();

        private Context context;

        public NearbyAdapter(Context context) {
            this.context = context;
        }

        public void setData2(List<NearByGoogleData> data) {
            mNearByDataList = data;
            notifyDataSetChanged();
        }

        public void setData(List<PoiItem> pois) {
            poiItems = pois;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            int count = 0;
            // Examples: 3 POIs and 5 Google results give 3. A null or empty POI list with 5 Google
            // results gives 5. Both null or empty give 0.
            if ((poiItems != null) && (poiItems.size() > 0)) {
                count = (poiItems != null) ? poiItems.size() : 0;
            } else {
                if ((mNearByDataList != null) && (mNearByDataList.size() > 0)) {
                    if (mNearByDataList != null) {
                        count = mNearByDataList.size();
                    }
                }
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                mLayoutInflater = LayoutInflater.from(context);
                convertView = mLayoutInflater.inflate(R.layout.layout_new_localert_set_home_nearby_item, null);
                viewHolder.itemTv = (TextView) convertView.findViewById(R.id.new_localert_set_home_item_nearbyname);
                viewHolder.itemTv2 = (TextView) convertView.findViewById(R.id.new_localert_set_home_item_nearbyaddress);
                // 储存item
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Uses the same precedence as getCount, so position indexes the list that was counted.
            if ((poiItems != null) && (poiItems.size() > 0)) {
                viewHolder.itemTv.setText(poiItems.get(position).getTitle());
                viewHolder.itemTv.setText(poiItems.get(position).getTitle());
                // The subtitle joins getCityName, getAdName and getSnippet directly, with no
                // separator between them.
                viewHolder.itemTv2.setText(poiItems.get(position).getCityName() + poiItems.get(position).getAdName() + poiItems.get(position).getSnippet());
            } else {
                if ((mNearByDataList != null) && (mNearByDataList.size() > 0)) {
                    viewHolder.itemTv.setText(mNearByDataList.get(position).title);
                    viewHolder.itemTv2.setText(mNearByDataList.get(position).address);
                }
            }
            return convertView;
        }
    }
}
