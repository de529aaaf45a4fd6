/*
 * Shows a map screen for picking an alert location and returns the chosen place to the calling
 * screen. onCreate hands the intent extras and the AMap map object to the presenter, which updates
 * the address and title through the view callbacks and, on confirm, calls notifyStartIntent. That
 * method puts the address, coordinates and city code into a RESULT_OK intent and finishes. The
 * MapView lifecycle calls follow the activity's own, and the activity is kept in
 * AppUtils.activityS from onCreate to onDestroy.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.common.BaseActivity;
import com.teldalia.kt.loc.inf.INewLocationAlertAmapView;
import com.teldalia.kt.loc.presenter.NewLocationAlertAmapPresenter;
import com.teldalia.kt.loc.widget.SearchDialog;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.CircleImageView;
import com.umeng.analytics.MobclickAgent;

public class NewLocationAlertAmapActivity extends BaseActivity implements View.OnClickListener, INewLocationAlertAmapView {

    private NewLocationAlertAmapPresenter newLocationAlertAmapPresenter;

    private MapView mMapView;
    private TextView mTVAddress;
    private ImageView mSearchView;
    private TextView mTitleName;
    private CircleImageView circle_head_Img;//这是头像
    private Bitmap bmDefault;
    private Bitmap bmDefaultGirl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap_localert);

        WindowManager wm = this.getWindowManager();
        // Both default avatars are decoded before findView, which falls back to them when no
        // cached head image exists.
        bmDefault = BitmapFactory.decodeResource(this.getResources(), com.teldalia.kt.R.drawable.default_img);
        bmDefaultGirl = BitmapFactory.decodeResource(this.getResources(), com.teldalia.kt.R.drawable.default_img_girl);

        newLocationAlertAmapPresenter = new NewLocationAlertAmapPresenter(getApplicationContext(), wm, this);
        findView();

        // Comes after findView, which assigns mMapView, and before initMap, which needs the map
        // from getMap.
        mMapView.onCreate(savedInstanceState);

        newLocationAlertAmapPresenter.initMap(getIntent().getExtras(), mMapView.getMap());

        // Paired with the remove in onDestroy.
        AppUtils.activityS.add(this);
    }

    private void findView() {
        circle_head_Img = (CircleImageView) findViewById(R.id.circle_head_Img);

        mTitleName = (TextView) findViewById(com.teldalia.kt.R.id.ivTitleName);
        mTitleName.setText(getResources().getString(com.teldalia.kt.R.string.locationalert_title));

        ImageView mLeftButton = (ImageView) findViewById(com.teldalia.kt.R.id.ivTitleBtnLeftButton);
        mLeftButton.setVisibility(View.VISIBLE);
        mLeftButton.setOnClickListener(this);

        TextView save = (TextView) findViewById(com.teldalia.kt.R.id.ivTitleBtnRightText);
        save.setVisibility(View.VISIBLE);
        save.setText(getString(com.teldalia.kt.R.string.setting_save));
        save.setOnClickListener(this);

        mMapView = (MapView) findViewById(R.id.amend_mapview);

        findViewById(R.id.layout_loc_loctype_ll).setOnClickListener(this);
        ((ImageView) findViewById(R.id.loc_posi_img)).setImageResource(R.drawable.default_generalsearch_sugg_searchicon_normal);
        mTVAddress = (TextView) findViewById(R.id.loc_posi_address);
        mTVAddress.setEnabled(true);
        mTVAddress.setOnClickListener(this);
        mSearchView = (ImageView) findViewById(R.id.loc_posi_img);
        mSearchView.setOnClickListener(this);


        // Picks the avatar: the cached bitmap in mHeadImgMap keyed by the current wearer's id,
        // otherwise bmDefault when gender is 1 and bmDefaultGirl for any other value. With no
        // wearers it uses bmDefault.
        if (LoveSdk.getLoveSdk().getWearers().size() > 0) {
            if (LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().getCurrentWearer().getWearerId()) != null) {
                circle_head_Img.setImageBitmap(LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().getCurrentWearer().getWearerId()));
            } else {
                if (LoveSdk.getLoveSdk().getCurrentWearer().gender == 1) {
                    circle_head_Img.setImageBitmap(bmDefault);
                } else {
                    circle_head_Img.setImageBitmap(bmDefaultGirl);
                }
            }
        } else {
            circle_head_Img.setImageBitmap(bmDefault);
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        } else if (view.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            newLocationAlertAmapPresenter.confirmLocation();
        } else if (view.getId() == R.id.loc_posi_address || view.getId() == R.id.loc_posi_img) {
            newLocationAlertAmapPresenter.showSearchDialog();
        }
    }

    private void toBack() {
        finish();
    }

    /**
     * 物理键按下监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // The "LU" page name matches the onPageEnd call in onPause.
        MobclickAgent.onPageStart("LU");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any Throwable from the map's onPause is swallowed, so onPageEnd is still logged.
        try {
            mMapView.onPause();
        } catch (Throwable e) {
        }
        MobclickAgent.onPageEnd("LU");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map state goes into the same bundle that a later onCreate passes to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();

        newLocationAlertAmapPresenter.release();
        newLocationAlertAmapPresenter = null;

        AppUtils.activityS.remove(this);
    }

    @Override
    public void notifyShowDialog(String msg) {

    }

    @Override
    public void notifyDismissDialog() {

    }

    @Override
    public void notifyToast(String msg) {

    }

    @Override
    public void notifyToBack() {

    }

    @Override
    public void updateTVAddress(String address) {
        mTVAddress.setText(address);
    }

    @Override
    public void updateTVAddressSelection() {

    }

    @Override
    public void updateTitleName(String name) {
        mTitleName.setText(name);
    }

    @Override
    public void notifyTVAddressState() {
        // Makes the screen read-only: it disables the address text and its row, and hides the
        // search icon and the save button.
        mTVAddress.setEnabled(false);
        mTVAddress.setFocusable(false);
        findViewById(R.id.layout_loc_loctype_ll).setEnabled(false);
        mSearchView.setVisibility(View.GONE);
        findViewById(com.teldalia.kt.R.id.ivTitleBtnRightText).setVisibility(View.GONE);
    }

    @Override
    public void notifyShowSearchDialog(String address) {
        SearchDialog searchDialog = new SearchDialog(this);
        searchDialog.configure(address, new SearchDialog.SearchListener() {
            @Override
            public void refreshSearchUI(LatLonPoint point, String address) {
                // Order matters: the presenter first moves the map to the chosen point and the
                // text shows the search result, then zoom is set to 18 with the false flag, then
                // reverse geocoding runs.
                newLocationAlertAmapPresenter.moveToLocation(point.getLatitude(), point.getLongitude());
                mTVAddress.setText(address);
                newLocationAlertAmapPresenter.setZoomAndUseGivenPoint(18f, false);
                newLocationAlertAmapPresenter.reverseGeocode();
            }
        }).show();
    }

    @Override
    public void notifyStartIntent(String pAddresss, double pLatitude, double pLontitude, String cityCode) {
        // The caller reads the result under the keys "address", "lat", "lon" and "cityCode"; lat
        // and lon are stored as doubles.
        Intent data = new Intent();
        data.putExtra("address", pAddresss);
        data.putExtra("lat", pLatitude);
        data.putExtra("lon", pLontitude);
        data.putExtra("cityCode", cityCode);
        setResult(RESULT_OK, data);
        toBack();
    }

}
