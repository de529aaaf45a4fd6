/*
 * Keeps one process-wide text-to-speech engine that speaks the guidance texts AMap navigation
 * passes to its listener; all other navigation events are ignored. Callers get the instance and
 * call init to start the engine; the instance can then serve as a navigation listener. destroy
 * shuts the engine down and drops the instance, so a later getInstance builds a fresh one. Speech
 * starts only after the engine's asynchronous init succeeds with a usable language, so texts that
 * arrive earlier are lost.
 */
package com.teldalia.kt.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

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
import com.autonavi.tbt.TrafficFacilityInfo;

import java.util.Locale;

/**
 * 导航语音播报: speaks the navigation's guidance texts with the phone's text-to-speech engine.
 * Without a working engine the texts are dropped.
 */
public class TTSController implements AMapNaviListener {

    private static final String TAG = "TTSController";

    /**
     * Single instance, created lazily under the class lock in getInstance and cleared in destroy.
     */
    private static TTSController ttsManager;

    private Context mContext;
    private TextToSpeech mTts;
    private boolean mReady;

    private TTSController(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized TTSController getInstance(Context context) {
        if (ttsManager == null) {
            ttsManager = new TTSController(context);
        }
        return ttsManager;
    }

    public void init() {
        // A second init keeps the running engine; after destroy, mTts is null again, so init can
        // start a new one.
        if (mTts != null) {
            return;
        }
        mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The mTts check covers a destroy that ran before the engine finished starting.
                if (status == TextToSpeech.SUCCESS && mTts != null) {
                    int result = mTts.setLanguage(Locale.getDefault());
                    // Any language result other than missing data or not supported, such as
                    // LANG_AVAILABLE or LANG_COUNTRY_AVAILABLE, counts as ready.
                    mReady = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
                }
                if (!mReady) {
                    Log.i(TAG, "text to speech unavailable, status " + status);
                }
            }
        });
    }

    private void speak(String text) {
        if (mReady && mTts != null && text != null) {
            // QUEUE_ADD appends after whatever is already being spoken, so consecutive guidance
            // texts play in order instead of cutting each other off.
            mTts.speak(text, TextToSpeech.QUEUE_ADD, null);
        }
    }

    public void stopSpeaking() {
        if (mTts != null) {
            // stop drops the current utterance and the whole queue but leaves the engine usable.
            mTts.stop();
        }
    }

    public void destroy() {
        stopSpeaking();
        if (mTts != null) {
            mTts.shutdown();
            mTts = null;
        }
        mReady = false;
        // Clears the singleton under the same lock that getInstance takes, so the next getInstance
        // makes a new controller, and init must then be called again.
        synchronized (TTSController.class) {
            ttsManager = null;
        }
    }

    @Override
    public void onGetNavigationText(int type, String text) {
        // This is the only navigation event used: type is ignored, and every text is spoken if the
        // engine is ready.
        speak(text);
    }

    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onStartNavi(int type) {
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
    }

    @Override
    public void onEndEmulatorNavi() {
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
    }

    @Override
    public void onReCalculateRouteForYaw() {
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
    }

    @Override
    public void onArrivedWayPoint(int wayId) {
    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {
    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo info) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {
    }

    @Override
    public void showCross(AMapNaviCross cross) {
    }

    @Override
    public void hideCross() {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
    }

    @Override
    public void hideLaneInfo() {
    }

    @Override
    public void notifyParallelRoad(int parallelRoadType) {
    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat stat) {
    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) {
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] infos) {
    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] infos) {
    }

    @Override
    public void onPlayRing(int type) {
    }
}
