/*
 * Edits a single home entry, made of a name, an address and a Wi-Fi SSID, and shows a list of
 * nearby places to pick from. The presenter is set up from the launching intent's extras and fills
 * the fields back through updateHomeName, updateHomeAddress and updateHomeWiFi. Tapping the
 * address lets the presenter choose one of two map screens via the notify2 callbacks. Tapping
 * Wi-Fi opens a picker, and successful results from either screen are passed to the presenter by
 * request code. The nearby list shows AMap POI items or Google-based entries, and the title-bar
 * text saves the trimmed field values.
 */
package com.teldalia.kt.loc.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.NearByGoogleData;
import com.teldalia.kt.loc.inf.INewLocAlertSetHomeInfoView;
import com.teldalia.kt.loc.presenter.NewLocAlertSetHomeInfoPresenter;

import java.util.ArrayList;
import java.util.List;

public class NewLocAlertSetHomeInfoActivity extends CustomTitleBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, INewLocAlertSetHomeInfoView {

    /**
     * Created in onCreate, then released and set to null in onDestroy.
     */
    private NewLocAlertSetHomeInfoPresenter newLocAlertSetHomeInfoPresenter;

    //===========================================================
    //= View members
    //===========================================================
    private EditText mHomeName;
    private TextView mHomeAddress;
    private TextView mHomeWiFi;
    private LinearLayout mBtnHomeAddress;
    private RelativeLayout mBtnHomeWiFi;
    private ListView mNearbyList;
    private NearbyAdapter mNearbyAdapter;

    /**
     * Holds whichever intent was built most recently; each navigation path overwrites it.
     */
    private Intent intent;

    //===========================================================
    //= Lifecycle
    //===========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_localert_set_home_info);

        newLocAlertSetHomeInfoPresenter = new NewLocAlertSetHomeInfoPresenter(getApplicationContext(), this);

        findView();
        setOnClickListener();

        // getExtras returns null when the launching intent carried no extras, so initFromBundle
        // can receive null. It runs after findView because the presenter may fill the fields
        // straight away.
        Bundle bundle = getIntent().getExtras();
        newLocAlertSetHomeInfoPresenter.initFromBundle(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog still showing before the presenter is released.
        this.dismissProgressDlg();
        newLocAlertSetHomeInfoPresenter.release();
        newLocAlertSetHomeInfoPresenter = null;
    }

    //===========================================================
    //= View setup
    //===========================================================

    private void findView() {
        setTitle(getResources().getString(R.string.new_localert_title_set_homeaddress));
        mLeftImageView.setVisibility(View.VISIBLE);
        // Unlike the list screen, the "complete" text is always visible here and acts as the save
        // action.
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(com.teldalia.kt.R.string.btn_complete));
        rightViewText.setOnClickListener(this);
        mHomeName = findViewById(R.id.new_localert_item_set_home_info_name);
        mHomeAddress = findViewById(R.id.new_localert_item_set_home_info_etaddress);
        mHomeWiFi = findViewById(R.id.new_localert_item_set_home_info_wifiaddress);
        mNearbyList = findViewById(R.id.new_localert_sethome_info_list);
        mNearbyList.setOnItemClickListener(this);
        mNearbyAdapter = new NearbyAdapter(NewLocAlertSetHomeInfoActivity.this);
        mNearbyList.setAdapter(mNearbyAdapter);

        mBtnHomeAddress = findViewById(R.id.new_localert_item_set_home_info_address_rl);
        mBtnHomeWiFi = findViewById(R.id.new_localert_item_set_home_info_wifi_rl);
    }

    private void setOnClickListener() {
        mLeftImageView.setOnClickListener(this);
        mBtnHomeAddress.setOnClickListener(this);
        mBtnHomeWiFi.setOnClickListener(this);
    }

    //===========================================================
    //= INewLocAlertSetHomeInfoView implementation
    //===========================================================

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
    public void notifyToBack() {
        toBack();
    }

    @Override
    public void updateHomeWiFi(String ssid) {
        mHomeWiFi.setText(ssid);
    }

    @Override
    public void updateHomeAddress(String address) {
        mHomeAddress.setText(address);
    }

    @Override
    public void updateHomeName(String name) {
        mHomeName.setText(name);
        // Moves the cursor to the length of the trimmed text. For "Home " (length 5) the cursor
        // lands at 4, before the trailing space.
        mHomeName.setSelection(mHomeName.getText().toString().trim().length());
    }

    @Override
    public void notifyAdapterPoiItemChanged(List<PoiItem> poiitems) {
        // POI results go to the adapter, and they take priority over the Google list while they
        // are non-empty.
        mNearbyAdapter.setData(poiitems);
    }

    @Override
    public void notifyAdapterNearByChanged(List<NearByGoogleData> dataList) {
        mNearbyAdapter.setData2(dataList);
    }

    @Override
    public void notify2CommonGMapActivity(double lat, double lng) {
        // Each map screen gets its own extra keys: "latitude"/"longitude"/"title" here, and
        // "lat"/"lon"/"address" for the AMap screen.
        intent = new Intent(NewLocAlertSetHomeInfoActivity.this, CommonGMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("latitude", lat);
        bundle.putDouble("longitude", lng);
        bundle.putString("title", getResources().getString(R.string.new_localert_home_address));
        intent.putExtras(bundle);
        // Both map screens use request code SET_HOME_LOC_ADDRESS, so the presenter handles the
        // returned address the same way whichever map was opened.
        startActivityForResult(intent, NewLocAlertSetHomeInfoPresenter.SET_HOME_LOC_ADDRESS);
    }

    @Override
    public void notify2NewLocationAlertAmapActivity(double lat, double lng, String address) {
        intent = new Intent(NewLocAlertSetHomeInfoActivity.this, NewLocationAlertAmapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("lat", lat);
        bundle.putDouble("lon", lng);
        bundle.putString("address", address);
        intent.putExtras(bundle);
        startActivityForResult(intent, NewLocAlertSetHomeInfoPresenter.SET_HOME_LOC_ADDRESS);
    }

    //===========================================================
    //= Actions
    //===========================================================

    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            this.toBack();
        } else if (v.getId() == R.id.new_localert_item_set_home_info_address_rl) {
            // The presenter picks the map and calls back notify2CommonGMapActivity or
            // notify2NewLocationAlertAmapActivity.
            newLocAlertSetHomeInfoPresenter.showMap();
        } else if (v.getId() == R.id.new_localert_item_set_home_info_wifi_rl) {
            intent = new Intent(NewLocAlertSetHomeInfoActivity.this, NewLocAlertSetHomeWiFiActivity.class);
            // Request SET_HOME_WIFI is the Wi-Fi picker's result; the presenter tells it apart from
            // the map result by this code.
            startActivityForResult(newLocAlertSetHomeInfoPresenter.attachWifiExtras(intent), NewLocAlertSetHomeInfoPresenter.SET_HOME_WIFI);
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            // The fields are read and trimmed at tap time. Validation and any later navigation are
            // left to the presenter's callbacks.
            newLocAlertSetHomeInfoPresenter.saveAlert(
                    mHomeName.getText().toString().trim(),
                    mHomeAddress.getText().toString().trim(),
                    mHomeWiFi.getText().toString().trim()
            );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results reach the presenter, so a cancelled map or Wi-Fi picker leaves
        // the fields unchanged.
        if (resultCode == RESULT_OK) {
            newLocAlertSetHomeInfoPresenter.onActivityResult(requestCode, data);
        }
    }

    private void toBack() {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen the same way as the title-bar back button, without calling
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.toBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //===========================================================
    //= ListView item click
    //===========================================================

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position refers to whichever list getCount is using: the POI list when it is
        // non-empty, otherwise the Google list.
        newLocAlertSetHomeInfoPresenter.selectPoi(position);
    }

    //===========================================================
    //= ViewHolder
    //===========================================================

    static class ViewHolder {
        TextView itemTv;
        TextView itemTv2;
    }

    //===========================================================
    //= Adapter
    //===========================================================

    @SuppressLint("InflateParams")
    public class NearbyAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        /**
         * Both lists start empty, so the nearby list shows no rows until one of the setters is
         * called.
         */
        private List<PoiItem> poiItems = new ArrayList<>();
        private List<NearByGoogleData> mNearByDataList = new ArrayList<>();
        private Context context;

        public NearbyAdapter(Context context) {
            this.context = context;
        }

        public void setData(List<PoiItem> list) {
            this.poiItems = list;
            this.notifyDataSetChanged();
        }

        public void setData2(List<NearByGoogleData> list) {
            this.mNearByDataList = list;
            this.notifyDataSetChanged();
        }

        // Return the size of list
        @Override
        public int getCount() {
            // The POI list wins whenever it has items. With 3 POIs and 5 Google entries the count
            // is 3; with no POIs and 5 Google entries it is 5; with neither it is 0.
            int count = 0;
            if (poiItems != null && poiItems.size() > 0) {
                count = poiItems != null ? poiItems.size() : 0;
            } else {
                //for Google MAP
                if (mNearByDataList != null && mNearByDataList.size() > 0) {
                    count = mNearByDataList != null ? mNearByDataList.size() : 0;
                }
            }
            return count;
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
        public View getView(final int position, View convertView, ViewGroup parent) {    //getView方法是以坐标来加载View

            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // instantiate the layout file
                mLayoutInflater = LayoutInflater.from(context);
                convertView = mLayoutInflater.inflate(R.layout.layout_new_localert_set_home_nearby_item, null);
                viewHolder.itemTv = convertView.findViewById(R.id.new_localert_set_home_item_nearbyname);
                viewHolder.itemTv2 = convertView.findViewById(R.id.new_localert_set_home_item_nearbyaddress);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Uses the same priority as getCount, so each position indexes the list that was
            // counted.
            if (poiItems != null && poiItems.size() > 0) {
                viewHolder.itemTv.setText(poiItems.get(position).getTitle());
                // The city, area and snippet strings are joined with no separator into a single
                // address line.
                viewHolder.itemTv2.setText(poiItems.get(position).getCityName()
                        + poiItems.get(position).getAdName() + poiItems.get(position).getSnippet());
            } else {
                //for Google map
                if (mNearByDataList != null && mNearByDataList.size() > 0) {
                    viewHolder.itemTv.setText(mNearByDataList.get(position).title);
                    viewHolder.itemTv2.setText(mNearByDataList.get(position).address);
                }
            }
            return convertView;
        }
    }
}
