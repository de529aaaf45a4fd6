/*
 * Displays one day of a tracker wearer's recorded positions on a Google map and lets the user step
 * through them. onCreate builds the map and views, centres the camera on the last known position,
 * and then either requests that position's day at once or opens a calendar popup. A day is
 * requested over the socket layer, and the reply comes back as a broadcast: the map is cleared,
 * the JSON is parsed into aMapHistoryLocations, one marker is drawn per point, and the view jumps
 * to the first point. Marker taps and the first/previous/next/last bar share the cursor
 * indexOfList to fill a details panel, whose address arrives in a second broadcast. A handler
 * polls hasDownFinish so the progress dialog closes only after the reply has been handled.
 */
package com.teldalia.kt.loc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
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
import com.teldalia.kt.utils.LocationMobileGMapUtil;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.MapManager;
import com.teldalia.kt.utils.MapMarkerUtil;
import com.teldalia.kt.utils.PreferenceUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Registered as the map's camera listener in initMap, so onCameraChange keeps mMapZoom in step
 * with the user's zoom.
 */
public class HistoryLocationGMapActivity extends CustomTitleBarActivity implements
    GoogleMap.OnCameraChangeListener {
  public static String TAG = "HistoryLocationGMap";
  private MapView mMapView;
  private GoogleMap mMap;

  private PolylineOptions polylineOpt;
  private Polyline polyline;

  private BitmapDescriptor childView;
  /**
   * Points of the displayed day after points at exactly (0,0) are dropped. parsejsonData replaces
   * the reference with the parsed list. mMarketList holds one marker per element at the same
   * index.
   */
  private List<TrackerLocData> aMapHistoryLocations = new ArrayList<>();
  /**
   * Separate copy of the parsed, zero-filtered list, refilled on every reply.
   */
  private List<TrackerLocData> aMapAllHL = new ArrayList<TrackerLocData>();
  /**
   * Shared cursor into aMapHistoryLocations used by the navigation bar, marker taps, playback and
   * showInfoWindow. The reply handler resets it to 0.
   */
  private int indexOfList = 0;
  /**
   * The single highlighted marker. addKidMark and addKidMark2 remove the previous one before
   * adding, so at most one is drawn by them.
   */
  private Marker kidMarker;

  private TranslateAnimation translateAnimation;
  private TrackerLocData currentHistoryLocation;
  public static final int HANDLER_DISMISS_DIALOG = 101;
  private KidWalkView kidWalkingView;
  private FrameLayout flWalking;
  private InterceptView ivMapBg;
  /**
   * Markers built by initListMarks in list order. getMarderIndex maps a tapped marker back to its
   * data index by its position here.
   */
  private ArrayList<Marker> mMarketList;
  private PopupWindow calendarPopWindow;
  private TextView tvMonth;
  private MyCalendarView myCalendarView;

  private RelativeLayout locationType;
  private ImageView locTypeImg, locTypeDeleted;
  private TextView locTypeNameTime, locTypeAddress;

  /**
   * Start index for the recursive filters removeNoisePoint and remove500MeterOtherPoint. It must
   * be 0 before a fresh pass, and the reply handler resets it.
   */
  int removeNoiseIndex = 0;

  /**
   * Consumed once by showCalender, which sets it to null, so later calendar requests open the
   * popup instead of re-querying this day.
   */
  private TrackerLeastData mLastLocation;

  private LinearLayout mGhlLL;
  private LinearLayout mFirstLL, mPreLL, mNextLL, mLastLL;
  private ImageView mPreIv, mNextIv, mFirstIv, mLastIv;
  private boolean isPlay = false;

  /**
   * False from the moment a query is sent until its reply broadcast has been processed.
   * dialogHandler keeps the progress dialog open while it is false.
   */
  boolean hasDownFinish = false;
  /**
   * Zoom used for every camera move. It follows the user through onCameraChange and is reset to 13
   * when a new date is picked.
   */
  private float mMapZoom = 13;
  private Bitmap circlePhoto;
  private LatLng nextLatlng;
  private ImageView ivRoundPic;


  /**
   * The receiver is registered before the Play services check, so onDestroy can unregister it on
   * both paths. When services are missing the activity finishes without building the map, which is
   * why onDestroy checks mMapView for null.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_history_location);
    initReceiver();
    if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
      Toast.makeText(this, getString(R.string.not_support_gms), Toast.LENGTH_LONG).show();
      finish();
    } else {
      initMap(savedInstanceState);
      findView();
      initData();
      initLastLocation();
      showCalender();
      AppUtils.activityS.add(this);
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // A MapView created in code must receive the activity's lifecycle calls to render and release
    // resources.
    mMapView.onResume();
    MobclickAgent.onPageStart("HL");
    MobclickAgent.onResume(this);
  }

  @Override protected void onPause() {
    super.onPause();
    mMapView.onPause();
    MobclickAgent.onPageEnd("HL");
    MobclickAgent.onPause(this);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Drops a queued dismiss check so dialogHandler does not act on a destroyed activity.
    dialogHandler.removeMessages(HANDLER_DISMISS_DIALOG);
    dismissProgressDlg();
    if (broadcastReceiver != null) {
      unregisterReceiver(broadcastReceiver);
    }
    if (mMapView != null) {
      mMapView.onDestroy();
    }
    AppUtils.activityS.remove(this);
  }

  /**
   * 初始化控件
   */
  private void findView() {

    // The title starts with today's date in yyyy-MM-dd form. showCalender may overwrite it with
    // the last known position's day.
    Date date = new Date(System.currentTimeMillis());
    centerView.setText(DateFormatUtils.format(date, "yyyy-MM-dd"));

    mRightImageView.setVisibility(View.GONE);
    mRightImageView.setImageResource(R.drawable.history_walking_begin);
    mImageArrow.setVisibility(View.VISIBLE);

    flWalking = (FrameLayout) findViewById(R.id.fl_amap_history_run);
    kidWalkingView = (KidWalkView) findViewById(R.id.kidWalk_amap_history_run);
    ivRoundPic = (ImageView) findViewById(R.id.iv_history_round_conner);
    ivMapBg = (InterceptView) findViewById(R.id.intercept_history_map_bottom);
    setViewVisible(View.GONE);
    ivMapBg.setVisibility(View.GONE);

    View calenderView =
        LayoutInflater.from(this).inflate(R.layout.popuwindow_calendar, null);
    myCalendarView = (MyCalendarView) calenderView.findViewById(R.id.calendarView);
    myCalendarView.setOnItemClickListener(new CalendarItemClickListener());
    calendarPopWindow = new PopupWindow(calenderView, LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    // Focusable plus outside-touchable lets a tap outside the popup close it, which triggers the
    // dismiss listener that resets the arrow.
    calendarPopWindow.setFocusable(true);
    calendarPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popuwindow));
    calendarPopWindow.setOutsideTouchable(true);
    calendarPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override public void onDismiss() {
        setDefaultImageArrow();
      }
    });

    calenderView.findViewById(R.id.id_last_month).setOnClickListener(this);
    calenderView.findViewById(R.id.id_next_month).setOnClickListener(this);
    tvMonth = (TextView) calenderView.findViewById(R.id.id_year_month);
    // The month label must be refreshed after each showLastMonth or showNextMonth call, because
    // the calendar does not update it itself.
    tvMonth.setText(myCalendarView.getYearAndmonth());

    locationType = (RelativeLayout) findViewById(R.id.location_loctype);
    locationType.setVisibility(View.GONE);
    locTypeImg = (ImageView) findViewById(R.id.loc_loctype_img);
    locTypeNameTime = (TextView) findViewById(R.id.loc_loctype_name);
    locTypeAddress = (TextView) findViewById(R.id.loc_loctype_address);
    locTypeDeleted = (ImageView) findViewById(R.id.loc_loctype_dele);

    mGhlLL = (LinearLayout) findViewById(R.id.history_ghl_ll);

    mFirstLL = (LinearLayout) findViewById(R.id.ghl_data_first_ll);
    mPreLL = (LinearLayout) findViewById(R.id.ghl_data_pre_ll);
    mNextLL = (LinearLayout) findViewById(R.id.ghl_data_next_ll);
    mLastLL = (LinearLayout) findViewById(R.id.ghl_data_last_ll);

    mPreIv = (ImageView) findViewById(R.id.ghl_data_pre);
    mNextIv = (ImageView) findViewById(R.id.ghl_data_next);
    mFirstIv = (ImageView) findViewById(R.id.ghl_data_first);
    mLastIv = (ImageView) findViewById(R.id.ghl_data_last);

    centerView.setOnClickListener(this);
    mImageArrow.setOnClickListener(this);
    mLeftImageView.setOnClickListener(this);
    mRightImageView.setOnClickListener(this);
    kidWalkingView.setClickable(false);
    locTypeDeleted.setOnClickListener(this);
    locationType.setOnClickListener(this);

    mFirstLL.setOnClickListener(this);
    mPreLL.setOnClickListener(this);
    mNextLL.setOnClickListener(this);
    mLastLL.setOnClickListener(this);

    mPreIv.setOnClickListener(this);
    mNextIv.setOnClickListener(this);
    mFirstIv.setOnClickListener(this);
    mLastIv.setOnClickListener(this);
  }

  /**
   * ui变更
   */
  private void setDefaultImageArrow() {
    // The arrow's tag records its state: 0 means pointing down (popup closed) and 1 means pointing
    // up.
    mImageArrow.setTag(0);
    mImageArrow.setImageResource(R.drawable.title_arrow_down);
  }

  //UI变更
  private void changeImageArrow() {
    // A missing tag is treated as 0, so the first tap turns the arrow up.
    Integer flag = (Integer) mImageArrow.getTag();
    switch (flag == null ? 0 : flag) {
      case 0:
        mImageArrow.setTag(1);
        mImageArrow.setImageResource(R.drawable.title_arrow_up);
        break;
      case 1:
        setDefaultImageArrow();
        break;
    }
  }

  /**
   * 初始化数据
   */
  private void initData() {
    // The wearer's head photo is looked up by wearer id and may be null. It is passed as is to the
    // marker layout builders here and in addKidMark and addKidMark2.
    circlePhoto = LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().currentWearer.getWearerId());
    if (circlePhoto == null) {
    }
    childView = BitmapDescriptorFactory.fromBitmap(
        MapMarkerUtil.converHistoryLayoutGoogleView(this, circlePhoto,
            R.drawable.history_circle_mark2));
  }

  /**
   * 初始化最后一个已知位置。
   */
  private void initLastLocation() {
    // Uses the wearer's last reported position, keyed by IMEI. When both coordinates are exactly 0
    // the camera goes to a fixed fallback coordinate instead. Nothing moves when no last position
    // is stored.
    mLastLocation = LoveSdk.getLoveSdk().leastTrackerDataMap.get(LoveSdk.getLoveSdk().currentWearer.imei);
    if (mLastLocation != null) {
      LatLng lastLocation =
          (mLastLocation.loc.getLat() == 0D && mLastLocation.loc.getLon() == 0D) ? new LatLng(
              39.904983, 116.427287)
              : new LatLng(mLastLocation.loc.getLat(), mLastLocation.loc.getLon());
      mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLocation, mMapZoom));
    }
  }

  /**
   * 初始化地图
   */
  private void initMap(Bundle savedInstanceState) {
    // Any Throwable while building the map is caught and ignored, in which case mMap stays
    // unassigned.
    try {
      final FrameLayout fl_google_map =
          (FrameLayout) findViewById(R.id.history_gmap_fl); // 显示地图用的FrameLayout
      mMapView = new MapView(this);
      // -1, -1 are MATCH_PARENT for width and height, so the map fills the container.
      mMapView.setLayoutParams(new WindowManager.LayoutParams(-1, -1));
      // MapView.onCreate must run before the view is used and receives the saved state to restore
      // the camera.
      mMapView.onCreate(savedInstanceState);
      fl_google_map.addView(mMapView);

      //地图初始化
      MapManager mapManager = new MapManager(this, true);
      mMap = mapManager.createAMap(mMapView, GoogleMap.MAP_TYPE_NORMAL, false);

      mMap.setOnMarkerClickListener(onMarkerClickListener);
      mMap.setOnInfoWindowClickListener(onInfoWindowClickListener);
      mMap.setOnCameraChangeListener(this);
    } catch (Throwable throwable) {
    }
  }

  /**
   * 重新初始化轨迹设置
   */
  private void initPloyLineOption() {

    // Empties the previous options' point list before replacing it. zIndex 1 draws the line above
    // overlays left at the default z-index of 0.
    if (polylineOpt != null) {
      polylineOpt.getPoints().clear();
    }
    polylineOpt = new PolylineOptions();
    polylineOpt.zIndex(1);
    polylineOpt.color(getResources().getColor(com.teldalia.kt.R.color.abardeen_blue));
  }

  /**
   * Two actions arrive here: the history query reply and the reverse-geocoded address reply.
   */
  private void initReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.teldalia.kt.wearhistoryget");
    intentFilter.addAction("com.teldalia.kt.mobileaddress");
    registerReceiver(broadcastReceiver, intentFilter);
  }

  // 开启或关闭地图的手势操作
  private void enableMapSroll(boolean enable) {
    // Turns off every map gesture and view interaction while a track plays, and turns them back on
    // when it stops.
    UiSettings uiSettings = mMap.getUiSettings();
    uiSettings.setAllGesturesEnabled(enable);
    uiSettings.setZoomGesturesEnabled(enable);
    uiSettings.setScrollGesturesEnabled(enable);
    mMapView.setClickable(enable);
    mMapView.setEnabled(enable);
    mMapView.setFocusable(enable);
    mMapView.setClipChildren(enable);
  }

  /**
   * Dispatches all click listeners set in findView by view id.
   */
  @Override public void onClick(View v) {
    int vId = v.getId();
    if (vId == com.teldalia.kt.R.id.ivTitleBtnRightButton) { //播放历史轨迹
      if (aMapHistoryLocations == null || aMapHistoryLocations.isEmpty()) {
        Toast.makeText(HistoryLocationGMapActivity.this,
            HistoryLocationGMapActivity.this.getString(R.string.history_no_data),
            Toast.LENGTH_LONG).show();
        return;
      }
      // The same button both starts and stops playback. isPlay flips first and then picks the
      // branch.
      isPlay = !isPlay;
      if (isPlay) {
        // Starting again from the last point wraps back to the first point.
        if (indexOfList == aMapHistoryLocations.size() - 1) {
          indexOfList = 0;
        }
        if (indexOfList == 0) {
        }
        setCurrentHistoryLocation();
        mRightImageView.setImageResource(R.drawable.history_walking_stop);
        // The map is locked and the walk starts only when neither coordinate equals the fallback
        // value. The interception overlay is shown either way.
        if (currentHistoryLocation.getLat() != 39.904983
            && currentHistoryLocation.getLon() != 116.427287) {
          enableMapSroll(false);
          startWalkandMove(currentHistoryLocation.getGoogleLatLng());
        }
        ivMapBg.setVisibility(View.VISIBLE);
      } else {
        enableMapSroll(true);
        mRightImageView.setImageResource(R.drawable.history_walking_begin);
        ivMapBg.setVisibility(View.GONE);
      }
    } else if (vId == com.teldalia.kt.R.id.ivTitleName || vId == com.teldalia.kt.R.id.img_arrow) { // 时间箭头
      changeImageArrow();
      showCalender();
    } else if (vId == com.teldalia.kt.R.id.ivTitleBtnLeftButton) { //后退
      finish();
    } else if (vId == R.id.id_last_month) { //上一个月
      myCalendarView.showLastMonth();
      tvMonth.setText(myCalendarView.getYearAndmonth());
    } else if (vId == R.id.id_next_month) { //下一个月
      myCalendarView.showNextMonth();
      tvMonth.setText(myCalendarView.getYearAndmonth());
    } else if (vId == R.id.loc_loctype_dele) {
      locationType.setVisibility(View.GONE);
    } else if (vId == R.id.ghl_data_first_ll || vId == R.id.ghl_data_first) {
      showFirstData();
    } else if (vId == R.id.ghl_data_pre_ll || vId == R.id.ghl_data_pre) {
      showPreData();
    } else if (vId == R.id.ghl_data_next_ll || vId == R.id.ghl_data_next) {
      showNextData();
    } else if (vId == R.id.ghl_data_last_ll || vId == R.id.ghl_data_last) {
      showLastData();
    }
  }

  /**
   * Changing visibility also refreshes the button states for the current cursor.
   */
  private void setOperationBarVisiable(int vId) {
    mGhlLL.setVisibility(vId);
    setOperationBtnEnable();
  }

  /**
   * Each bar action moves the cursor, refreshes the button states and then lets
   * showMarkerInfo(int) move the kid marker and camera.
   */
  private void showFirstData() {
    indexOfList = 0;
    setOperationBtnEnable();
    showMarkerInfo(indexOfList);
  }

  private void showLastData() {
    // On an empty list this sets the cursor to -1. The following get(-1) in showMarkerInfo throws
    // and is caught there, leaving only the panel shown.
    indexOfList = aMapHistoryLocations.size() - 1;
    setOperationBtnEnable();
    showMarkerInfo(indexOfList);
  }

  private void showPreData() {
    // Moves back one point and clamps at 0. For example, 0 - 1 = -1 becomes 0.
    indexOfList-- ;
    if (indexOfList <= 0) indexOfList = 0;
    setOperationBtnEnable();
    showMarkerInfo(indexOfList);
  }

  private void showNextData() {
    // Moves forward one point and clamps at size - 1. For example, with 5 points, 4 + 1 = 5
    // becomes 4.
    indexOfList++ ;
    if (indexOfList >= aMapHistoryLocations.size()) {
      indexOfList = aMapHistoryLocations.size() - 1;
    }
    setOperationBtnEnable();
    showMarkerInfo(indexOfList);
  }

  /**
   * The first and previous buttons are disabled at index 0, and the next and last buttons at size
   * - 1. With one point both conditions hold and all four are disabled. With an empty list size -
   * 1 is -1, so index 0 leaves next and last enabled.
   */
  private void setOperationBtnEnable() {
    if (indexOfList == 0) {
      mFirstIv.setEnabled(false);
      mFirstIv.setBackgroundResource(R.drawable.history_data_before_ten_press);
      mPreIv.setEnabled(false);
      mPreIv.setBackgroundResource(R.drawable.history_data_before_press);
    } else {
      mFirstIv.setEnabled(true);
      mFirstIv.setBackgroundResource(R.drawable.history_data_before_selector_ten);
      mPreIv.setEnabled(true);
      mPreIv.setBackgroundResource(R.drawable.history_data_before_selector);
    }
    if (indexOfList == aMapHistoryLocations.size() - 1) {
      mLastIv.setEnabled(false);
      mLastIv.setBackgroundResource(R.drawable.history_data_after_ten_press);
      mNextIv.setEnabled(false);
      mNextIv.setBackgroundResource(R.drawable.history_data_after_press);
    } else {
      mLastIv.setEnabled(true);
      mLastIv.setBackgroundResource(R.drawable.history_data_after_selector_ten);
      mNextIv.setEnabled(true);
      mNextIv.setBackgroundResource(R.drawable.history_data_after_selector);
    }
  }

  /**
   * Tapping the info window toggles playback and the button icon. Unlike the title button, it
   * leaves map gestures and the interception overlay unchanged.
   */
  GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener =
      new GoogleMap.OnInfoWindowClickListener() {
        @Override public void onInfoWindowClick(Marker marker) {
          if (isPlay) {
            isPlay = false;
            mRightImageView.setImageResource(R.drawable.history_walking_begin);
          } else {
            isPlay = true;
            mRightImageView.setImageResource(R.drawable.history_walking_stop);
            startWalkandMove(currentHistoryLocation.getGoogleLatLng());
          }
        }
      };

  /**
   * Moves the kid marker onto the tapped marker and fills the details panel. Returning false keeps
   * the map's default handling, which centres the camera and opens the marker's info window.
   */
  GoogleMap.OnMarkerClickListener onMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
    @Override public boolean onMarkerClick(Marker marker) {
      Log.i(TAG, "点击了marker>" + marker.getId());
      addKidMark2(marker.getPosition());
      showMarkerInfo(marker);
      return false;
    }
  };

  /**
   * Both callbacks render the same view. When getInfoWindow returns a non-null view, the map uses
   * it for the whole window and does not call getInfoContents.
   */
  GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
    @Override public View getInfoWindow(Marker marker) {
      return render(marker);
    }

    @Override public View getInfoContents(Marker marker) {
      return render(marker);
    }
  };

  /**
   * 渲染信息窗口
   *
   * @param marker Marker
   */
  protected View render(Marker marker) {
    // Builds a fresh view on every call from the marker's title (time range) and snippet
    // (address). The background is transparent so only the layout's own content shows.
    View infowindow = getLayoutInflater().inflate(R.layout.history_info_widow, null);
    LinearLayout line_history_info_window_bg =
        (LinearLayout) infowindow.findViewById(R.id.line_history_info_window_bg);
    line_history_info_window_bg.setBackgroundColor(Color.TRANSPARENT);
    TextView tv_history_info_window_time =
        (TextView) infowindow.findViewById(R.id.tv_history_info_window_time);
    TextView tv_history_info_window_address =
        (TextView) infowindow.findViewById(R.id.tv_history_info_window_address);
    String title = marker.getTitle();
    if (StringUtils.isNotBlank(title)) {
      SpannableString titleText = new SpannableString(title);
      titleText.setSpan(
          new ForegroundColorSpan(getResources().getColor(com.teldalia.kt.R.color.color_blackgray_text)), 0,
          titleText.length(), 0);
      // setTextSize takes sp here: 15 for the time line and 12 for the address line. A blank title
      // or snippet leaves its line empty.
      tv_history_info_window_time.setTextSize(15);
      tv_history_info_window_time.setText(titleText);
    } else {
      tv_history_info_window_time.setText("");
    }

    String snippet = marker.getSnippet();
    if (StringUtils.isNotBlank(snippet)) {
      SpannableString snippetText = new SpannableString(snippet);
      snippetText.setSpan(
          new ForegroundColorSpan(getResources().getColor(com.teldalia.kt.R.color.color_blackgray_text)), 0,
          snippetText.length(), 0);
      tv_history_info_window_address.setTextSize(12);
      tv_history_info_window_address.setText(snippetText);
    } else {
      tv_history_info_window_address.setText("");
    }

    return infowindow;
  }

  /**
   * With exactly one point, the walking-style marker is placed there, its info is shown and the
   * first list marker is made visible. This needs initListMarks to have filled mMarketList. With
   * more points the walking views are hidden.
   */
  public void startWalkandMove(LatLng toPointLatLng) {

    if (aMapHistoryLocations.size() == 1) {
      //移动到唯一点的位置
      addKidMark(toPointLatLng);
      showMarkerInfo(
          new LatLng(currentHistoryLocation.getLat(), currentHistoryLocation.getLon()));
      mMarketList.get(0).setVisible(true);
      return;
    }

    setViewVisible(View.GONE);
    if (isPlay) {
    }
  }

  /**
   * 停止播放
   */
  private void setWalkStop() {
    // Puts playback back into its idle state: gestures enabled, overlay hidden, play icon restored
    // and any running animation cleared. The kid marker is also taken off the map.
    enableMapSroll(true);
    isPlay = false;
    ivMapBg.setVisibility(View.GONE);
    mRightImageView.setImageResource(R.drawable.history_walking_begin);
    if (translateAnimation != null) {
      kidWalkingView.clearAnimation();
      translateAnimation = null;
      setViewVisible(View.GONE);
    }
    if (kidMarker != null) {
      kidMarker.hideInfoWindow();
      kidMarker.remove();
    }
  }

  /**
   * Uses the walking-style icon built from the head photo. Invalidating the map view requests a
   * redraw.
   */
  private void addKidMark(LatLng toPointLatLng) {
    if (kidMarker != null) {
      kidMarker.remove();
    }
    kidMarker = mMap.addMarker(new MarkerOptions()
        .icon(BitmapDescriptorFactory.fromBitmap(
            MapMarkerUtil.converLayout2KidwalkGoogleView(this, circlePhoto)))
        .position(toPointLatLng).visible(true));
    mMapView.invalidate();
  }

  /**
   * Uses the circle-mark icon and rebuilds childView on each call, so the current head photo is
   * always used.
   */
  private void addKidMark2(LatLng toPointLatLng) {
    if (kidMarker != null) {
      kidMarker.remove();
    }
    childView = BitmapDescriptorFactory.fromBitmap(
        MapMarkerUtil.converHistoryLayoutGoogleView(this, circlePhoto,
            R.drawable.history_circle_mark2));
    kidMarker = mMap.addMarker(new MarkerOptions().icon(childView).position(toPointLatLng)
        .visible(true));
  }

  /**
   * All point markers share one circle icon. Anchor 0.5, 0.5 centres the dot on the coordinate
   * instead of hanging it above it. Markers are added in list order, which keeps mMarketList index
   * i matched to aMapHistoryLocations index i.
   */
  void initListMarks() {
    BitmapDescriptor kidIcon =
        BitmapDescriptorFactory.fromResource(R.drawable.history_circle_mark);
    if (mMarketList == null) {
      mMarketList = new ArrayList<Marker>();
    } else {
      mMarketList.clear();
    }
    for (int i = 0; i < aMapHistoryLocations.size(); i++) {
      Marker marker = mMap.addMarker(new MarkerOptions().icon(kidIcon)
          .position(aMapHistoryLocations.get(i).getGoogleLatLng())
          .anchor(0.5f, 0.5f));
      mMarketList.add(marker);
      mMarketList.get(i).setVisible(true);
    }
    mMapView.invalidate();
    // The navigation bar is shown only when the day has at least one point.
    if (aMapHistoryLocations.size() > 0) {
      setOperationBarVisiable(View.VISIBLE);
    } else {
      setOperationBarVisiable(View.GONE);
    }
  }

  /**
   * mMap.clear() removes every overlay, including the polyline and the kid marker. The list
   * markers are then removed one by one and the list is emptied. The data list is cleared as well,
   * so it is empty until parsejsonData assigns the new one.
   */
  private void clearMarkList() {
    try {
      mMap.clear();
    } catch (Exception e) {
      Log.e(TAG, "clearMarkList 清除marker exception");
    }
    if (mMarketList != null) {
      for (int i = 0; i < mMarketList.size(); i++) {
        if (mMarketList.get(i) != null && mMarketList.get(i).isVisible()) {
          mMarketList.get(i).remove();
        }
      }

      mMarketList.clear();
      Log.i(TAG, "clearMarkList 清掉mMarketList所有标记");
    }
    if (aMapHistoryLocations != null) {
      aMapHistoryLocations.clear();
    }
    mMapView.invalidate();
  }

  /**
   * Hides the point markers but keeps them in mMarketList, so getMarderIndex still finds them.
   */
  private void hideListMarkers() {
    for (int i = 0; i < mMarketList.size(); i++) {
      if (mMarketList.get(i) != null) mMarketList.get(i).setVisible(false);
    }
    mMapView.invalidate();
  }

  private void setViewVisible(int iVisible) {
    ivRoundPic.setVisibility(iVisible);
    kidWalkingView.setVisibility(iVisible);
  }

  /**
   * On an empty list currentHistoryLocation keeps whatever it held before, possibly a point from
   * an earlier day.
   */
  private void setCurrentHistoryLocation() {
    if (aMapHistoryLocations == null || aMapHistoryLocations.isEmpty()) {
      Log.i(TAG, "服务器无此当天历史数据");
      return;
    }
    currentHistoryLocation = aMapHistoryLocations.get(indexOfList);
  }

  /**
   * Converts a map coordinate to screen pixels using the current camera projection.
   */
  public Point toScreenPoint(LatLng sourceLatLng) {
    return mMap.getProjection().toScreenLocation(sourceLatLng);
  }

  /**
   * Addresses are cached in preferences under the latitude text joined directly to the longitude
   * text. For example, 22.5 and 113.9 give the key "22.5113.9". With no cached address, a geocode
   * request is sent and the info window opens with only its time range. The address later fills
   * the panel through the mobileaddress broadcast.
   */
  private void showMarkerInfo(LatLng pointLatLng) {
    if (pointLatLng == null ||
        (pointLatLng.latitude == 39.904983 && pointLatLng.longitude == 116.427287)) { //无定位数据
      return;
    }
    String mAddress = PreferenceUtil.getValue(this, pointLatLng.latitude + "" + pointLatLng.longitude, "");

    if (TextUtils.isEmpty(mAddress)) {
      LocationMobileGMapUtil locationMobileGMapUtil =
          new LocationMobileGMapUtil(HistoryLocationGMapActivity.this);
      locationMobileGMapUtil.requestGoogleAddress(pointLatLng.latitude, pointLatLng.longitude,
          "HistoryLocationGMapActivity");
      showInfoWindow(mAddress);
    } else {
      if (kidMarker != null) {
        showInfoWindow(mAddress);
      }
    }
  }

  private void showMarkerInfo(Marker mMarker) {
    locationType.setVisibility(View.VISIBLE);
    try {
      if (mMarker != null) {
        // Maps a tapped marker back to its list position by identity in mMarketList. Markers not
        // in that list, such as the kid marker, give -1, and the method then ends with only the
        // panel made visible.
        int index = getMarderIndex(mMarker);
        if (index < 0) return;
        indexOfList = index;
        setOperationBtnEnable();
        TrackerLocData data = aMapHistoryLocations.get(index);
        if (data == null) return;
        // Icon by location type: 0 GPS, 2 Wi-Fi, 3 corrected Wi-Fi, and 1 or any other value the
        // agqs icon.
        if (data.getLocType() == 0) {
          locTypeImg.setImageResource(R.drawable.loctype_gps);
        } else if (data.getLocType() == 1) {
          locTypeImg.setImageResource(R.drawable.loctype_agqs);
        } else if (data.getLocType() == 2) {
          locTypeImg.setImageResource(R.drawable.loctype_wifi);
        } else if (data.getLocType() == 3) {
          locTypeImg.setImageResource(R.drawable.loctype_wifi_correction);
        } else {
          locTypeImg.setImageResource(R.drawable.loctype_agqs);
        }
        String dateString = "";
        // time is read as twelve digits, two each for year within the century, month, day, hour,
        // minute and second, and "20" is put before the year. A shorter string throws on
        // substring, which the catch below absorbs.
        if (!TextUtils.isEmpty(data.time)) {
          dateString = "20" + data.time.substring(0, 2) + "-" + data.time.substring(2, 4) + "-"
              + data.time.substring(4, 6) + " " + data.time.substring(6, 8) + ":" + data.time
              .substring(8, 10) + ":" + data.time.substring(10, 12);
        }
        locTypeNameTime.setText(
            LoveSdk.getLoveSdk().currentWearer.getWearerName() + "   " + dateString);
        // The placeholder stays until the address broadcast carrying this activity's tag replaces
        // it.
        locTypeAddress.setText(HistoryLocationGMapActivity.this.getString(R.string.history_no_locaddress));
        LocationMobileGMapUtil locationMobileGMapUtil =
            new LocationMobileGMapUtil(HistoryLocationGMapActivity.this);
        locationMobileGMapUtil.requestGoogleAddress(data.lat, data.lon,
            "HistoryLocationGMapActivity");
      }
    } catch (Exception e) {
    }
  }

  /**
   * Same panel filling as the Marker overload, but driven by an index. It also puts the kid marker
   * on the point and moves the camera there at the current zoom. Exceptions such as an
   * out-of-range index are swallowed, leaving the panel visible with its old contents.
   */
  private void showMarkerInfo(int index) {
    locationType.setVisibility(View.VISIBLE);
    try {
      TrackerLocData data = aMapHistoryLocations.get(index);
      if (data != null) {
        if (data.getLocType() == 0) {
          locTypeImg.setImageResource(R.drawable.loctype_gps);
        } else if (data.getLocType() == 1) {
          locTypeImg.setImageResource(R.drawable.loctype_agqs);
        } else if (data.getLocType() == 2) {
          locTypeImg.setImageResource(R.drawable.loctype_wifi);
        } else if (data.getLocType() == 3) {
          locTypeImg.setImageResource(R.drawable.loctype_wifi_correction);
        } else {
          locTypeImg.setImageResource(R.drawable.loctype_agqs);
        }
        String dateString = "";
        if (!TextUtils.isEmpty(data.time)) {
          dateString = "20" + data.time.substring(0, 2) + "-" + data.time.substring(2, 4) + "-"
              + data.time.substring(4, 6) + " " + data.time.substring(6, 8) + ":" + data.time
              .substring(8, 10) + ":" + data.time.substring(10, 12);
        }
        locTypeNameTime.setText(
            LoveSdk.getLoveSdk().currentWearer.getWearerName() + "   " + dateString);
        locTypeAddress.setText(HistoryLocationGMapActivity.this.getString(R.string.history_no_locaddress));
        LocationMobileGMapUtil locationMobileGMapUtil =
            new LocationMobileGMapUtil(HistoryLocationGMapActivity.this);
        locationMobileGMapUtil.requestGoogleAddress(data.lat, data.lon,
            "HistoryLocationGMapActivity");
        addKidMark2(data.getGoogleLatLng());
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(data.getGoogleLatLng(), mMapZoom));
      }
    } catch (Exception e) {
    }
  }

  /**
   * The title runs from the current point's time to the next point's time. For example, cursor 2
   * of 5 uses points 2 and 3, and cursor 4 uses point 4 twice. currentHistoryLocation and
   * indexOfList must point at the same entry. A blank address leaves the previous snippet in
   * place.
   */
  private void showInfoWindow(String address) {
    String timeStr = DateUtil.formate24HourbySubstring(currentHistoryLocation.time);
    String endTimeStr = "";
    if (indexOfList + 1 < aMapHistoryLocations.size()) {
      endTimeStr = DateUtil.formate24HourbySubstring(aMapHistoryLocations.get(indexOfList + 1).time);
    } else {
      endTimeStr = DateUtil.formate24HourbySubstring(
          aMapHistoryLocations.get(aMapHistoryLocations.size() - 1).time);
    }
    kidMarker.setTitle(timeStr + " - " + endTimeStr);
    if (StringUtils.isNotBlank(address)) {
      kidMarker.setSnippet(address);
    }
    kidMarker.showInfoWindow();
  }

  /**
   * Linear search by equals. It returns -1 when the marker is not one of the list markers.
   */
  private int getMarderIndex(Marker marker) {
    int index = -1;
    for (int i = 0; i < mMarketList.size(); i++) {
      if (marker.equals(mMarketList.get(i))) {
        index = i;
        break;
      }
    }
    return index;
  }

  /**
   * 弹出日历控件
   */
  protected void showCalender() {
    // With a stored last position that has a time, the title is set to that day and the day is
    // queried directly, without a popup. Otherwise the popup opens after a short delay, so it is
    // shown only once the anchor view is attached and only if the activity is not finishing.
    // mLastLocation is cleared on the first path, so later calls always open the popup.
    if (mLastLocation != null) {
      String tempTime = mLastLocation.time;
      if (StringUtils.isNotBlank(tempTime)) {
        // Adds "20" before the yyMMdd... time, then takes characters 0-4, 4-6 and 6-8 as year,
        // month and day.
        String tempTimeSlice = String.format("%s%s", "20", tempTime);
        centerView.setText(String.format("%s-%s-%s", StringUtils.substring(tempTimeSlice, 0, 4),
            StringUtils.substring(tempTimeSlice, 4, 6),
            StringUtils.substring(tempTimeSlice, 6, 8)));
        addQueryHistoryLocationPacket(
            DateUtil.formateLastLocationTime2HistoryTime(tempTimeSlice));
      } else {
        new Handler().postDelayed(new Runnable() {
          public void run() {
            if (!HistoryLocationGMapActivity.this.isFinishing()) {
              calendarPopWindow.showAsDropDown(centerView);
            }
          }
        }, 300);
      }
      mLastLocation = null;
    } else {
      new Handler().postDelayed(new Runnable() {
        public void run() {
          if (!HistoryLocationGMapActivity.this.isFinishing()) {
            calendarPopWindow.showAsDropDown(centerView);
          }
        }
      }, 30);
    }
  }

  /**
   * Without a network only a toast appears. No dialog opens and hasDownFinish is left as it was.
   * Otherwise the dialog opens, the flag is reset and a history request for the wearer's IMEI and
   * date is queued.
   */
  private void addQueryHistoryLocationPacket(String date) {
    // 断网情况下
    if (!SocketUtils.hasNetwork(HistoryLocationGMapActivity.this)) {
      Toast toast = Toast.makeText(HistoryLocationGMapActivity.this,
          HistoryLocationGMapActivity.this.getString(com.teldalia.kt.R.string.err_network),
          Toast.LENGTH_SHORT);
      toast.show();
    } else {
      showDialog();
      hasDownFinish = false;
      SocketManager.addTrackerHistoryGetPkg(LoveSdk.getLoveSdk().currentWearer.imei, date);
    }
  }

  private void showDialog() {
    showProgressDlg(getString(R.string.dialog_message_history_location));
    // The first check of whether the reply has arrived runs after 21 * 80 = 1680 ms.
    postDelayDismissDialog(21 * 80);
  }

  private void dismissDialog() {
    dismissProgressDlg();
  }

  /**
   * Removing any pending message first keeps at most one dismiss check queued.
   */
  private void postDelayDismissDialog(long delay) {
    dialogHandler.removeMessages(HANDLER_DISMISS_DIALOG);
    Message msg = new Message();
    msg.what = HANDLER_DISMISS_DIALOG;
    dialogHandler.sendMessageDelayed(msg, delay);
  }

  /**
   * 绘制连线
   */
  private void addPolylineOpt(LatLng toPointLatLng) {
    // initPloyLineOption must have created polylineOpt before this runs. Each call adds a new
    // Polyline holding every point accumulated so far and keeps only the newest reference in
    // polyline.
    if (aMapHistoryLocations != null) {
      polylineOpt.add(toPointLatLng);
      polyline = mMap.addPolyline(polylineOpt);
      if (aMapHistoryLocations.size() <= 15) return;
    }
  }

  /**
   * Removes the tracked line and then clears the whole map, taking every marker with it.
   */
  private void removePolyline() {
    if (polyline != null) {
      polyline.remove();
      polyline = null;
    }
    mMap.clear();
  }

  /**
   * 将地图移到第一个位置 只有list不为空才能调用此方法
   */
  private void moveToFirstLocation() {
    // Resets the cursor to the first point, centres the camera there and fills the panel.
    // showMarkerInfo(int) then moves the camera to the same point again and places the kid marker.
    if (currentHistoryLocation != null && !aMapHistoryLocations.isEmpty()) {//第一个位置
      indexOfList = 0;
      setCurrentHistoryLocation();
      mMap.moveCamera(
          CameraUpdateFactory.newLatLngZoom(currentHistoryLocation.getGoogleLatLng(), mMapZoom));
      showMarkerInfo(indexOfList);
    }
  }

  /**
   * 解析接收到的历史数据
   */
  protected void parsejsonData(String jsonData) {
    // Any parse failure, such as malformed JSON or a missing list, is caught silently. The data
    // list then stays as the empty list clearMarkList left.
    Gson gson = new Gson();
    try {
      TrackerLocDataResponseData historyData =
          gson.fromJson(jsonData, TrackerLocDataResponseData.class);


      // Iterates backwards so that removing an element does not shift the ones still to be
      // visited. For example, with [A(0,0), B(0,0), C], i = 2 keeps C, i = 1 removes B and i = 0
      // removes A, giving [C]. A forward loop would skip B. Only points with both coordinates
      // exactly 0 are dropped.
      for (int i = historyData.list.size() - 1; i >= 0; i-- ) {
        TrackerLocData locData = historyData.list.get(i);
        if (locData.lat == 0D && locData.lon == 0D) {
          historyData.list.remove(i);
        }
      }
      aMapHistoryLocations = historyData.list;
      aMapAllHL.clear();
      aMapAllHL.addAll(historyData.list);
      Log.i(TAG, "历史位置数据长度》" + aMapHistoryLocations.size());
      if (aMapHistoryLocations == null || aMapHistoryLocations.size() <= 0) {
        Toast.makeText(HistoryLocationGMapActivity.this,
            HistoryLocationGMapActivity.this.getString(R.string.history_no_data),
            Toast.LENGTH_LONG).show();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Picking a day closes the popup, which also resets the arrow through the dismiss listener. The
   * day is queried from its midnight in yyyyMMddHHmmss form, and the zoom returns to 13 for the
   * next camera move.
   */
  private class CalendarItemClickListener implements MyCalendarView.OnItemClickListener {
    @Override
    public void OnItemClick(Date date) {
      calendarPopWindow.dismiss();
      centerView.setText(DateFormatUtils.format(date, "yyyy-MM-dd"));
      String queryTime = DateFormatUtils.format(date, "yyyyMMdd000000");
      addQueryHistoryLocationPacket(queryTime);
      mMapZoom = 13;
    }
  }

  /**
   * For a history reply the order matters. Playback is stopped and the map is cleared before
   * parsing, so old markers never mix with new data. The cursor and filter index are reset before
   * markers are built and the view jumps to the first point. hasDownFinish is set here so
   * dialogHandler can close the dialog.
   */
  BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals("com.teldalia.kt.wearhistoryget")) {  // 响应历史轨迹查询的回复数据
        // 暂停
        setWalkStop();
        // 清除轨迹
        removePolyline();
        clearMarkList();
        String status = intent.getStringExtra("status");
        String msg = intent.getStringExtra("msg");
        // status "0" means msg carries the JSON list. Any other status means msg is an error text,
        // which is shown only if non-empty.
        if (status.equals("0")) { //成功
          parsejsonData(msg);
        } else {
          if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(HistoryLocationGMapActivity.this, msg, Toast.LENGTH_SHORT).show();
          }
        }
        dismissDialog();
        hasDownFinish = true;
        indexOfList = 0;
        removeNoiseIndex = 0;
        initListMarks();
        setCurrentHistoryLocation();
        moveToFirstLocation();
      } else if (intent.getAction().equals("com.teldalia.kt.mobileaddress")) {

        String mFlag = intent.getStringExtra("status");

        // The status extra carries the tag passed to requestGoogleAddress. Only replies tagged
        // with this activity's name update the panel, and the text is read from
        // LocationMobileGMapUtil.getAddress().
        if (mFlag.equals("HistoryLocationGMapActivity")) {
          locTypeAddress.setText(LocationMobileGMapUtil.getAddress());
        }
      } else {
        dismissDialog();
      }
    }
  };

  /**
   * Polls until the reply has been handled. While hasDownFinish is false it checks again every 200
   * ms. Once true it closes the dialog and, if the day had no points, opens the calendar again so
   * another date can be chosen.
   */
  Handler dialogHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case HANDLER_DISMISS_DIALOG:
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

  /**
   * 去掉500米以内的其它点
   */
  private void remove500MeterOtherPoint() {
    // Recursive thinning pass that treats the point at removeNoiseIndex as the anchor. After
    // sorting, later points are scanned until one lies more than an hour from the anchor by
    // DateUtil.calculateDate. Points within 500 m of the anchor are collected, except the final
    // element of the list. For example, with anchor A, B at 200 m, C at 800 m and D at 300 m as
    // the last element, only B is removed. The anchor then advances and the pass recurses until it
    // runs past the end.
    if (aMapHistoryLocations != null) {
      Log.i(TAG, "从下标：" + removeNoiseIndex + " 开始移除");
      if (removeNoiseIndex < 0 || removeNoiseIndex >= aMapHistoryLocations.size()) {
        Log.i(TAG, "最终集合长度》" + aMapHistoryLocations.size());
        return;
      }
      Collections.sort(aMapHistoryLocations);
      ArrayList<TrackerLocData> ns = new ArrayList<TrackerLocData>();
      for (int i = removeNoiseIndex; i < aMapHistoryLocations.size(); i++ ) {
        if (i != removeNoiseIndex) {
          String beginTime = aMapHistoryLocations.get(removeNoiseIndex).time;
          long interval =
              DateUtil.calculateDate(aMapHistoryLocations.get(i).time, beginTime);
          if (interval > 3600 * 1000) {
            Log.i(TAG, "跳出移除循环！");
            break;
          }
          if (AMapUtils.calculateLineDistance(
              aMapHistoryLocations.get(removeNoiseIndex).getLatLng(),
              aMapHistoryLocations.get(i).getLatLng()) < 500 && i != aMapHistoryLocations.size()
              - 1) {
            ns.add(aMapHistoryLocations.get(i));
          }
        }
      }
      // removeAll drops every element equal to a collected one, so the list only shrinks after the
      // scan and the loop indices stay valid during it.
      aMapHistoryLocations.removeAll(ns);
      removeNoiseIndex++ ;
      Log.i(TAG, "移除点后,集合的长度》" + aMapHistoryLocations.size());
      remove500MeterOtherPoint();
    }
  }

  /**
   * 去掉delDistance范围内的相近点
   */
  private void removeNearlyPoint(int index, int delDistance) {
    // Compares the anchor at index with every point from the end backwards. Points within
    // delDistance metres and at most an hour apart are removed. Going backwards keeps the lower
    // indices still to be visited stable. Recursion continues with the next index until index
    // equals the list size.
    for (int i = aMapHistoryLocations.size() - 1; i >= index; i-- ) {
      float disance = AMapUtils.calculateLineDistance(aMapHistoryLocations.get(index).getLatLng(),
          aMapHistoryLocations.get(i).getLatLng());
      String beginTime = aMapHistoryLocations.get(index).time;
      long interval = DateUtil.calculateDate(aMapHistoryLocations.get(i).time, beginTime);
      if (interval <= 3600 * 1000 && disance <= delDistance) {
        aMapHistoryLocations.remove(i);
      }
    }
    if (index != aMapHistoryLocations.size()) { //不是最后一个
      removeNearlyPoint(index + 1, delDistance);
    }
  }

  /**
   * 去噪点
   */
  private void removeNoisePoint() {
    // Recursive noise filter around the anchor at removeNoiseIndex, which the caller must set to 0
    // first. Each later point is removed when the distance-to-interval ratio exceeds 34, when it
    // lies under 50 m away, or by the 10-minute rules below. The scan stops at the first point
    // more than an hour away. Between 10 minutes and an hour, only points beyond 100 km are
    // removed.
    if (aMapHistoryLocations != null) {
      Log.i(TAG, "removeNoisePoint 从下标：" + removeNoiseIndex + " 开始移除");
      if (removeNoiseIndex < 0 || removeNoiseIndex >= aMapHistoryLocations.size()) {
        Log.i(TAG, "removeNoisePoint 最终集合长度》" + aMapHistoryLocations.size());
        return;
      }
      Collections.sort(aMapHistoryLocations);
      ArrayList<TrackerLocData> ns = new ArrayList<TrackerLocData>();
      for (int i = removeNoiseIndex; i < aMapHistoryLocations.size(); i++ ) {
        if (i != removeNoiseIndex) {
          float distance = AMapUtils.calculateLineDistance(
              aMapHistoryLocations.get(removeNoiseIndex).getLatLng(),
              aMapHistoryLocations.get(i).getLatLng());
          String beginTime = aMapHistoryLocations.get(removeNoiseIndex).time;
          long interval =
              DateUtil.calculateDate(aMapHistoryLocations.get(i).time, beginTime);
          // distance is a float, so the division is floating point. An interval of 0 gives
          // Infinity for any nonzero distance, which is removed here. 0/0 gives NaN, which fails
          // this test and is then removed by the under-50 m test.
          if (distance / interval > 34) {
            ns.add(aMapHistoryLocations.get(i));
          } else if (distance < 50) {
            ns.add(aMapHistoryLocations.get(i));
          } else if (interval < 10 * 60 * 1000) {
            // Within 10 minutes, points under 500 m are removed. From 500 m on, a type 1 point
            // after a type 2 anchor is removed, and a type 1 point more than 1000 m from a type 1
            // anchor is removed. For example, a type 1 point 1200 m and 7 minutes from a type 1
            // anchor is removed.
            if (distance < 500) {
              ns.add(aMapHistoryLocations.get(i));
            } else {
              if (aMapHistoryLocations.get(removeNoiseIndex).getLocType() == 2
                  && aMapHistoryLocations.get(i).getLocType() == 1) {
                ns.add(aMapHistoryLocations.get(i));
              } else if (aMapHistoryLocations.get(removeNoiseIndex).getLocType() == 1
                  && aMapHistoryLocations.get(i).getLocType() == 1
                  && //两个LBS间距最小阀值
                  distance > 1000) {
                ns.add(aMapHistoryLocations.get(i));
              }
            }
          } else if (interval > (60 * 60 * 1000)) {
            Log.i(TAG, "removeNoisePoint 跳出移除循环！");
            break;
          } else {
            if (distance > 100000) { //100公里外的点删除
              ns.add(aMapHistoryLocations.get(i));
            }
          }
        }
      }
      aMapHistoryLocations.removeAll(ns);
      removeNoiseIndex++ ;
      Log.i(TAG, "removeNoisePoint 移除点后,集合的长度》" + aMapHistoryLocations.size());
      removeNoisePoint();
    }
  }

  /**
   * Records the zoom after every camera change, so later moveCamera calls keep the user's zoom
   * level.
   */
  @Override public void onCameraChange(CameraPosition cameraPosition) {
    mMapZoom = mMap.getCameraPosition().zoom;
  }
}
