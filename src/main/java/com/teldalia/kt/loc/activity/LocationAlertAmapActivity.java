/*
 * Map screen for choosing a location for the alert editor. The intent extras go to
 * LocationAlertAmapPresenter, which calls back updataLocation to move the camera and pin a marker
 * at a fixed screen point. Once a delayed camera listener is attached, each finished camera move
 * asks the presenter to look up the address at the map centre. The search dialog's chosen point, a
 * tap on the map and a touch on the map also go to the presenter. Save hands the marker to the
 * presenter, which can return an intent through notifyToBackByResult as RESULT_OK.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ILocationAlertAmapView;
import com.teldalia.kt.loc.presenter.LocationAlertAmapPresenter;
import com.teldalia.kt.loc.widget.SearchDialog;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.CircleImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * amap Activity
 *
 */
public class LocationAlertAmapActivity extends com.teldalia.kt.loc.common.BaseActivity implements
        View.OnClickListener, AMap.OnCameraChangeListener, AMap.OnMapClickListener,
        AMap.OnMapTouchListener, ILocationAlertAmapView {

    /***********************************widget**********************************************/
    private MapView mMapView;
    /**
     * Taken from the MapView once in onCreate; the delayed runnable checks it for null before use.
     */
    private AMap aMap;
    private TextView mTitleName;

    /**
     * The avatar view and the two fallback bitmaps are decoded once in onCreate and reused by
     * updateTVAddress.
     */
    private CircleImageView circleImageView;
    private Bitmap bmDefault;
    private Bitmap bmDefaultGirl;

    /***********************************data**********************************************/
    private TextView mTVAddress;
    /**
     * Current position marker; updataLocation removes it and adds a new one on each call.
     */
    private Marker mMarker;

    /*****************************presenter**********************************/
    private LocationAlertAmapPresenter locationAlertAmapPresenter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_amap_localert);

        // The window manager is passed to the presenter together with the application context.
        WindowManager wm = this.getWindowManager();
        bmDefault = BitmapFactory.decodeResource(getResources(),com.teldalia.kt.R.drawable.default_img);
        bmDefaultGirl = BitmapFactory.decodeResource(getResources(),com.teldalia.kt.R.drawable.default_img_girl);
        locationAlertAmapPresenter = new LocationAlertAmapPresenter(getApplicationContext(), wm, this);

        findView();
        // AMap's MapView must get the activity lifecycle calls: onCreate with the saved bundle
        // before getMap, then onResume, onPause, onSaveInstanceState and onDestroy, as done below.
        mMapView.onCreate(bundle);
        if (aMap == null) {
            aMap = mMapView.getMap();
            setUpMap();
        }
        // Runs after setUpMap, so presenter callbacks that move the camera find aMap ready.
        locationAlertAmapPresenter.loadState(getIntent().getExtras());
        // Registered in the shared activity list and removed again in onDestroy.
        AppUtils.activityS.add(this);
    }

    /**
     * 设置一些amap的属性
     * */
    public void setUpMap() {
        // Turns off the zoom buttons and starts at zoom level 18; the camera-change listener is
        // attached only later, in updataLocation.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        aMap.setOnMapClickListener(this);
        aMap.setOnMapTouchListener(this);
    }

    /**
     * Init Activity
     */
    private void findView(){
        // set up title
        mTitleName = (TextView) findViewById(com.teldalia.kt.R.id.ivTitleName);
        mTitleName.setText(getResources().getString(com.teldalia.kt.R.string.locationalert_title));

        circleImageView = (CircleImageView) findViewById(R.id.circle_head_Img);

        ImageView leftButton = (ImageView) findViewById(com.teldalia.kt.R.id.ivTitleBtnLeftButton);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        TextView rightText = (TextView) findViewById(com.teldalia.kt.R.id.ivTitleBtnRightText);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(getString(com.teldalia.kt.R.string.setting_save));
        rightText.setOnClickListener(this);

        mMapView = (MapView) findViewById(R.id.amend_mapview);
        ((RelativeLayout) findViewById(R.id.layout_loc_loctype_ll))
                .setOnClickListener(this);

        ImageView mLocIv = (ImageView) findViewById(R.id.loc_posi_img);
        mLocIv.setImageResource(R.drawable.default_generalsearch_sugg_searchicon_normal);

        mTVAddress = (TextView) findViewById(R.id.loc_posi_address);
        mTVAddress.setEnabled(true);
        mTVAddress.setOnClickListener(this);

        // Refers to the same loc_posi_img view as mLocIv, so tapping the search icon reaches
        // onClick.
        mSearchView = (ImageView) findViewById(R.id.loc_posi_img);
        mSearchView.setOnClickListener(this);
    }

    /**
     * All kinds of button's listener
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            // 保存
            locationAlertAmapPresenter.onMarkerSaved(mMarker);
        } else if (v.getId() == R.id.loc_posi_address || v.getId() == R.id.loc_posi_img) {
            // The address text and the search icon both open search; the presenter replies through
            // notifyShowSearchDialog.
            locationAlertAmapPresenter.showSearchDialog();
        }
    }

    /**
     * click search
     */
    private ImageView mSearchView;

    /**
     * Back Org Activity
     */
    private void toBack() {
        finish();
    }

    /**
     * Call back function : back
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

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page timing under the "LU" label begins here and ends in onPause.
        mMapView.onResume();
        // 友盟
        MobclickAgent.onPageStart("LU");
    }

    /**
     * Left empty, so only a finished camera move starts an address lookup.
     */
    @Override
    public void onCameraChange(CameraPosition arg0) {
    }

    /**
     * when marker's location is changed, it will do search's Address
     *
     */
    @Override
    public void onCameraChangeFinish(CameraPosition arg0) {
        // get address
        locationAlertAmapPresenter.searchAddress(arg0.target.latitude, arg0.target.longitude);
    }

    /*******************************************Callback**********************************************/
    /**
     * Call back function
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Any throwable from the map view's pause is caught, so the analytics page end still runs.
        try {
            mMapView.onPause();
        } catch (Throwable e) {

        }
        MobclickAgent.onPageEnd("LU");
    }

    /**
     * Call back function
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view's state goes into outState and comes back through
        // mMapView.onCreate(bundle).
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Call back function
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog, destroys the map view, then releases the presenter and drops
        // it from the shared activity list.
        dismissProgressDlg();
        mMapView.onDestroy();
        locationAlertAmapPresenter.release();
        locationAlertAmapPresenter = null;
        AppUtils.activityS.remove(this);
    }
    /*******************************************Callback End**********************************************/

    @Override
    public void onMapClick(LatLng arg0) {
        // A tap on the map only lets the presenter relocate if it has a relocation pending.
        locationAlertAmapPresenter.relocateIfPending();
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Any touch on the map turns off auto-locate in the presenter, so its later callbacks
        // don't move the map the user is handling.
        locationAlertAmapPresenter.setAutoLocate(false);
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
    public void notifyToBack() {
        toBack();
    }

    @Override
    public void notifyToBackByResult(Intent data) {
        // Returns the presenter's intent as RESULT_OK; LocationAlertActivity reads its "address"
        // extra.
        setResult(RESULT_OK, data);
        toBack();
    }

    @Override
    public void updateTitleName(String name) {
        mTitleName.setText(name);
    }

    @Override
    public void updatePosiAddress(String address) {
        // Writes the fixed home-address string resource into the loc_posi_address view.
        TextView positions = (TextView) findViewById(R.id.loc_posi_address);
        positions.setText(getString(com.teldalia.kt.R.string.localert_home_address));
    }

    @Override
    public void updateTVAddress(String address) {
        mTVAddress.setText(address);

        // Picks the avatar: with no wearers, bmDefault; otherwise the cached head image for the
        // current wearer's id if there is one, else bmDefault when gender is 1 and bmDefaultGirl
        // for any other value.
        if (LoveSdk.getLoveSdk().getWearers().size() > 0) {
            if (LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().getCurrentWearer().getWearerId()) != null) {
                circleImageView.setImageBitmap(LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().getCurrentWearer().getWearerId()));
            } else {
                if (LoveSdk.getLoveSdk().getCurrentWearer().gender == 1) {
                    circleImageView.setImageBitmap(bmDefault);
                } else {
                    circleImageView.setImageBitmap(bmDefaultGirl);
                }
            }
        } else {
            circleImageView.setImageBitmap(bmDefault);
        }
    }

    /**
     * No-op implementation of the view interface.
     */
    @Override
    public void updateTVAddressSelection() {

    }

    @Override
    public void notifyGetLoc(double latitude, double longitude) {
        // Passes the marker's own position to the presenter only when both coordinates differ from
        // the given ones; e.g. marker (30.1, 120.2) against (30.1, 120.3) has an equal latitude,
        // so nothing is sent.
        if (mMarker.getPosition().latitude != latitude
                && mMarker.getPosition().longitude != longitude) {
            LatLonPoint ll = new LatLonPoint(mMarker.getPosition().latitude,
                    mMarker.getPosition().longitude);

            double lat = mMarker.getPosition().latitude;
            double lon = mMarker.getPosition().longitude;
            locationAlertAmapPresenter.setSearchPoint(ll, lat, lon);
        }
    }

    @Override
    public void updataLocation(LatLng targetLatLng, float zoom, int time,
                               int width, int height) {
        // Starts a camera animation lasting time milliseconds to the target and zoom, with no
        // completion callback.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetLatLng, zoom), time,
                null);

        // The marker is placed at the camera target read right after the animation starts.
        LatLng latlng = aMap.getCameraPosition().target;
        if (mMarker != null) {
            mMarker.remove();
        }
        mMarker = addMarker(latlng);
        // Pins the marker to a screen pixel: centred horizontally and 15 px above the vertical
        // centre, e.g. a 1080 x 1920 area gives (540, 945).
        mMarker.setPositionByPixels(width / 2, (height / 2) - 15);
        // start listening to camera changes only after a delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 3000 ms later; aMap is checked because the activity may be gone by then.
                if (aMap != null) {
                    aMap.setOnCameraChangeListener(LocationAlertAmapActivity.this);
                }
            }
        }, 3000);
    }

    private Marker addMarker(LatLng latLng) {
        // A position of exactly (0, 0) adds no marker, and the method then returns whatever
        // mMarker already holds.
        if (latLng.latitude != 0 || latLng.longitude != 0) {
            mMarker = aMap.addMarker(new MarkerOptions().position(latLng).draggable(true).
                            icon(BitmapDescriptorFactory.fromResource(com.teldalia.kt.R.drawable.dingwei
                            )
                            )
            );
        }

        return mMarker;
    }

    @Override
    public void notifyShowSearchDialog(String addr) {
        // The dialog starts with the current address, and the chosen point and address go to the
        // presenter's onPointSelected.
        SearchDialog sdialog = new
                SearchDialog(
                this
        );
        sdialog.configure(addr
                , new SearchDialog.SearchListener
                () {
                    @Override
                    public void refreshSearchUI(LatLonPoint pointArr,
                                                String address) {
                        // 选址提交
                        locationAlertAmapPresenter.onPointSelected(pointArr, address);
                    }
                }
        ).show();
    }
}
