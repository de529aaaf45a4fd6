/*
 * Hosts a navigation view from the AMap navigation SDK, with NaviPresenter started from the
 * launching intent; the activity forwards its lifecycle to both. The SDK view gets onCreate,
 * onResume, onPause and onDestroy passed on from the matching activity callbacks. The presenter is
 * started before the view is set up, and it is stopped or released on each way out. The view
 * interface methods are empty, so the presenter's dialog, toast and back requests have no effect
 * here.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.view.View;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.INaviView;
import com.teldalia.kt.loc.presenter.NaviPresenter;

public class NaviActivity extends CustomTitleBarActivity implements AMapNaviViewListener, INaviView {
    private AMapNaviView mAMapNaviView;
    private NaviPresenter naviPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi);
        naviPresenter = new NaviPresenter(getApplicationContext(), this);
        // start runs before findView, so the presenter reads the intent before the navigation view
        // has been created.
        naviPresenter.start(getIntent());
        findView(savedInstanceState);
    }

    public void findView(Bundle savedInstanceState) {

        setTitle(R.string.navi_find_phone);
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);

        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        // The SDK view needs the saved state passed to its own onCreate before it can draw.
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setAMapNaviViewListener(this);
        AMapNaviViewOptions viewOptions = mAMapNaviView.getViewOptions();
        // Traffic layer, lane info and crossing display are turned off, then the changed options
        // are written back to the view.
        viewOptions.setTrafficLayerEnabled(false);
        viewOptions.setLaneInfoShow(false);
        viewOptions.setCrossDisplayShow(false);
        mAMapNaviView.setViewOptions(viewOptions);
    }

    @Override
    public void onClick(View v) {
        int rid = v.getId();
        // The back arrow finishes and tears down the view and presenter at once, ignoring errors;
        // onDestroy later calls onDestroy and stop on the same objects again.
        if (rid == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            finish();
            try {
                mAMapNaviView.onDestroy();
                naviPresenter.stop();
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAMapNaviView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAMapNaviView.onPause();
        // Voice output is paused together with the map when the screen leaves the foreground.
        naviPresenter.pauseTts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAMapNaviView.onDestroy();
        naviPresenter.stop();
        // clearViews and the null assignment drop the presenter's link to this activity.
        naviPresenter.clearViews();
        naviPresenter = null;
    }

    //--------------------------------------------------------------
    //INaviView接口
    @Override
    public void notifyShowDialog(String message) {

    }

    @Override
    public void notifyDismissDialog() {

    }

    @Override
    public void notifyToast(String message) {

    }

    @Override
    public void notifyToBack() {

    }

    //---------------------------------------------------------------
    //AMapNaviViewListener接口
    @Override
    public void onNaviCancel() {
        // Cancelling inside the navigation view releases the presenter and closes the screen;
        // onDestroy still runs stop and clearViews afterwards.
        mAMapNaviView.onDestroy();
        naviPresenter.release();
        finish();
    }

    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    @Override
    public void onNaviMapMode(int arg0) {

    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onNaviViewLoaded() {

    }

    @Override
    public void onScanViewButtonClick() {

    }

    @Override
    public void onNaviSetting() {

    }

    @Override
    public void onLockMap(boolean arg0) {

    }

}
