/*
 * Shows a wearer's recorded positions for one day on an AMap map and lets the user step through
 * them or watch an animated walk along them. A day comes from the last known location's time at
 * startup or from the calendar popup. addQueryHistoryLocationPacket sends the request through
 * SocketManager, and the answer arrives as a broadcast whose JSON parsejsonData turns into
 * aMapHistoryLocations. initListMarks then builds mMarketList with one marker per point at the
 * same index. indexOfList is the cursor shared by the prev/next buttons, marker taps, the info
 * panel and playback. Playback chains camera animations and a view translation through callbacks,
 * and setWalkStop cancels the chain before the data is replaced.
 */
package com.teldalia.kt.loc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.TrackerLeastData;
import com.teldalia.kt.loc.data.TrackerLocData;
import com.teldalia.kt.loc.data.response.TrackerLocDataResponseData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.MyCalendarView;
import com.teldalia.kt.res.widget.InterceptView;
import com.teldalia.kt.res.widget.KidWalkView;
import com.teldalia.kt.utils.DateUtil;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.MapMarkerUtil;
import com.teldalia.kt.utils.PreferenceUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Implementing the camera listener lets onCameraChangeFinish record the zoom the user leaves the
 * map at, so later camera moves keep it.
 */
public class HistoryLocationActivity extends CustomTitleBarActivity implements AMap.OnCameraChangeListener {
    public static String TAG = "HistoryLocationActivity";
    /**
     * Head image of the current wearer, taken from LoveSdk.mHeadImgMap; both kid-marker styles are
     * built from it, and it may be null when no image is stored.
     */
    private Bitmap circlePhoto;
    private AMap aMap;
    /**
     * Icon for the circle-style kid marker; initData builds it once and addKidMark2 rebuilds it on
     * every call.
     */
    private BitmapDescriptor childView;
    private MapView mMapView;
    /**
     * The single marker for the point being shown; addKidMark and addKidMark2 each destroy the
     * previous one before adding a new one, so at most one exists.
     */
    private Marker kidMarker;
    private KidWalkView kidWalkingView;
    /**
     * The view the TranslateAnimation moves during each playback step; kidWalkingView and
     * ivRoundPic are shown and hidden together through setViewVisible.
     */
    private FrameLayout flWalking;
    private ImageView ivRoundPic;
    private PolylineOptions polylineOpt;
    private Polyline polyline;
    /**
     * Animation of the step under way; setWalkStop sets it to null, which the delayed start of the
     * first step checks before running it.
     */
    private TranslateAnimation translateAnimation;
    /**
     * Target of the step under way: the point after indexOfList, set when the camera has reached
     * the current point.
     */
    private LatLng nextLatlng;
    /**
     * Read once by showCalender to choose the first day to query, then set to null so later calls
     * open the calendar instead.
     */
    private TrackerLeastData mLastLocation;
    private MyCalendarView myCalendarView;
    private PopupWindow calendarPopWindow;
    /*播放时拦截地图触摸的底层布局*/
    private InterceptView ivMapBg;
    /*历史数据显示类型   顶部条*/
    private RelativeLayout locationType;
    private ImageView locTypeImg;
    private TextView locTypeNameTime;
    private TextView locTypeAddress;
    private ImageView locTypeDeleted;
    private RelativeLayout history_data;
    private ImageView history_data_arrow;
    private TextView history_data_tv;
    /*历史数据操作布局*/
    private RelativeLayout mGhlLL;
    private ImageView mPreLL;
    private ImageView mNextLL;
    /*PopupWindow中控件*/
    private TextView tvMonth;
    /**
     * Markers built by initListMarks, one per entry of aMapHistoryLocations and at the same index;
     * getMarderIndex and playback rely on this alignment.
     */
    private ArrayList<Marker> mMarketList;
    /**
     * Points of the loaded day; parsejsonData replaces it with the parsed list and clearMarkList
     * empties it before each reload.
     */
    private List<TrackerLocData> aMapHistoryLocations = new ArrayList<>();
    /**
     * Separate copy of the filtered server list, filled by parsejsonData; clearing or pruning
     * aMapHistoryLocations leaves it untouched.
     */
    private List<TrackerLocData> aMapAllHL = new ArrayList<>();
    /**
     * Entry of aMapHistoryLocations at indexOfList as of the last setCurrentHistoryLocation; an
     * empty reload leaves the old value in place.
     */
    private TrackerLocData currentHistoryLocation;
    private GeocodeSearch geocodeSearch;
    /*
    * 去除噪点时的起始下标
    * */
    int removeNoiseIndex = 0;
    /**
     * Cursor into aMapHistoryLocations and mMarketList, shared by the prev/next buttons, marker
     * taps, the info panel and playback.
     */
    private int indexOfList = 0;
    /**
     * True while playback runs; startWalkandMove checks it before each new step, so clearing it
     * lets a step already under way finish and then stops.
     */
    private boolean isPlay = false;
    /**
     * False from the moment a query is sent until the receiver handles the reply; dialogHandler
     * polls it to decide when to close the progress dialog.
     */
    boolean hasDownFinish = false;
    public static final int HANDLER_DISMISS_DIALOG = 101;

    /**
     * Zoom used by every moveCamera with newLatLngZoom; onCameraChangeFinish keeps it in step with
     * the user and a calendar pick resets it to 13.
     */
    private float mMapZoom = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_history_amap);

        // The map must exist before initLastLocation moves its camera, and the receiver must be
        // registered before showCalender may send a query whose reply comes back by broadcast.
        initMap(savedInstanceState);
        findView();
        initData();
        initLastLocation();
        initReceiver();
        showCalender();

        // Adds this activity to the shared AppUtils.activityS list; onDestroy removes it again.
        AppUtils.activityS.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView needs each lifecycle call forwarded to it; onPause and onDestroy below do
        // the same.
        mMapView.onResume();
        MobclickAgent.onPageStart("HL");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any error the map raises while pausing is swallowed so the analytics calls after it
        // still run.
        try {
            mMapView.onPause();
        } catch (Throwable t) {
        }
        MobclickAgent.onPageEnd("HL");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending dismiss message, so dialogHandler cannot call showCalender and open a
        // popup after the activity is gone.
        dialogHandler.removeMessages(HANDLER_DISMISS_DIALOG);
        dismissProgressDlg();
        // Pairs with registerReceiver in initReceiver.
        unregisterReceiver(broadcastReceiver);
        mMapView.onDestroy();
        AppUtils.activityS.remove(this);
    }

    private void findView() {
        //默认显示当天日期
        Date date = new Date(System.currentTimeMillis());
        centerView.setText("历史位置");
        mRightImageView.setVisibility(View.GONE);
        mRightImageView.setImageResource(R.drawable.history_walking_begin);

        flWalking = (FrameLayout) findViewById(R.id.fl_amap_history_run);
        kidWalkingView = (KidWalkView) findViewById(R.id.kidWalk_amap_history_run);
        ivRoundPic = (ImageView) findViewById(R.id.iv_history_round_conner);
        ivMapBg = (InterceptView) findViewById(R.id.intercept_history_map_bottom);

        /*最开始小人不显示*/
        setViewVisible(View.GONE);
        ivMapBg.setVisibility(View.GONE);

        View view = LayoutInflater.from(this).inflate(R.layout.popuwindow_calendar, null);
        myCalendarView = (MyCalendarView) view.findViewById(R.id.calendarView);
        myCalendarView.setOnItemClickListener(new CalendarItemClickListener());
        // Full-width popup holding the calendar, shown below the title view by showCalender.
        calendarPopWindow = new PopupWindow(view, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, so a tap outside the popup closes it and fires the
        // dismiss listener.
        calendarPopWindow.setFocusable(true);
        calendarPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popuwindow));
        calendarPopWindow.setOutsideTouchable(true);
        calendarPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setDefaultImageArrow();
            }
        });
        // The month buttons inside the popup are routed to this activity's onClick, which moves
        // the calendar and refreshes tvMonth.
        view.findViewById(R.id.id_last_month).setOnClickListener(this);
        view.findViewById(R.id.id_next_month).setOnClickListener(this);
        tvMonth = (TextView) view.findViewById(R.id.id_year_month);
        tvMonth.setText(myCalendarView.getYearAndmonth());

        locationType = (RelativeLayout) findViewById(R.id.location_loctype);
        locationType.setVisibility(View.GONE);

        locTypeImg = (ImageView) findViewById(R.id.loc_loctype_img);
        locTypeNameTime = (TextView) findViewById(R.id.loc_loctype_name);
        locTypeAddress = (TextView) findViewById(R.id.loc_loctype_address);
        locTypeDeleted = (ImageView) findViewById(R.id.loc_loctype_dele);

        history_data = (RelativeLayout) findViewById(R.id.history_data);
        history_data.setOnClickListener(this);
        history_data_arrow = (ImageView) findViewById(R.id.history_data_arrow);
        history_data_arrow.setOnClickListener(this);
        history_data_tv = (TextView) findViewById(R.id.history_data_tv);
        // Shows today's date until showCalender or a calendar pick writes the queried day.
        history_data_tv.setText(DateFormatUtils.format(date, "yyyy-MM-dd"));

        mGhlLL = (RelativeLayout) findViewById(R.id.history_ghl_ll);
        mPreLL = (ImageView) findViewById(R.id.ghl_data_pre_ll);
        mNextLL = (ImageView) findViewById(R.id.ghl_data_next_ll);

        centerView.setOnClickListener(this);
        mImageArrow.setOnClickListener(this);
        mLeftImageView.setOnClickListener(this);
        mRightImageView.setOnClickListener(this);
        // Makes the walking figure ignore touches.
        kidWalkingView.setClickable(false);
        locTypeDeleted.setOnClickListener(this);
        locationType.setOnClickListener(this);
        
        mPreLL.setOnClickListener(this);
        mNextLL.setOnClickListener(this);
    }

    private void setDefaultImageArrow() {
    }

    private void changeImageArrow() {
    }

    private void initData() {
        try {
            // The image is looked up by wearer id; any exception here is swallowed, which leaves
            // childView null until addKidMark2 rebuilds it.
            circlePhoto = LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().currentWearer.getWearerId());
            if (null == circlePhoto) {
            }
            childView = BitmapDescriptorFactory.fromView(MapMarkerUtil.converHistoryLayoutGDView(HistoryLocationActivity.this, circlePhoto, R.drawable.history_circle_mark2));
        } catch (Exception e) {
        }
    }

    private void initLastLocation() {
        try {
            // Last known position of the current wearer, looked up by imei; with none, the camera
            // stays where the map puts it.
            mLastLocation = LoveSdk.getLoveSdk().leastTrackerDataMap.get(LoveSdk.getLoveSdk().currentWearer.imei);
            if (null != mLastLocation) {
                LatLng latlng;
                // A position of exactly 0,0 is replaced by a fixed fallback coordinate; the same
                // pair is checked again in onClick and showMarkerInfo(LatLng).
                if (mLastLocation.loc.getLat() == 0 && mLastLocation.loc.getLon() == 0) {
                    latlng = new LatLng(39.904983, 116.427287);
                } else {
                    latlng = new LatLng(mLastLocation.loc.getLat(), (mLastLocation.loc.getLon()));
                }
                // At this point mMapZoom still holds its initial 13.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, mMapZoom));
            }
        } catch (Throwable t) {
        }
    }

    private void initMap(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.history_amap);
        mMapView.setVisibility(View.VISIBLE);
        // Forwards the saved state to the MapView, which has to happen before getMap is used.
        mMapView.onCreate(savedInstanceState);// 此方法必须调用

        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        // The adapter, click listeners and camera listener are all fields or this activity, so
        // they need no state beyond what the activity holds.
        aMap.setInfoWindowAdapter(infoWindowAdapter);// 设置弹框
        aMap.setOnMarkerClickListener(onMarkerClickListener);// 点击事件
        aMap.setOnInfoWindowClickListener(onInfoWindowClickListener);
        aMap.setOnCameraChangeListener(this);
    }

    private void initPloyLineOption() {
        // Clears the old option's point list before replacing it, then starts a fresh dotted line
        // drawn above zIndex 0 in the abardeen_blue color.
        if (polylineOpt != null) {
            polylineOpt.getPoints().clear();
        }
        polylineOpt = new PolylineOptions();
        polylineOpt.setDottedLine(true);
        polylineOpt.zIndex(1f);
        polylineOpt.color(getResources().getColor(com.teldalia.kt.R.color.abardeen_blue));
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // The history reply arrives as a broadcast with this action; only intents with it reach
        // the receiver.
        filter.addAction("com.teldalia.kt.wearhistoryget");
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * 设置地图手势是否可用
     */
    private void enableMapSroll(boolean isEnable) {
        // Turns all gestures and the scale bar on or off together; playback turns them off so the
        // user cannot move the map while screen offsets are in use.
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setAllGesturesEnabled(isEnable);
        uiSettings.setZoomGesturesEnabled(isEnable);// 是否可通过手势缩放
        uiSettings.setScaleControlsEnabled(isEnable);// 是否显示比例尺
        uiSettings.setScrollGesturesEnabled(isEnable);// 设置地图是否可以通过拖动移动 

        // Also changes the MapView's own click, enabled, focus and child-clipping flags in the
        // same direction.
        mMapView.setClickable(isEnable);
        mMapView.setEnabled(isEnable);
        mMapView.setFocusable(isEnable);
        mMapView.setClipChildren(isEnable);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.teldalia.kt.R.id.ivTitleBtnRightButton) {//播放、停止
            // With no points loaded, the play button only shows a toast and isPlay stays
            // unchanged.
            if (aMapHistoryLocations == null || aMapHistoryLocations.isEmpty()) {
                Toast.makeText(HistoryLocationActivity.this, getString(R.string.history_no_data), Toast.LENGTH_LONG).show();
            } else {
                isPlay = !isPlay;
                if (isPlay) {
                    // Pressing play on the last point restarts from the first one.
                    if (indexOfList == aMapHistoryLocations.size() - 1) {
                        indexOfList = 0;
                    }
                    if (indexOfList == 0) {
                    }
                    setCurrentHistoryLocation();
                    mRightImageView.setImageResource(R.drawable.history_walking_stop);
                    // Playback starts only when the latitude and the longitude each differ from
                    // the fallback coordinate's; otherwise only the button and the overlay change.
                    if (currentHistoryLocation.getLat() != 39.904983 && currentHistoryLocation.getLon() != 116.427287) {
                        enableMapSroll(false);
                        startWalkandMove(currentHistoryLocation.getLatLng());
                    }
                    // Shows the overlay that takes touches away from the map while playing.
                    ivMapBg.setVisibility(View.VISIBLE);
                } else {
                    // Stopping only clears the flag, restores gestures and the icon; a step
                    // already animating runs to its end and the next startWalkandMove call sees
                    // isPlay false.
                    enableMapSroll(true);
                    mRightImageView.setImageResource(R.drawable.history_walking_begin);
                    ivMapBg.setVisibility(View.GONE);
                }
            }
        } else if (id == com.teldalia.kt.R.id.ivTitleName || id == com.teldalia.kt.R.id.img_arrow) {
        } else if (id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {// 返回键
            finish();
        } else if (id == R.id.id_last_month) {
            // The calendar widget changes month itself; tvMonth is refreshed from it afterwards.
            myCalendarView.showLastMonth();
            tvMonth.setText(myCalendarView.getYearAndmonth());
        } else if (id == R.id.id_next_month) {
            myCalendarView.showNextMonth();
            tvMonth.setText(myCalendarView.getYearAndmonth());
        } else if (id == R.id.loc_loctype_dele) {
            locationType.setVisibility(View.GONE);
        } else if (id == R.id.ghl_data_pre_ll) {
            // Both arrows move indexOfList by one within bounds and then refresh the panel and the
            // kid marker.
            showPreData();
        } else if (id == R.id.ghl_data_next_ll) {
            showNextData();
        } else if (id == R.id.history_data || id == R.id.history_data_arrow) {
            changeImageArrow();
            // Reopens the calendar; since mLastLocation was set to null on the first call, this
            // always shows the popup rather than sending a query.
            showCalender();
        }
    }

    /**
     * 设置操作栏是否显示
     *
     * @param visiable
     */
    private void setOperationBarVisiable(int visiable) {
        // Also refreshes the prev/next buttons, which depend on indexOfList and the list size.
        mGhlLL.setVisibility(visiable);
        setOperationBtnEnable();
    }

    /**
     * 跳转到第一条数据
     */
    private void showFirstData() {
        indexOfList = 0;
        setOperationBtnEnable();
        showMarkerInfo(indexOfList);
    }

    /**
     * 跳转到最后一条数据
     */
    private void showLastData() {
        // The index becomes size - 1, which setOperationBtnEnable then answers by disabling the
        // next button.
        indexOfList = aMapHistoryLocations.size() - 1;
        setOperationBtnEnable();
        showMarkerInfo(indexOfList);
    }

    /**
     * 显示前一条数据
     */
    private void showPreData() {
        // Clamped at 0; for example index 0 becomes -1 and then 0 again, so the first point is
        // shown once more.
        indexOfList--;
        if (indexOfList <= 0) {
            indexOfList = 0;
        }
        setOperationBtnEnable();
        showMarkerInfo(indexOfList);
    }

    /**
     * 显示下一条数据
     */
    private void showNextData() {
        indexOfList++;
        // Clamped at the last index; with 5 points, index 4 becomes 5 and then 4 again.
        if (indexOfList >= aMapHistoryLocations.size()) {
            indexOfList = aMapHistoryLocations.size() - 1;
        }
        setOperationBtnEnable();
        showMarkerInfo(indexOfList);
    }

    /**
     * 设置操作按钮的状态
     */
    private void setOperationBtnEnable() {
        // Index 0 disables the previous button and index size - 1 disables the next one; with a
        // single point both are disabled.
        if (indexOfList == 0) {
            mPreLL.setEnabled(false);
            mPreLL.setBackgroundResource(R.drawable.history_data_before_press);
        } else {
            mPreLL.setEnabled(true);
            mPreLL.setBackgroundResource(R.drawable.history_data_before_selector);
        }
        if (indexOfList == aMapHistoryLocations.size() - 1) {
            mNextLL.setEnabled(false);
            mNextLL.setBackgroundResource(R.drawable.history_data_after_press);
        } else {
            mNextLL.setEnabled(true);
            mNextLL.setBackgroundResource(R.drawable.history_data_after_selector);
        }
    }

    /***
     * 自定义InfoWindow 自定义气泡显示
     * 
     * @param marker
     */
    protected View render(Marker marker) {
		// Builds the bubble from history_info_widow each time it is asked for, filling it from the
		// marker's title and snippet.
		View infoWindow = getLayoutInflater().inflate(R.layout.history_info_widow, null);
		LinearLayout bg_LL = (LinearLayout) infoWindow.findViewById(R.id.line_history_info_window_bg);
		// Fully transparent background, so only the layout's text and the layout around it show.
		bg_LL.setBackgroundColor(0x00000000);
		
		String title;
		String snippet;
		TextView titleUi = (TextView) infoWindow.findViewById(R.id.tv_history_info_window_time);
		TextView snippetUi = (TextView) infoWindow.findViewById(R.id.tv_history_info_window_address);
		title = marker.getTitle();
		// A blank title or snippet leaves its view empty; otherwise it gets the dark gray color
		// span and a size of 15 for the title and 12 for the snippet.
		if (StringUtils.isNotBlank(title)) {
			SpannableString titleText = new SpannableString(title);
			titleText.setSpan(new ForegroundColorSpan(getResources().getColor(com.teldalia.kt.R.color.color_blackgray_text)), 0, titleText.length(), 0);
			titleUi.setTextSize(15);
			titleUi.setText(titleText);
		} else {
			titleUi.setText("");
		}
		snippet = marker.getSnippet();
		if (StringUtils.isNotBlank(snippet)) {
			SpannableString snippetText = new SpannableString(snippet);
			snippetText.setSpan(new ForegroundColorSpan(getResources().getColor(com.teldalia.kt.R.color.color_blackgray_text)), 0, snippetText.length(), 0);
			snippetUi.setTextSize(12);
			snippetUi.setText(snippetText);
		} else {
			snippetUi.setText("");
		}

		return infoWindow;
	}

    AMap.OnInfoWindowClickListener onInfoWindowClickListener = new AMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            // Tapping the bubble toggles playback; starting from here changes only the flag and
            // the button icon before calling startWalkandMove with the current point.
            if (isPlay) {
                isPlay = false;
                mRightImageView.setImageResource(R.drawable.history_walking_begin);
            } else {
                isPlay = true;
                mRightImageView.setImageResource(R.drawable.history_walking_stop);
                startWalkandMove(currentHistoryLocation.getLatLng());
            }
        }
    };

    AMap.OnMarkerClickListener onMarkerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            Log.i(TAG, "点击了marker>" + marker.getId());
            // Puts the circle-style kid marker on the tapped point and fills the panel; for the
            // kid marker itself the panel is shown but left unchanged.
            addKidMark2(marker.getPosition());
            showMarkerInfo(marker);
            // Returning false lets the map also apply its own marker-click handling.
            return false;
        }
    };

    AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {

        /**
         * 监听自定义infowindow窗口的infowindow事件回调
         */
        @Override
        public View getInfoWindow(Marker marker) {
            // Both callbacks return the same rendered view.
            return render(marker);
        }
        /**
         * 监听自定义infowindow窗口的infocontents事件回调 
         */
        @Override
        public View getInfoContents(Marker marker) {
            return render(marker);
        }
    };

    /**
     * 运动与移动的结合
     */
    public void startWalkandMove(final LatLng firstLatLng) {
        // With a single point there is nothing to walk to: the kid marker and its bubble are
        // placed and the first route marker is made visible.
        if (aMapHistoryLocations.size() == 1) {
            addKidMark(firstLatLng);
            showMarkerInfo(new LatLng(currentHistoryLocation.getLat(),currentHistoryLocation.getLon()));
            mMarketList.get(0).setVisible(true);
        } else {
            // Hides the walking figure between steps; it is shown again once a translation starts.
            setViewVisible(View.GONE);
            if (isPlay) {
                // Read only for the log line below.
                float mZoom = aMap.getCameraPosition().zoom;
                Log.i(TAG, "startWalkandMove mZoom start" + mZoom);
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(firstLatLng));
                // Jumps and then animates for 800 ms to the current point, so every step starts
                // with that point at the same place on screen.
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(firstLatLng), 800, new AMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        // On the last point playback ends: the figure stops, the controls return
                        // to the idle state and the kid marker is removed.
                        if (indexOfList == aMapHistoryLocations.size() - 1) {//如果地图视角已经在最后一个点，停止
                            kidWalkingView.stopWalking();
                            mRightImageView.setImageResource(R.drawable.history_walking_begin);
                            isPlay = false;
                            ivMapBg.setVisibility(View.GONE);
                            enableMapSroll(true);
                            nextLatlng = null;
                            if (kidMarker != null) {
                                kidMarker.destroy();
                            }
                        } else {
                            // The step's target is the point after the cursor; the cursor itself
                            // only advances when the translation ends.
                            nextLatlng = aMapHistoryLocations.get(indexOfList + 1).getLatLng();
                            float length = AMapUtils.calculateLineDistance(firstLatLng, nextLatlng);
                            // Distance divided by 6 goes through MapMarkerUtil.getScal, but the
                            // check below turns any result into 15, so every step zooms to 15; for
                            // 900 m the input to getScal is 150 and the zoom used is still 15.
                            float f = length / 6;//距离的级别
                            f = MapMarkerUtil.getScal(f);
                            float mZoom_move = aMap.getCameraPosition().zoom;
                            Log.i(TAG, "startWalkandMove mZoom move" + mZoom_move);
                            Log.i(TAG, "startWalkandMove mZoom move f=" + f);
                            if (f != 15) {
                                f = 15;
                            }

                            // Zooms for 1100 ms before measuring, because screen positions depend
                            // on the zoom the camera ends at.
                            aMap.animateCamera(CameraUpdateFactory.zoomTo(f), 1100, new AMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    if (aMapHistoryLocations == null || aMapHistoryLocations.isEmpty()) {
                                    } else {
                                        // Both points are converted only after the zoom finishes,
                                        // so the pixel offset matches what is on screen.
                                        Point pointLast = toScreenPoint(nextLatlng);//转换屏幕坐标
                                        Point pointFirst = toScreenPoint(firstLatLng);
                                        // Moves the view by the screen difference of the two
                                        // points; from (540, 960) to (700, 800) it moves 160 px
                                        // right and 160 px up over 1211 ms.
                                        translateAnimation = new TranslateAnimation(0, pointLast.x - pointFirst.x, 0, pointLast.y - pointFirst.y);
                                        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                                        translateAnimation.setDuration(1211);
                                        // The view returns to its layout position when the step
                                        // ends, while the next step moves the camera to the point
                                        // just reached.
                                        translateAnimation.setFillAfter(false);
                                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                                // The kid marker is removed while the figure walks,
                                                // so the two do not show at once.
                                                if (null != kidMarker) {
                                                    kidMarker.hideInfoWindow();
                                                    kidMarker.destroy();
                                                    mMapView.invalidate();
                                                }
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                // Advances the cursor, then puts the kid marker and
                                                // its bubble on the new point and reveals that
                                                // point's route marker before the next step begins.
                                                if (indexOfList < aMapHistoryLocations.size() - 1) {
                                                    indexOfList++;
                                                    setCurrentHistoryLocation();
                                                }

                                                addKidMark(currentHistoryLocation.getLatLng());
                                                showMarkerInfo(kidMarker.getPosition());
                                                mMarketList.get(indexOfList).setVisible(true);
                                                // Each step starts the next one from its end
                                                // callback, so playback runs as a chain of callbacks
                                                // and not as a loop.
                                                startWalkandMove(currentHistoryLocation.getLatLng());
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {
                                            }
                                        });
                                        kidWalkingView.beginWalking();
                                        // The first step places the kid marker on point 0, shows
                                        // its bubble after 200 ms and starts walking after 1300
                                        // ms; later steps start walking at once.
                                        if (indexOfList == 0) {
                                            addKidMark(currentHistoryLocation.getLatLng());
                                            mMarketList.get(0).setVisible(true);
                                            setViewVisible(View.GONE);
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    showMarkerInfo(kidMarker.getPosition());
                                                }
                                            }, 200);
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    // A stop in the meantime has dropped the step.
                                                    if (translateAnimation != null) {
                                                        flWalking.startAnimation(translateAnimation);
                                                    }
                                                }
                                            }, 1300);
                                        } else {
                                            flWalking.startAnimation(translateAnimation);
                                        }
                                        // The figure is made visible only now, after its animation
                                        // has been set up.
                                        setViewVisible(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    }

    /**
     * 终止运动
     */
    private void setWalkStop() {
        // Used by the receiver before a new list loads; it also returns the play button, gestures
        // and overlay to the idle state.
        enableMapSroll(true);
        isPlay = false;
        ivMapBg.setVisibility(View.GONE);
        mRightImageView.setImageResource(R.drawable.history_walking_begin);
        if (null != translateAnimation) {
            // The step is cancelled on the view it runs on, without its end callback, which would
            // go on walking through a list that is about to be cleared or replaced.
            translateAnimation.setAnimationListener(null);
            flWalking.clearAnimation();
            translateAnimation = null;
            setViewVisible(View.GONE);
        }
        // The camera step under way is cancelled too, for the same reason.
        aMap.stopAnimation();
        if (null != kidMarker) {
            kidMarker.hideInfoWindow();
            kidMarker.destroy();
        }
    }

    /**
     * 在指定位置添加小孩标记
     */
    private void addKidMark(LatLng kidLatLng) {
        // Uses the walking-style icon built from circlePhoto, unlike addKidMark2, which uses the
        // circle-style icon.
        if (null != kidMarker) {
            kidMarker.destroy();
        }
        BitmapDescriptorFactory bitmapDecriptorFactory = new BitmapDescriptorFactory();
        kidMarker = aMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromView(MapMarkerUtil.converLayout2KidwalkView(HistoryLocationActivity.this, circlePhoto)))
                .position(kidLatLng)
                .visible(true));
        mMapView.invalidate();
    }

    private void addKidMark2(LatLng kidLatLng) {
        if (null != kidMarker) {
            // Removes the old marker from the map and destroys it before adding the new one.
            kidMarker.remove();
            kidMarker.destroy();
        }
        childView = BitmapDescriptorFactory.fromView(MapMarkerUtil.converHistoryLayoutGDView(HistoryLocationActivity.this, circlePhoto, R.drawable.history_circle_mark2));
        kidMarker = aMap.addMarker(new MarkerOptions().icon(childView).position(kidLatLng).visible(true));
    }

    /**
     * 标记集合体
     */
    void initListMarks() {
        // All route markers share one icon and are centred on their point by the 0.5, 0.5 anchor.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.history_circle_mark);
        if (mMarketList == null) {
            mMarketList = new ArrayList<Marker>();
        } else {
            mMarketList.clear();
        }
        for (int i = 0; i < aMapHistoryLocations.size(); i++) {
            // Added in list order, so marker i belongs to aMapHistoryLocations entry i.
            Marker marker = aMap.addMarker(new MarkerOptions().icon(icon).position(aMapHistoryLocations.get(i).getLatLng()).anchor(0.5f, 0.5f));
            mMarketList.add(marker);
            mMarketList.get(i).setVisible(true);
        }
        mMapView.invalidate();
        // The prev/next bar shows only when at least one point exists.
        if (aMapHistoryLocations.size() > 0) {
            setOperationBarVisiable(View.VISIBLE);
        } else {
            setOperationBarVisiable(View.GONE);
        }
    }

    /**
     * 清除marker
     */
    private void clearMarkList() {
        try {
            // Destroys every marker the map reports on screen; an error here is logged and the
            // listed markers are still handled below.
            List<Marker> mapScreenMarkers = aMap.getMapScreenMarkers();
            if (null != mapScreenMarkers && !mapScreenMarkers.isEmpty()) {
                for (int i = 0; i < mapScreenMarkers.size(); i++) {
                    mapScreenMarkers.get(i).destroy();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "clearMarkList 清除marker exception");
        }

        // Only visible markers are destroyed here, but the list itself is emptied either way.
        if (mMarketList != null) {
            for (int i = 0; i < mMarketList.size(); i++) {
                if (mMarketList.get(i) != null && mMarketList.get(i).isVisible()) {
                    mMarketList.get(i).destroy();
                }
            }
            mMarketList.clear();
            Log.i(TAG, "clearMarkList 清掉mMarketList所有标记");
        }
        // Empties the current list object; parsejsonData then puts a new list in its place.
        if (aMapHistoryLocations != null) {
            aMapHistoryLocations.clear();
        }
        mMapView.invalidate();
    }

    /**
     * 隐藏标记点
     */
    private void hideListMarkers() {
        // Hides every route marker but keeps them in the list, so indexes stay aligned.
        for (int i = 0; i < mMarketList.size(); i++) {
            if (mMarketList.get(i) != null) {
                mMarketList.get(i).setVisible(false);
            }
        }
        mMapView.invalidate();
    }

    private void setViewVisible(int visible) {
        ivRoundPic.setVisibility(visible);
        kidWalkingView.setVisibility(visible);
    }

    private void setCurrentHistoryLocation() {
        // With an empty list the previous value is kept and only a log line is written.
        if (aMapHistoryLocations != null && !aMapHistoryLocations.isEmpty()) {
            currentHistoryLocation = aMapHistoryLocations.get(indexOfList);
        } else {
            Log.i(TAG, "服务器无此当天历史数据");
        }
    }

    public Point toScreenPoint(LatLng latlon) {
    	// The result depends on the camera at the moment of the call, which is why playback calls
    	// this after the zoom has finished.
    	Projection projection = aMap.getProjection();
    	return projection.toScreenLocation(latlon);
    }
    
    /**
     * 显示信息窗口
     */
    private void showMarkerInfo(LatLng latlon) {
		// Skips a null position and the fallback coordinate, so no address is sought for it.
		if (null != latlon && !(latlon.latitude == 39.904983 && latlon.longitude == 116.427287)) {
			// Cached addresses are keyed by latitude and longitude joined as text; for 1.5 and
			// 2.25 the key is "1.52.25".
			String address = PreferenceUtil.getValue(HistoryLocationActivity.this, "" + latlon.latitude + latlon.longitude, "");
			if (TextUtils.isEmpty(address)) {
				// The geocoder is made on first use and shared by every showMarkerInfo overload;
				// all replies go to onGeocodeSearchListener.
				if (geocodeSearch == null) {
					geocodeSearch = new GeocodeSearch(HistoryLocationActivity.this);
					geocodeSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);
				}

				LatLonPoint tracerLatLonPoint = new LatLonPoint(latlon.latitude, latlon.longitude);
				// Reverse-geocodes within 200 m; the reply updates the panel text, not the bubble.
				RegeocodeQuery query = new RegeocodeQuery(tracerLatLonPoint, 200, GeocodeSearch.AMAP);
				geocodeSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求

				// With nothing cached the bubble shows only the time range, since an empty address
				// sets no snippet.
				showInfoWindow(address);
			} else {
                // A cached address is shown only when a kid marker exists.
                if (null != kidMarker) {
					showInfoWindow(address);			
				}
			}
		}		
	}
    
    /**
     * locationType中显示信息
     * @param marker
     */
    private void showMarkerInfo(Marker marker) {
        // The panel is shown before anything else, so it stays visible even when the method ends
        // early or fails.
        locationType.setVisibility(View.VISIBLE);
        try {
            if (null != marker) {
                // getMarderIndex returns -1 for a marker not in mMarketList, such as the walking
                // marker, and the method then ends with only the panel made visible.
                int marderIndex = getMarderIndex(marker);
                if (marderIndex < 0) return;
                // A tapped route marker moves the shared cursor, so the arrows and playback
                // continue from it.
                indexOfList = marderIndex;
                setOperationBtnEnable();
                TrackerLocData tmpLocData = aMapHistoryLocations.get(marderIndex);
                if (tmpLocData != null) {
                    // Location types 0 to 3 each have their own icon; any other value uses the
                    // same icon as type 1.
                    if (tmpLocData.getLocType() == 0) { //gps 定位
                        locTypeImg.setImageResource(R.drawable.loctype_gps);
                    } else if (tmpLocData.getLocType() == 1) { //基站
                        locTypeImg.setImageResource(R.drawable.loctype_agqs);
                    } else if (tmpLocData.getLocType() == 2) { //wifi定位
                        locTypeImg.setImageResource(R.drawable.loctype_wifi);
                    } else if (tmpLocData.getLocType() == 3) { //wifi定位校正
                        locTypeImg.setImageResource(R.drawable.loctype_wifi_correction);
                    } else {
                        locTypeImg.setImageResource(R.drawable.loctype_agqs);
                    }
                    String strDate = "";
                    if (!TextUtils.isEmpty(tmpLocData.time)) {
                        // A twelve-digit time laid out as yyMMddHHmmss becomes "20yy-MM-dd
                        // HH:mm:ss"; a shorter non-empty one throws, and the catch below leaves
                        // the panel partly filled.
                        strDate = "20" + tmpLocData.time.substring(0, 2) + "-" + tmpLocData.time.substring(2, 4) + "-" + tmpLocData.time.substring(4, 6) + " " + tmpLocData.time.substring(6, 8) + ":" + tmpLocData.time.substring(8, 10) + ":" + tmpLocData.time.substring(10, 12);
                    }
                    locTypeNameTime.setText(LoveSdk.getLoveSdk().currentWearer.getWearerName() + "   " + strDate);
                    // Placeholder text that a successful geocode reply then replaces.
                    locTypeAddress.setText(getString(R.string.history_no_locaddress));
                    if (geocodeSearch == null) {
                        geocodeSearch = new GeocodeSearch(HistoryLocationActivity.this);
                        geocodeSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);
                    }

                    LatLonPoint tracerLatLonPoint = new LatLonPoint(tmpLocData.lat, tmpLocData.lon);
                    // Searches within 50 m of the point's stored lat and lon.
                    RegeocodeQuery query = new RegeocodeQuery(tracerLatLonPoint, 50, GeocodeSearch.AMAP);
                    geocodeSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
                }
            }
        } catch (Exception e) {
        }
    }

    private void showMarkerInfo(int i) {
        locationType.setVisibility(View.VISIBLE);
        try {
            // An index outside the list throws and is swallowed, leaving the panel visible with
            // its previous content.
            TrackerLocData tmpLocData = aMapHistoryLocations.get(i);
            if (tmpLocData != null) {
                if (tmpLocData.getLocType() == 0) { //gps 定位
                    locTypeImg.setImageResource(R.drawable.loctype_gps);
                } else if (tmpLocData.getLocType() == 1) { //基站
                    locTypeImg.setImageResource(R.drawable.loctype_agqs);
                } else if (tmpLocData.getLocType() == 2) { //wifi定位
                    locTypeImg.setImageResource(R.drawable.loctype_wifi);
                } else if (tmpLocData.getLocType() == 3) { //wifi定位校正
                    locTypeImg.setImageResource(R.drawable.loctype_wifi_correction);
                } else {
                    locTypeImg.setImageResource(R.drawable.loctype_agqs);
                }
                String strDate = "";
                if (!TextUtils.isEmpty(tmpLocData.time)) {
                    strDate = "20" + tmpLocData.time.substring(0, 2) + "-" + tmpLocData.time.substring(2, 4) + "-" + tmpLocData.time.substring(4, 6) + " " + tmpLocData.time.substring(6, 8) + ":" + tmpLocData.time.substring(8, 10) + ":" + tmpLocData.time.substring(10, 12);
                }
                locTypeNameTime.setText(LoveSdk.getLoveSdk().currentWearer.getWearerName() + "   " + strDate);
                locTypeAddress.setText(getString(R.string.history_no_locaddress));
                if (geocodeSearch == null) {
                    geocodeSearch = new GeocodeSearch(HistoryLocationActivity.this);
                    geocodeSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);
                }

                LatLonPoint tracerLatLonPoint = new LatLonPoint(tmpLocData.lat, tmpLocData.lon);
                RegeocodeQuery query = new RegeocodeQuery(tracerLatLonPoint, 50, GeocodeSearch.AMAP);
                geocodeSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求

                // Unlike the marker overload, this one also moves the circle-style kid marker and
                // the camera to the point, keeping the user's zoom.
                addKidMark2(tmpLocData.getLatLng());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(tmpLocData.getLatLng(), mMapZoom));
            }
        } catch (Exception e) {
        }
    }

    GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            // Only result code 1000 with a formatted address changes the text; replies apply in
            // the order they arrive, so the last one to return sets the panel.
            if (rCode == 1000) {
                if (null != result && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                    String txtAddress = result.getRegeocodeAddress().getFormatAddress();
                    locTypeAddress.setText(txtAddress);
                }
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {
        }
    };

    /**
     * 更新infowindow
     */
    private void showInfoWindow(String address) {
		// Requires currentHistoryLocation and kidMarker to be set; the title runs from the current
		// point's time to the next point's time.
		String startTime = DateUtil.formate24HourbySubstring(currentHistoryLocation.time);
		// On the last point both ends use the last point's time, as there is no next one.
		String endTime = DateUtil.formate24HourbySubstring(indexOfList + 1 < aMapHistoryLocations.size() ? 
				aMapHistoryLocations.get(indexOfList + 1).time : aMapHistoryLocations.get(aMapHistoryLocations.size() - 1).time);
		kidMarker.setTitle(startTime + " - " + endTime);
		
		// 地址不为空，则设置
		if (StringUtils.isNotBlank(address)) {
			kidMarker.setSnippet(address);
		}
		kidMarker.showInfoWindow();
	}

    private int getMarderIndex(Marker marker) {
        // Compares with equals against each route marker and returns the first match, or -1 when
        // the marker is not one of them.
        int i = -1;
        for (i = 0; i < mMarketList.size(); i++) {
            if (marker.equals(mMarketList.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Fires after the user or an animation changes the camera, so playback's fixed zoom of 15
        // is also remembered.
        mMapZoom = aMap.getCameraPosition().zoom;
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action only closes the dialog.
            if (intent.getAction().equals("com.teldalia.kt.wearhistoryget")) {
                // Playback is stopped and every overlay cleared before the old list is dropped, so
                // no callback walks a list that is about to change.
                setWalkStop();//停止小人与路径运动
                removePolyline();
                clearMarkList();//清除图标

                String status = intent.getStringExtra("status");//0成功
                String strMsg = intent.getStringExtra("msg");
                // Status "0" means the message holds the JSON to parse; otherwise a non-empty
                // message is shown as a toast and the list stays empty.
                if (status.equals("0")) {
                    parsejsonData(strMsg);
                } else {
                    if (!TextUtils.isEmpty(strMsg)) {
                        Toast.makeText(HistoryLocationActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                    }
                }
                // Sets hasDownFinish so the pending dialogHandler message closes the dialog and
                // reopens the calendar when nothing was loaded.
                dismissDialog();
                hasDownFinish = true;

                // The cursor and the noise anchor restart at 0 for the new list before markers are
                // built and the first point is shown.
                indexOfList = 0;
                removeNoiseIndex = 0;
                initListMarks();
                setCurrentHistoryLocation();
                moveToFirstLocation();//移动到第一个点
            } else {
                dismissDialog();
            }
        }
    };

    protected void showCalender() {
        if (null != mLastLocation) {
            // At startup the day of the last known location is queried; after that mLastLocation
            // is null and the calendar opens instead.
            String lastLocTime = mLastLocation.time;
            if (StringUtils.isNotBlank(lastLocTime)) {
                lastLocTime = "20" + lastLocTime;
                // After prefixing "20", characters 0-4, 4-6 and 6-8 give year, month and day,
                // shown as yyyy-MM-dd.
                String _dateStr = String.format("%s-%s-%s", StringUtils.substring(lastLocTime, 0, 4), StringUtils.substring(lastLocTime, 4, 6), StringUtils.substring(lastLocTime, 6, 8));
                history_data_tv.setText(_dateStr);
                addQueryHistoryLocationPacket(DateUtil.formateLastLocationTime2HistoryTime(lastLocTime));
            } else {
                // Without a time the popup opens after 500 ms, and after 300 ms when no last
                // location exists; both skip it if the activity is finishing.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!isFinishing()) {
                            calendarPopWindow.showAsDropDown(centerView);
                        }
                    }
                }, 500);
            }
            mLastLocation = null;
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!isFinishing()) {
                        calendarPopWindow.showAsDropDown(centerView);
                    }
                }
            }, 300);
        }
    }

    private void addQueryHistoryLocationPacket(String time) {
        // Without a network only a toast appears, and hasDownFinish keeps its previous value.
        if (!SocketUtils.hasNetwork(HistoryLocationActivity.this)) {
            Toast.makeText(HistoryLocationActivity.this, getString(com.teldalia.kt.R.string.err_network), Toast.LENGTH_SHORT).show();
        } else {
            showDialog();
            // Marks the query as pending until the receiver sets the flag back to true.
            hasDownFinish = false;
            SocketManager.addTrackerHistoryGetPkg(LoveSdk.getLoveSdk().currentWearer.imei, time);
        }
    }

    private void showDialog() {
        // The first check of the reply comes after 1680 ms (3360 / 2).
        showProgressDlg(getString(R.string.dialog_message_history_location));
        postDelayDismissDialog(3360 / 2);
    }

    private void dismissDialog() {
        dismissProgressDlg();
    }

    private void postDelayDismissDialog(long times) {
        // Removing the pending message first keeps at most one dismiss check queued.
        dialogHandler.removeMessages(HANDLER_DISMISS_DIALOG);
        Message msg = new Message();
        msg.what = HANDLER_DISMISS_DIALOG;
        dialogHandler.sendMessageDelayed(msg, times);
    }

    Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_DISMISS_DIALOG:
                    // While no reply has come, the check repeats every 200 ms; once it has, the
                    // dialog closes and an empty result reopens the calendar.
                    if (hasDownFinish) {
                        dismissDialog();
                        if (currentHistoryLocation == null || aMapHistoryLocations.isEmpty()) {
                            showCalender();
                        }
                    } else {
                        postDelayDismissDialog(200);
                    }
                    break;
            }
        }
    };

    private void addPolylineOpt(LatLng latLng) {
        if (aMapHistoryLocations != null) {
            // Each call adds the point and draws a new polyline from all points so far; the field
            // keeps only the last one drawn.
            polylineOpt.add(latLng);
            polyline = aMap.addPolyline(polylineOpt);
            if (aMapHistoryLocations.size() > 15) {
            }
        }
    }

    private void removePolyline() {
        if (polyline != null) {
            // Removes the tracked line, then clears every overlay on the map, markers included.
            polyline.remove();
            polyline = null;
        }
        aMap.clear();
    }

    private void moveToFirstLocation() {
        // Does nothing when the reply left no points or no current point; otherwise it shows point
        // 0 with the user's zoom.
        if (currentHistoryLocation != null && !aMapHistoryLocations.isEmpty()) {
            indexOfList = 0;
            setCurrentHistoryLocation();
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentHistoryLocation.getLatLng(), mMapZoom));
            showMarkerInfo(indexOfList);
        }
    }

    protected void parsejsonData(String msg) {
        Gson gson = new Gson();
        try {
            // Entries whose lat and lon are both 0 are dropped, walking backwards so a removal
            // never shifts an entry not yet checked; any exception, including a null parse result,
            // is swallowed and the list stays empty.
            TrackerLocDataResponseData trackerLocDataResponseData = gson.fromJson(msg, TrackerLocDataResponseData.class);
            //过滤经纬度为 lat=0，lon=0.000000 的数据
            for(int i=trackerLocDataResponseData.list.size()-1;i>=0;i--){
                if(trackerLocDataResponseData.list.get(i).lat==0&&trackerLocDataResponseData.list.get(i).lon==0){
                    trackerLocDataResponseData.list.remove(i);
                }
            }
            // The filtered list is used directly, while aMapAllHL gets its own copy.
            aMapHistoryLocations = trackerLocDataResponseData.list;
            aMapAllHL.clear();
            aMapAllHL.addAll(trackerLocDataResponseData.list);
            Log.i(TAG, "历史位置数据长度》" + aMapHistoryLocations.size());
            // An empty day shows a toast; dialogHandler will then reopen the calendar.
            if (null == aMapHistoryLocations || aMapHistoryLocations.size() <= 0) {
                Toast.makeText(HistoryLocationActivity.this, getString(R.string.history_no_data), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 移除一小时内500米以内的点
     */
    private void remove500MeterOtherPoint() {
        // Each call sorts the list in the order TrackerLocData's compareTo defines and takes the
        // entry at removeNoiseIndex as anchor.
        if (aMapHistoryLocations != null) {
            Log.i(TAG, "从下标：" + removeNoiseIndex + " 开始移除");
            if (removeNoiseIndex >= 0 && removeNoiseIndex < aMapHistoryLocations.size()) {
                Collections.sort(aMapHistoryLocations);
                List<TrackerLocData> removeLis = new ArrayList<>();
                for (int i = removeNoiseIndex; i < aMapHistoryLocations.size(); i++) {
                    if (i != removeNoiseIndex) {
                        String strFromTime = aMapHistoryLocations.get(removeNoiseIndex).time;
                        long dateDiff = DateUtil.calculateDate(aMapHistoryLocations.get(i).time, strFromTime);
                        // Scanning stops at the first point more than 3600000 ms after the anchor,
                        // as DateUtil.calculateDate reports the gap.
                        if (dateDiff > 3600000) {
                            Log.i(TAG, "跳出移除循环！");
                            break;
                        } else {
                            float _disMeter = AMapUtils.calculateLineDistance(aMapHistoryLocations.get(removeNoiseIndex).getLatLng(), aMapHistoryLocations.get(i).getLatLng());//两点的距离
                            // Points within 500 m of the anchor are collected, except the last
                            // entry of the list, which is kept.
                            if (_disMeter < 500 && i != aMapHistoryLocations.size() - 1) {
                                removeLis.add(aMapHistoryLocations.get(i));
                            }
                        }
                    }
                }
                this.aMapHistoryLocations.removeAll(removeLis);
                removeNoiseIndex++;
                Log.i(TAG, "移除点后,集合的长度》" + aMapHistoryLocations.size());
                // Moves the anchor on by one and recurses until it reaches the list size, so the
                // recursion depth grows with the list.
                remove500MeterOtherPoint();
            } else {
                Log.i(TAG, "最终集合长度》" + aMapHistoryLocations.size());
            }
        }
    }

    private void removeNearlyPoint(int index, int distance) {
        // Walks from the end down to index, removing each point within distance metres and within
        // 3600000 ms of the point at index, so removals do not shift points not yet checked.
        for (int i = aMapHistoryLocations.size() - 1; i >= index; i--) {
            float length = AMapUtils.calculateLineDistance(aMapHistoryLocations.get(index).getLatLng(), aMapHistoryLocations.get(i).getLatLng());
            String strFromTime = aMapHistoryLocations.get(index).time;
            long dateDiff = DateUtil.calculateDate(aMapHistoryLocations.get(i).time, strFromTime);
            if (dateDiff <= 3600000 && length <= distance) {
                aMapHistoryLocations.remove(i);
            }
        }
        // Recurses on the next index until index equals the list size.
        if (index != aMapHistoryLocations.size()) {
            removeNearlyPoint(index + 1, distance);
        }
    }

    /**
     * 移除不必要的点
     */
    private void removeNoisePoint() {
        if (aMapHistoryLocations != null) {
            Log.i(TAG, "removeNoisePoint 从下标：" + removeNoiseIndex + " 开始移除");
            if (removeNoiseIndex >= 0 && removeNoiseIndex < aMapHistoryLocations.size()) {
                // Like remove500MeterOtherPoint, it sorts, takes removeNoiseIndex as anchor and
                // recurses one anchor further per call.
                Collections.sort(aMapHistoryLocations);
                List<TrackerLocData> removeLis = new ArrayList<>();
                for (int i = removeNoiseIndex; i < aMapHistoryLocations.size(); i++) {
                    if (i != removeNoiseIndex) {
                        float _disMeter = AMapUtils.calculateLineDistance(aMapHistoryLocations.get(removeNoiseIndex).getLatLng(), aMapHistoryLocations.get(i).getLatLng());//两点的距离
                        String strFromTime = aMapHistoryLocations.get(removeNoiseIndex).time;
                        long dateDiff = DateUtil.calculateDate(aMapHistoryLocations.get(i).time, strFromTime);
                        // Distance is divided by the time gap; a gap of 0 gives infinity for any
                        // distance above 0, which removes the point, and NaN for a distance of 0,
                        // which falls through to the 50 m rule.
                        if (_disMeter / dateDiff > 34) {// 速度过快的点
                            removeLis.add(aMapHistoryLocations.get(i));
                        } else {
                            if (_disMeter < 50) {
                                removeLis.add(aMapHistoryLocations.get(i));
                            } else {
                                // Within 600000 ms of the anchor, points under 500 m are removed;
                                // for example a point 300 m away 5 minutes later, with a ratio of
                                // 0.001, is removed here.
                                if (dateDiff < 10 * 60 * 1000) { //10min
                                    if (_disMeter < 500) {
                                        removeLis.add(aMapHistoryLocations.get(i));
                                    } else {
                                        // From 500 m up within that window, a type 1 point after a
                                        // type 2 anchor is removed, as is a type 1 point after a
                                        // type 1 anchor when it is over 1000 m away.
                                        if (aMapHistoryLocations.get(removeNoiseIndex).getLocType() == 2 &&
                                                aMapHistoryLocations.get(i).getLocType() == 1) {
                                            removeLis.add(aMapHistoryLocations.get(i));
                                        } else if (aMapHistoryLocations.get(removeNoiseIndex).getLocType() == 1 &&
                                                aMapHistoryLocations.get(i).getLocType() == 1) {
                                            if (_disMeter > 1000) {
                                                removeLis.add(aMapHistoryLocations.get(i));
                                            }
                                        }
                                    }
                                } else {
                                    // Beyond 600000 ms the scan ends at the first gap over 3600000
                                    // ms; below that, only points more than 100000 m away are
                                    // removed.
                                    if (dateDiff > 3600000) {
                                        Log.i(TAG, "removeNoisePoint 跳出移除循环！");
                                        break;
                                    } else {
                                        if (_disMeter > 100000) {
                                            removeLis.add(aMapHistoryLocations.get(i));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                this.aMapHistoryLocations.removeAll(removeLis);
                removeNoiseIndex++;
                Log.i(TAG, "removeNoisePoint 移除点后,集合的长度》" + aMapHistoryLocations.size());
                removeNoisePoint();
            } else {
                Log.i(TAG, "removeNoisePoint 最终集合长度》" + aMapHistoryLocations.size());
            }
        }
    }
    private class CalendarItemClickListener implements MyCalendarView.OnItemClickListener {
        @Override
        public void OnItemClick(Date selectedStartDate) {
            // Closes the popup, shows the picked day and queries it from its start.
            calendarPopWindow.dismiss();
            history_data_tv.setText(DateFormatUtils.format(selectedStartDate, "yyyy-MM-dd"));
            // The day is sent as yyyyMMdd followed by "000000".
            String strQueryTime = DateFormatUtils.format(selectedStartDate, "yyyyMMdd") + "000000";
            
            addQueryHistoryLocationPacket(strQueryTime);
            // A new day starts again at zoom 13.
            mMapZoom = 13.0F;
        }
    }
}
