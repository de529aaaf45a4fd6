/*
 * Runs turn-by-turn navigation between two points through the AMap navigation SDK. start reads the
 * endpoints and the mode from an Intent, sets up the TTS controller and registers both this
 * presenter and the controller as navigation listeners. When the SDK reports that it is
 * initialised, onInitNaviSuccess asks for a walking or driving route, and a successful route
 * calculation starts navigation two seconds later. stop and release shut down the navigator and
 * the speech controller, while clearViews only drops the context and the view.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.teldalia.kt.loc.inf.INaviView;
import com.teldalia.kt.utils.TTSController;

import java.util.ArrayList;
import java.util.List;

public class NaviPresenter implements AMapNaviListener {

    private Context context;
    private INaviView view;
    private AMapNavi navi;

    /**
     * Two-element arrays from the Intent: index 0 is the first NaviLatLng argument and index 1 the
     * second.
     */
    private double[] startPosition;
    private double[] endPosition;
    /**
     * Route mode: 0 walks and 1 drives; it is 1 when the extra is absent.
     */
    private int naviType;

    private NaviLatLng endPoint;
    //起点坐标
    private NaviLatLng startPoint;
    //终点集合
    private List<NaviLatLng> endPoints = new ArrayList<>();
    //起点集合
    private List<NaviLatLng> startPoints = new ArrayList<>();
    private TTSController ttsController;

    public NaviPresenter(Context mContext, INaviView mView) {
        this.context = mContext;
        this.view = mView;
    }

    /**
     * Must run before the SDK calls back, because onInitNaviSuccess reads naviType and the points
     * set here. Each call appends to startPoints and endPoints, and nothing clears them.
     */
    public void start(Intent i) {
        startPosition = i.getDoubleArrayExtra("startPosition");
        endPosition = i.getDoubleArrayExtra("endPosition");
        naviType = i.getIntExtra("naviType", 1);

        startPoint = new NaviLatLng(startPosition[0], startPosition[1]);
        startPoints.add(startPoint);
        endPoint = new NaviLatLng(endPosition[0], endPosition[1]);
        endPoints.add(endPoint);

        ttsController = TTSController.getInstance(context);
        ttsController.init();

        navi = AMapNavi.getInstance(context);
        // If the SDK returns no instance, no listener is registered and onInitNaviSuccess never
        // runs.
        if (navi != null) {
            navi.addAMapNaviListener(this);
            navi.addAMapNaviListener(ttsController);
        }
    }

    public void stop() {
        // stop leaves this presenter registered as a listener; release removes it before
        // destroying the navigator.
        navi.stopNavi();
        navi.destroy();
        ttsController.destroy();
    }

    public void release() {
        navi.stopNavi();
        navi.removeAMapNaviListener(this);
        navi.destroy();
        ttsController.destroy();
    }

    public void pauseTts() {
        ttsController.stopSpeaking();
    }

    /**
     * The callbacks with empty bodies ignore their events; only initialisation success and route
     * success take any action.
     */
    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

        // A naviType other than 0 or 1 requests no route, so navigation never starts.
        if (naviType == 0) {
            navi.calculateWalkRoute(startPoint, endPoint);
        } else if (naviType == 1) {
            // strategyConvert gets true for its first flag and false for the others; if it throws,
            // strategy 0 is used and the route is still requested.
            int mRouteStrategy = 0;
            try {
                mRouteStrategy = navi.strategyConvert(true, false, false, false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Driving uses the one-point lists, with null for the way-point list.
            navi.calculateDriveRoute(startPoints, endPoints, null, mRouteStrategy);
        }

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {

        // This Handler binds to the calling thread's looper; startNavi(1) runs 2000 ms after any
        // successful calculation, whatever the number of routes returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                navi.startNavi(1);
            }
        }, 2000L);

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void onPlayRing(int i) {

    }

    /**
     * Only drops the references; the navigator and speech controller stay as they are, so stop or
     * release is still needed.
     */
    public void clearViews() {
        this.context = null;
        this.view = null;
    }
}
