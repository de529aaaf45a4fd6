/*
 * Shows a wearer's position and alert areas on a Google map, and lets the user draw, name, enable,
 * edit and delete those areas, sending every change to the server through SocketManager. onCreate
 * builds the map and views, then initData either draws the last known position or asks the device
 * for one, and requests the saved areas. Server replies arrive as broadcasts: an area reply fills
 * mAlertAreas and setArea() redraws them, and a successful save triggers a fresh area query.
 * Drawing runs from the title button to addAreaNameDialog, then addArea, DrawAreaView, onDrawEnd
 * and the confirm dialog's doOk, and ends in setArea(List), which sends a set or update package.
 * The on/off state is stored locally under "key_area_on" by setAreaOn, which also sends it to the
 * server unless isPUSH is set.
 */
package com.teldalia.kt.loc.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.DPoint;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.AlertArea;
import com.teldalia.kt.loc.data.LocTypeData;
import com.teldalia.kt.loc.data.QuietTime;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.longsocket.LongSocketCmd;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.res.RoundBGRelativeLayout;
import com.teldalia.kt.res.widget.DrawAreaView;
import com.teldalia.kt.res.widget.OnDrawAreaListener;
import com.teldalia.kt.res.widget.SelectPopupWindow;
import com.teldalia.kt.utils.AreaLine;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.LocationMobileAMapUtil;
import com.teldalia.kt.utils.LocationMobileGMapUtil;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.MapManager;
import com.teldalia.kt.utils.MapMarkerUtil;
import com.teldalia.kt.utils.RegExp;
import com.teldalia.kt.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置报警区域页面。
 */
public class SettingAreaGMapActivity extends CustomTitleBarActivity implements View.OnClickListener, MyDialog.OnMyDialogListener, OnDrawAreaListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener {

	/**
	 * Created in code by initMap(Bundle); the activity forwards its own lifecycle calls to it in
	 * onResume, onPause and onDestroy.
	 */
	private MapView mMapView;
	
	/**
	 * Every polygon and the wearer marker are drawn on this map, and updateMap() clears all of
	 * them at once.
	 */
	private GoogleMap mMap;

	/**
	 * It stays disabled until addArea() or doCancel() enables it, and its callbacks arrive in
	 * onDrawEnd and onDrawCancel.
	 */
	private DrawAreaView mDrawAreaView;// 画线，多边形View

	/**
	 * Both stay 0 until tracker data with a fix arrives; initData and initMap treat a 0,0 pair as
	 * having no position.
	 */
	private double mLat = 0, mLng = 0; // 对象纬度、经度
	/**
	 * Used for every camera move; in setArea it is also passed to newLatLngBounds, where the
	 * second argument is padding in pixels.
	 */
	private int current_map_zoom = 15;// 缩放级别
	/**
	 * The wearer's position, used for the marker and the camera; if there is no fix, it is the
	 * phone's own location from LocationMobileGMapUtil.
	 */
	private LatLng mLocationLatLng;
	/**
	 * Reset to the wearer position by initMap(), then set to each area's bounding-box center by
	 * addArea, or to the camera target after a drawing ends.
	 */
	private LatLng mAreaLatLng;
	/**
	 * Removed before each re-add, so the map shows a single wearer marker.
	 */
	private Marker mMarker;

	private MyDialog mMyDialog;
	private RoundBGRelativeLayout mObjectPhoto;
	private ImageView mAreaOnOff;
	private TextView mObjectName;
	private LocTypeData mLocations;
	private Wearer mWearer;
	private String mWearerName;
	private String mWearerId;
	/**
	 * The polygon now being built: addArea replaces it for each saved area, onDrawEnd appends the
	 * drawn points to it, and doOk sends those points.
	 */
	private PolygonOptions mPolygonOptions;// 画多边形
	/**
	 * Static, so it is shared by every instance; it holds the position in mPolygonList of the last
	 * area hit by a long press.
	 */
	public static int mSeleIndex;

	private MyDialog mEditNameDialog;
	/**
	 * Name of the selected area; it is shown in the rename dialog and reused as the name when
	 * renaming is cancelled.
	 */
	private String mAreaEditName;
	private SelectPopupWindow mPopupWindow;

	/**
	 * True once an area exists or a drawing has been confirmed; it decides what the title button
	 * does and which title the name dialog shows.
	 */
	private boolean isEdit = false;
	/**
	 * Follows the server's "fenceSwh" parameter and is read by changeTextView().
	 */
	private boolean isAreaOn = false;
	/**
	 * One [latitude, longitude] pair per drawn vertex, in drawing order; setArea(List) sends it.
	 */
	private List<List<Double>> mLatLngList = new ArrayList<List<Double>>();
	/**
	 * Result of the most recent checkArea call, kept between calls and starting as true.
	 */
	private boolean INVALIDREGION = true;
	/**
	 * Bounding-box center of each saved area, appended by addArea in the same order as
	 * mAlertAreas.
	 */
	private List<LatLng> allareaList = new ArrayList<LatLng>();
	private List<WearerPara> mWearerSets = new ArrayList<WearerPara>();
	/**
	 * Filled in the same loop as allareaList, so position i matches mAlertAreas.get(i);
	 * checkLatLng hit-tests these.
	 */
	private List<PolygonOptions> mPolygonList = new ArrayList<PolygonOptions>();
	private String mAreaName;
	/**
	 * Starts as "0" and becomes a server id in setArea() or checkLatLng; it is sent with update,
	 * enable and delete packages.
	 */
	private String mAreaID = "0";
	private List<AlertArea> mAlertAreas;
	private int mAlertAreaSize = 0;
	private LatLngBounds mBounds;
	
	/**
	 * True sends the drawing as an update of mAreaID; false sends it as a new area with id "0".
	 */
	private boolean isEditArea = true;//是否是编辑

	/**
	 * Set while areas that just arrived from the server are being applied, so setAreaOn stores the
	 * switch locally without sending it back; setArea() clears it afterwards.
	 */
	private boolean isPUSH = false;
	
	private boolean isNeedRefreshLoc = false;//是否需要刷新对象的位置，主要针对第一次还没定位成功，得到的坐标是0,0的情况

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.teldalia.kt.loc.R.layout.activity_set_area);

		// Registered before the Play services check because onDestroy always unregisters it, and
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		initReceiver();

		// When Play services are missing, finish() in onCreate leads straight to onDestroy, and
		// mMapView is still null there, which onDestroy checks for.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
			Toast.makeText(this, getString(com.teldalia.kt.loc.R.string.not_support_gms),Toast.LENGTH_LONG).show();
			finish();
			return;
		}else{
			// The order matters: findView needs mWearerName and creates mAreaOnOff, initMap
			// creates mMap, and initData draws on mMap and sets mAreaOnOff's image.
			initWearerData();
	
			findView();

			initMap(savedInstanceState);

			initData();
	
			// Registered in the shared activity list; onDestroy removes it again.
			AppUtils.activityS.add(this);
		}
	}
	
	private void initReceiver() {
		// Each action below matches a branch of the receiver field further down.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.teldalia.kt.alertareaget");// 查询电子围栏名称返回广播
		intentFilter.addAction("com.teldalia.kt.alertareaset");// 电子围栏设置返回广播
		intentFilter.addAction("com.teldalia.kt.alertareaupdate");// 电子围栏更新返回广播
		intentFilter.addAction("com.teldalia.kt.wearerparaquery");// 电子围栏开关查询
		intentFilter.addAction("com.teldalia.kt.wearerparapush");// 电子围栏查询返回广播
		intentFilter.addAction("com.teldalia.kt.trackerldpush");// 取得对象位置信息查询广播Tracker上报
		intentFilter.addAction("com.teldalia.kt.alertareadel");// 电子围栏删除广播
		intentFilter.addAction("com.teldalia.kt.trackerldget");// 取得对象位置信息查询广播

		registerReceiver(receiver, intentFilter);
	}

	/**
	 * 初始化Map相关数据
	 */
	private void initData() {
		new LocationMobileAMapUtil(this);
		// A fix that is not 0,0 is drawn at once; otherwise a location request goes out, and the
		// trackerldget or trackerldpush broadcast redraws the marker later.
		if(LoveSdk.getLoveSdk().leastTrackerDataMap!=null&&LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei)!=null){
			mLocations = LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei).loc;
			mLat = mLocations.getLat();
			mLng = mLocations.getLon();
			
			if(mLat==0 && mLng==0){//如果没有位置，先执行一次查询，已得到位置信息
				SocketManager.addTrackerLDGetPkg(mWearer.imei);
				
			}else{
				//当有位置信息的时候，设置电子围栏信息
				setArea();
			}
		}else{//没有最新位置信息
			SocketManager.addTrackerLDGetPkg(mWearer.imei);
		}
		// Only the first area id of the current wearer is requested; the reply arrives as
		// alertareaget, which closes this progress dialog and calls setArea().
		if (LoveSdk.getLoveSdk().currentWearer.areas != null && LoveSdk.getLoveSdk().currentWearer.areas.size()>0){
			showProgressDlg(getString(R.string.setting));
			SocketManager.addAlertAreaGetPkg(LoveSdk.getLoveSdk().currentWearer.areas.get(0).id);
		}
		// A stored 1 shows the switch as on and a stored 0 as off; any other value leaves the
		// layout's image.
		if (Utils.getPositionkey(this, mWearer.id, mWearer.imei, 0, "key_area_on") == 1) {
			mAreaOnOff.setImageResource(R.drawable.kaiguan_kai);
		} else if (Utils.getPositionkey(this, mWearer.id, mWearer.imei, 0, "key_area_on") == 0) {
			mAreaOnOff.setImageResource(R.drawable.kaiguan_guan);
		}
	}

	private void initWearerData() {
		// Every later step reads mWearer.imei and mWearer.id, so the current wearer has to be set
		// before this screen opens.
		mWearer = LoveSdk.getLoveSdk().currentWearer;
		mWearerName = mWearer.getWearerName();
		mWearerId = mWearer.getWearerId();
	}

	private void findView() {
		setTitle(getString(com.teldalia.kt.loc.R.string.love_area_title));
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftImageView.setOnClickListener(this);

		rightViewText.setVisibility(View.VISIBLE);
		rightViewText.setText(getString(R.string.btn_add));
		rightViewText.setOnClickListener(this);

		RelativeLayout setareaobjectrl = (RelativeLayout) findViewById(com.teldalia.kt.loc.R.id.setarea_object_rl);
		setareaobjectrl.setOnClickListener(this);

		mObjectPhoto = (RoundBGRelativeLayout) findViewById(com.teldalia.kt.loc.R.id.setarea_object_icon);
		Bitmap bmp =null;
		// Any exception during the lookup leaves bmp null, so a default head image is chosen by
		// gender: gender 0 gets default_img_girl and anything else default_img.
		try {
			bmp = LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().currentWearer.getWearerId());
		} catch (Exception e) {
		}
		if (bmp != null) {
			mObjectPhoto.setBGBitmap(bmp);
		} else {
			if (mWearer != null && mWearer.gender == 0) {
				mObjectPhoto.setBGResource(R.drawable.default_img_girl);
			} else {
				mObjectPhoto.setBGResource(R.drawable.default_img);
			}
		}

		mObjectName = (TextView) findViewById(com.teldalia.kt.loc.R.id.setarea_object_name);
		mObjectName.setText(mWearerName);

		mAreaOnOff = (ImageView) findViewById(com.teldalia.kt.loc.R.id.setarea_object_onoff);
		mAreaOnOff.setOnClickListener(this);
	}

	/** 初始化地图控制器 */
	private void initMap(Bundle savedInstanceState) {
		// The DrawAreaView is added after the MapView in the same FrameLayout, so it sits on top
		// and takes the finger strokes while it is enabled.
		try{
				FrameLayout framelayout = (FrameLayout) findViewById(com.teldalia.kt.loc.R.id.setingarea_gmap_fl);
				mMapView = new MapView(this);
				mMapView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT));
				mMapView.onCreate(savedInstanceState);
				framelayout.addView(mMapView);
				
				mMap = new MapManager(this,true).createAMap(mMapView, 1,false);
				mDrawAreaView = new DrawAreaView(this);
				mDrawAreaView.setEnable(false);
				mDrawAreaView.setOnDrawAreaListener(this);
				framelayout.addView(mDrawAreaView);
				mMap.setOnMapClickListener(this);
				mMap.setOnMapLongClickListener(this);

				// The same stroke, fill and width are set again for each saved area in addArea.
				mPolygonOptions = new PolygonOptions();
				mPolygonOptions.strokeColor(Color.BLACK);
				mPolygonOptions.fillColor(0x2A0000FF);
				mPolygonOptions.strokeWidth(6.0f);
				mPolygonOptions.getPoints().clear();
				
		}catch(Exception e){
		}

	}

	/**
	 * Draws the wearer marker and centres the camera on it at current_map_zoom.
	 */
	private void initMap() {
		// A location broadcast sets isNeedRefreshLoc, so the drawn areas stay; a call from
		// setArea() clears the whole map first.
		if(!isNeedRefreshLoc){
			mMap.clear();
		}
		
		if(mLat==0&&mLng==0){
			mLocationLatLng = LocationMobileGMapUtil.getLatLng();
		}else{
			mLocationLatLng = new LatLng(mLat,mLng);
		}
		
		mAreaLatLng = mLocationLatLng;
		if(mMarker!=null){
			mMarker.remove();
		}
		mMarker = addMarker(mLocationLatLng);
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLocationLatLng, current_map_zoom));
		// Reset so the next call clears the map again unless another location update sets the
		// flag.
		isNeedRefreshLoc = false;
	}

	/**
	 * Redraws the map from mAlertAreas; any exception inside is swallowed, and the camera move at
	 * the end still runs.
	 */
	private void setArea() {
		try{
			initMap();
			// Cleared before the loop so positions in mPolygonList line up with mAlertAreas.
			mPolygonList.clear();

			if (mAlertAreas != null && mAlertAreas.size() > 0) {
				// The first area supplies the name and id used by edit, rename and the switch.
				mAreaEditName = mAlertAreas.get(0).name;
				mAreaID = mAlertAreas.get(0).areaID;
				allareaList = new ArrayList<LatLng>();
				for(int i=0;i<mAlertAreas.size();i++){
					addArea(setLatLng(mAlertAreas.get(i).cors));
				}
				for(int i=0;i<mAlertAreas.size();i++){
					mBounds = new LatLngBounds.Builder().include(allareaList.get(i)).build();
				}
				mMap.moveCamera(CameraUpdateFactory.zoomTo(current_map_zoom));
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mBounds, current_map_zoom));
				mObjectName.setText(mWearerName + "\n" + getString(R.string.love_area_seting));
				rightViewText.setText(getString(R.string.btn_edit));
				isEdit = true;
				Utils.getPositionkey(this, mWearer.id, mWearer.imei, 0, "key_area_on");
				// The first area's enabled flag becomes 1 or 0. When reached from the alertareaget
				// broadcast, isPUSH is true, so setAreaOn only stores it; on later calls isPUSH is
				// already false and the enable packet is sent too.
				int isHaveArea = mAlertAreas.get(0).enabled ? 1:0;
				setAreaOn(isHaveArea);
				if(isHaveArea == 1){
					mAreaOnOff.setImageResource(R.drawable.kaiguan_kai);
				}else {
					mAreaOnOff.setImageResource(R.drawable.kaiguan_guan);
				}
				isPUSH = false;
			} else {
				// No saved areas: the title button offers "add", and isEdit false makes the next
				// click start a new area.
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLocationLatLng, current_map_zoom));
				mObjectName.setText(mWearerName + "\n" + getString(R.string.love_area_setinghint));
				rightViewText.setText(getString(R.string.btn_add));
				isEdit = false;
			}
		}catch(Exception e){
		}
		
		// Runs after either branch, so the view always ends centred on the wearer at
		// current_map_zoom.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLocationLatLng, current_map_zoom));
	}
	
	/**
	 * Index 0 of each pair is read as latitude and index 1 as longitude, so [[22.5, 114.0]]
	 * becomes one LatLng(22.5, 114.0); each pair needs at least two entries.
	 */
	private List<LatLng> setLatLng(List<List<Double>> latlnglist){
		List<LatLng> points = new ArrayList<LatLng>();
		points.clear();
		for (int i = 0; i < latlnglist.size(); i++) {
			LatLng points1 = new LatLng(latlnglist.get(i).get(0),latlnglist.get(i).get(1));
			points.add(points1);
		}
		return points;
	}

	/**
	 * Builds a new PolygonOptions for each area, so saved polygons don't share a point list with
	 * the one being drawn.
	 */
	private void addArea(List<LatLng> points) {
		mPolygonOptions = new PolygonOptions();
		mPolygonOptions.strokeColor(Color.BLACK);
		mPolygonOptions.fillColor(0x2A0000FF);
		mPolygonOptions.strokeWidth(6.0f);
		mPolygonOptions.getPoints().clear();
		// isFirst seeds the minimums and maximums with the first point, so negative coordinates
		// are handled; an empty list leaves all four at 0, giving a centre of 0,0.
		double arearLatMax = 0;
        double arearLatMin = 0;
        double arearLngMax = 0;
        double arearLngMin = 0;
        boolean isFirst = true;
		for(LatLng latlng:points){
			mPolygonOptions.add(latlng);
			if(isFirst){
				isFirst = false;
	            arearLatMax = arearLatMin = latlng.latitude;
	            arearLngMax = arearLngMin = latlng.longitude;
			}
			if(latlng.latitude > arearLatMax){
				arearLatMax = latlng.latitude;
			}
			if(latlng.latitude< arearLatMin){
				arearLatMin = latlng.latitude;
			}
			if(latlng.longitude>arearLngMax){
				arearLngMax = latlng.longitude;
			}
			if(latlng.longitude<arearLngMin){
				arearLngMin = latlng.longitude;
			}
		}
		if (mPolygonOptions != null) {
			// setArea clears the list first, so it holds one entry per drawn area, in the order of
			// mAlertAreas.
			mPolygonList.add(mPolygonOptions);
			mMap.addPolygon(mPolygonOptions);
		}
		// Centre of the bounding box: points (1,10), (3,14) and (2,11) give latitude (3+1)/2 = 2
		// and longitude (10+14)/2 = 12.
		double centerLat = (arearLatMax+arearLatMin)/2;
		double centerLng = (arearLngMin+arearLngMax)/2;
		Log.e("tag", "移动到中点：" + centerLat + "，" + centerLng);
		setAreaType(new LatLng(centerLat,centerLng));
		allareaList.add(new LatLng(centerLat,centerLng));
	}

	private void setAreaType(LatLng latlng) {
		mAreaLatLng = latlng;
	}

	/** 地图添加标注 */
	private Marker addMarker(LatLng latlng) {
		// A null or 0,0 position adds nothing and returns the current mMarker unchanged.
		if ((latlng != null) && (latlng.latitude != 0 || latlng.longitude != 0)) {
			Bitmap bmp = LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().currentWearer.getWearerId());
			Bitmap markerView = MapMarkerUtil.converLayoutGoogleView(SettingAreaGMapActivity.this, bmp);
			MarkerOptions markerOptions = new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromBitmap(markerView));
			mMarker = mMap.addMarker(markerOptions);
		}
		return mMarker;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs the activity lifecycle forwarded to it to render and to release its
		// resources.
		mMapView.onResume();
		// The page name "E" is paired with onPageEnd("E") in onPause.
		MobclickAgent.onPageStart("E"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		MobclickAgent.onPageEnd("E"); 
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mMapView can be null here when onCreate finished early without Play services.
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		AppUtils.activityS.remove(SettingAreaGMapActivity.this);
	}

	@Override
	public void onDrawStart() {
	}

	@SuppressLint("NewApi")
	@Override
	public void onDrawEnd(ArrayList<DrawAreaView.Position> polygon) {
		// The overlay is cleared and disabled, and updateMap() empties the map and
		// mPolygonOptions, so the new polygon holds only the points just drawn.
		mDrawAreaView.clear();
		mDrawAreaView.setEnable(false);
		updateMap();

		// Each screen point is converted with the current projection, so the polygon matches what
		// the user saw on screen at that moment.
		Projection projection = mMap.getProjection();
		for (DrawAreaView.Position p : polygon) {
			LatLng latlng = projection.fromScreenLocation(new Point(p.x, p.y));
			mPolygonOptions.add(latlng);
			Log.i("tag", "经度==" + latlng.latitude + "  纬度==" + latlng.longitude);
		}
		mMap.addPolygon(mPolygonOptions);
		// The confirm text depends on the stored switch, and when it is off also on whether
		// frequent positioning is open; confirm goes to doOk and the second button to doCancel.
		if (Utils.getPositionkey(this, mWearer.id, mWearer.imei, 0, "key_area_on") == 1) {
			mMyDialog = new MyDialog(this).createDialog(getString(R.string.dialog_title), getString(R.string.love_area_ok), getString(R.string.dialog_ok),getString(R.string.dialog_again));
		} else {
			String msg = FunUtils.isOpenFrequentlyPosition(mWearer.imei)?getString(R.string.love_area_ok_on):getString(R.string.love_area_ok_on1);
			mMyDialog = new MyDialog(this).createDialog(getString(R.string.dialog_title), msg, getString(R.string.dialog_ok), getString(R.string.dialog_again));
		}
		mMyDialog.setMyDialogListener(this);
		mMyDialog.show();
		CameraPosition camPosition = mMap.getCameraPosition();
		setAreaType(camPosition.target);
	}

	/**
	 * Sets the switch image from isAreaOn, the value taken from the server's fenceSwh parameter.
	 */
	private void changeTextView() {
		if (isAreaOn) {
			mAreaOnOff.setImageResource(R.drawable.kaiguan_kai);
		} else {
			mAreaOnOff.setImageResource(R.drawable.kaiguan_guan);
		}
	}

	@Override
	public void onDrawCancel() {
		// The map is reset, so any half-drawn shape is dropped and only the wearer marker remains.
		mDrawAreaView.clear();
		Toast.makeText(this, getString(com.teldalia.kt.loc.R.string.love_area_cancel), Toast.LENGTH_SHORT).show();
		updateMap();
	}

	@Override
	public void doOk() {
		if(mMyDialog.isShowing() && mMyDialog != null){
			mMyDialog.dismiss();
		}
		setLatLngToList(mPolygonOptions.getPoints());
		isEdit = true;
		rightViewText.setText(getString(R.string.btn_edit));
		mDrawAreaView.setEnable(false);
		
	}

	/**
	 * Writes latitude at index 0 and longitude at index 1, the same order setLatLng reads;
	 * LatLng(22.5, 114.0) becomes [22.5, 114.0].
	 */
	private void setLatLngToList(List<LatLng> list) {
		mLatLngList = new ArrayList<List<Double>>();
		mLatLngList.clear();
		for (int i = 0; i < list.size(); i++) {
			List<Double> latlng = new ArrayList<Double>();
			latlng.add(0, list.get(i).latitude);
			latlng.add(1, list.get(i).longitude);
			mLatLngList.add(latlng);
		}

		setArea(mLatLngList);
	}

	private void setArea(List<List<Double>> latLngList) {
		// This progress dialog is closed by the alertareaset or alertareaupdate broadcast.
		showProgressDlg(getString(R.string.love_area_setingmessage));
		
		if(isEditArea){
			SocketManager.addAlertAreaUpdatePkg(mWearerId, mAreaID, mAreaName, latLngList);
		}else {
			SocketManager.addAlertAreaSetPkg(mWearerId, "0", mAreaName, latLngList);
		}

		// A stored 0 turns the switch on through setAreaOn(1), which also calls setLocationTime
		// when it sends; otherwise setLocationTime is called directly.
		int locPosition = Utils.getPositionkey(this, mWearer.id, mWearer.imei, 0, "key_area_on");
		if (locPosition == 0) {
			setAreaOn(1);
			mAreaOnOff.setImageResource(R.drawable.kaiguan_kai);
			LoveSdk.getLoveSdk().trackerData.getWearerParaStatus(mWearer.imei, "locSwh");
		} else {
			setLocationTime();
		}
	}

	@Override
	public void doCancel() {
		if(mMyDialog.isShowing() && mMyDialog != null){
			mMyDialog.dismiss();
		}
		updateMap();
		rightViewText.setText(getString(R.string.btn_cancel));
		mObjectName.setText(mWearerName + "\n" + getString(R.string.love_area_setinghint));
		mDrawAreaView.setEnable(true);
	}

	/**
	 * Removes every overlay, saved areas included, empties the working polygon, and puts back only
	 * the wearer marker.
	 */
	private void updateMap() {
		mMap.clear();
		mPolygonOptions.getPoints().clear();
		if(mMarker!=null){
			mMarker.remove();
		}
		if(mLocationLatLng!=null){
			mMarker = addMarker(mLocationLatLng);
		}
	}

	@Override
	public void onClick(View v) {
		// The right button shows add, edit or cancel, and its current label is compared with the
		// btn_cancel string to choose the action.
		if (v.getId() == R.id.ivTitleBtnRightText) {
			if(isEdit){
				// Cancel while drawing: saved areas are redrawn from mAlertAreas and drawing is
				// turned off.
				if (((TextView) findViewById(v.getId())).getText().toString().trim().equals(getResources().getString(R.string.btn_cancel))) {
					mDrawAreaView.clear();
					setArea();
					mDrawAreaView.setEnable(false);// 不能画线
				} else {
					// Edit: the next save updates mAreaID, and the map is cleared before the name
					// dialog opens.
					isEditArea = true;
					updateMap();
					addAreaNameDialog();
				}
			}else{
				if (((TextView) findViewById(v.getId())).getText().toString().trim().equals(getResources().getString(R.string.btn_cancel))) {
					mDrawAreaView.clear();
					setArea();
					mDrawAreaView.setEnable(false);// 不能画线
				} else {
					// Add: the next save creates a new area with id "0".
					isEditArea = false;
					addAreaNameDialog();
				}
			}

		}else if(v.getId()== R.id.ivTitleBtnLeftButton){
			toBack();
		}else if (v.getId() == com.teldalia.kt.loc.R.id.setarea_object_onoff) {
			// The switch can only be used once at least one area exists.
			int isHaveArea = mAlertAreas != null ? mAlertAreas.size() : 0;
			if(isHaveArea<=0){
				Toast.makeText(this, getString(R.string.love_area_sizehint3), Toast.LENGTH_SHORT).show();
				return;
			}
			// A stored 0 turns the area on, after a confirm dialog when frequent positioning is
			// open; a stored 1 turns it off.
			int locPosition = Utils.getPositionkey(this, mWearer.id, mWearer.imei, 0, "key_area_on");
			if(locPosition == 0){
				boolean isOpen = LoveSdk.getLoveSdk().trackerData.getWearerParaStatus(LoveSdk.getLoveSdk().currentWearer.imei,"locSwh");
				if(!isOpen){
					if(FunUtils.isOpenFrequentlyPosition(mWearer.imei)){
						final MyDialog mDialog  = new MyDialog(this).createDialog(getString(R.string.dialog_title), getString(com.teldalia.kt.loc.R.string.love_area_setonhint));
						mDialog.setMyDialogListener(new MyDialog.OnMyDialogListener() {
							
							@Override
							public void doOk() {
								mDialog.dismiss();
								mAreaOnOff.setImageResource(R.drawable.kaiguan_kai);
								Toast.makeText(SettingAreaGMapActivity.this, getString(R.string.set_hint_area_on), Toast.LENGTH_SHORT).show();
								setAreaOn(1);
							}
							
							@Override
							public void doCancel() {
								mDialog.dismiss();
							}
						});
						mDialog.show();
					}else{
						mAreaOnOff.setImageResource(R.drawable.kaiguan_kai);
						Toast.makeText(SettingAreaGMapActivity.this, getString(R.string.set_hint_area_on), Toast.LENGTH_SHORT).show();
						setAreaOn(1);
					}
				}else if(locPosition ==1){
					mAreaOnOff.setImageResource(R.drawable.kaiguan_guan);
					setAreaOn(0);
					Toast.makeText(SettingAreaGMapActivity.this, getString(R.string.set_hint_area_off), Toast.LENGTH_SHORT).show();
				}else if (locPosition ==0) {
					mAreaOnOff.setImageResource(R.drawable.kaiguan_kai);
					Toast.makeText(SettingAreaGMapActivity.this, getString(R.string.set_hint_area_on), Toast.LENGTH_SHORT).show();
					setAreaOn(1);
				}
			}else if(locPosition==1){
				mAreaOnOff.setImageResource(R.drawable.kaiguan_guan);
				setAreaOn(0);
				Toast.makeText(SettingAreaGMapActivity.this, getString(R.string.set_hint_area_off), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void addAreaNameDialog() {
		// When editing, the title includes the current area name.
		String isEditing = isEdit?getString(R.string.love_area_name)+"  "+mAreaEditName:getString(R.string.love_area_namehint);
		mEditNameDialog = new MyDialog(this).createDialog(isEditing);
		if(isEdit){
			mEditNameDialog.setEditTextHint(getString(R.string.love_area_namehint4));
		}
		mEditNameDialog.setMyDialogListener(new MyDialog.OnMyDialogListener() {

			@Override
			public void doOk() {
				// An empty name shows a hint, a name longer than 10 characters is rejected (an
				// 11-character name fails), and names must pass RegExp.StringEditRegExp before
				// drawing is enabled.
				mAreaName = mEditNameDialog.getEditText();
				if (mAreaName.length()<=0) {
					Toast.makeText(SettingAreaGMapActivity.this, getString(R.string.love_area_namehint),Toast.LENGTH_SHORT).show();
				} else if (mAreaName != "" && (mAreaName.length()) > 10) {
					Toast.makeText(SettingAreaGMapActivity.this, getString(R.string.love_area_namehint3), Toast.LENGTH_SHORT).show();
				} else if(mAreaName != "" && (mAreaName.length()) <= 10) {
					if(!RegExp.StringEditRegExp(mAreaName)){
						Toast.makeText(SettingAreaGMapActivity.this, getString(R.string.position_editname_hint), Toast.LENGTH_SHORT).show();
					}else{
						if(mEditNameDialog.isShowing() && mEditNameDialog != null){
							mEditNameDialog.dismiss();
						}
						addArea();
					}
				}
			}

			@Override
			public void doCancel() {
				if(mEditNameDialog.isShowing() && mEditNameDialog != null){
					mEditNameDialog.dismiss();
				}
				// Cancelling while editing keeps the old name and still starts drawing; cancelling
				// a new area restores the saved areas.
				if (isEdit) {
					mAreaName = mAreaEditName;
					addArea();
				} else {
					mDrawAreaView.clear();
					setArea();
				}
			}
		});
		mEditNameDialog.show();
	}

	/**
	 * Enters drawing mode: isEdit false and the cancel label make the next title click restore the
	 * saved areas.
	 */
	private void addArea() {
		isEdit = false;
		rightViewText.setText(getString(R.string.btn_cancel));
		mObjectName.setText(mWearerName + "\n" + getString(R.string.love_area_setinghint));
		mDrawAreaView.setEnable(true);
	}

	private void toBack() {
		finish();
	}

	/** 本地保存围栏开关状态，并在非推送时同步到服务器 */
	private void setAreaOn(int on) {
		// The saved list for this wearer is replaced by one map from the IMEI to the IMEI with the
		// digit appended, e.g. IMEI "123" with on = 1 stores "1231".
		Map<String, String> map = new HashMap<String, String>();
		List<Map<String, String>> positionInfo = Utils.getPositionInfo(this, mWearer.id, "key_area_on");
		map.clear();
		map.put(mWearer.imei, mWearer.imei + on);
		if (map != null && map.size() > 0) {
			positionInfo.clear();
			positionInfo.add(map);
		}
		Utils.savePositionInfo(this, mWearer.id, positionInfo, "key_area_on");
		// Sent only when the change did not come from the server and both ids are non-empty;
		// switching on also sets up the position work mode.
		if (!isPUSH && !TextUtils.isEmpty(mWearerId) && !TextUtils.isEmpty(mAreaID)) {
			if (on == 1) {
				SocketManager.addAlertAreaEnableSetPkg(mWearerId, mAreaID, true);
				setLocationTime();
			} else {
				SocketManager.addAlertAreaEnableSetPkg(mWearerId, mAreaID, false);
			}
		}
	}

	/**
	 * Sends the "cxwz" command string built from the wearer's IMEI, and prints any exception
	 * instead of rethrowing it.
	 */
	public class LocObjectThread implements Runnable {

		@Override
		public void run() {
			try {
				SocketManager.addCMDSendPkg("cxwz", mWearer.imei, "kt*cxwz*" + mWearer.imei + "*");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {
			final String action = intent.getAction();
			// Status "0" means success; isPUSH is set first so that setArea() stores the switch
			// without echoing it back to the server.
			if (action.equals("com.teldalia.kt.alertareaget")) {
				dismissProgressDlg();
				if ("0".equals(intent.getStringExtra("status"))) {
					isPUSH = true;
					mAlertAreas = new ArrayList<AlertArea>();
					mAlertAreas.clear();
					mAlertAreas = LoveSdk.getLoveSdk().trackerData.getAlertAreas(mWearer.getWearerId());
					mAlertAreaSize = mAlertAreas.size();
					setArea();
				}
			}else if (action.equals("com.teldalia.kt.alertareaset") || action.equals("com.teldalia.kt.alertareaupdate")) {
				// Closes the dialog from setArea(List); on failure, the server's "msg" extra is
				// shown if it is not empty.
				dismissProgressDlg();
				if ("0".equals(intent.getStringExtra("status"))) {
					if(mWearer!=null){
						// After a successful save, the area is switched on and the areas are
						// queried again so the map shows the server's copy.
						SocketManager.addAlertAreaEnableSetPkg(mWearerId, LoveSdk.getLoveSdk().currentWearer.areas.get(0).id, true);
						SocketManager.addAlertAreaGetPkg(LoveSdk.getLoveSdk().currentWearer.areas.get(0).id); 
					}
					Toast.makeText(SettingAreaGMapActivity.this,getString(R.string.love_area_seting), Toast.LENGTH_SHORT).show();
				} else {
					String status = intent.getStringExtra("msg");
					if(!TextUtils.isEmpty(status)){
						Toast.makeText(SettingAreaGMapActivity.this, status, Toast.LENGTH_SHORT).show();
					}
				}
			}else if (action.equals("com.teldalia.kt.wearerparaquery")) {
				// Reads the fenceSwh parameter: "1" sets isAreaOn and "0" clears it, other values
				// leave it as is, and the last matching entry wins.
				dismissProgressDlg();
				if("0".equals(intent.getStringExtra("status"))){
					mWearerSets = LoveSdk.getLoveSdk().trackerData.getWearerSets(mWearer.imei);
					if (mWearerSets != null && mWearerSets.size() > 0) {
						for (int i = 0; i < mWearerSets.size(); i++) {
							if (mWearerSets.get(i).key.equals("fenceSwh")) {
								if (mWearerSets.get(i).value.equals("1")) {
									isAreaOn = true;
								} else if (mWearerSets.get(i).value.equals("0")) {
									isAreaOn = false;
								}
							}
						}
					}
				}
			}else if (action.equals("com.teldalia.kt.wearerparapush")) {
				// Same parsing as the query reply, but a push carries no status check.
				dismissProgressDlg();
				mWearerSets = LoveSdk.getLoveSdk().trackerData.getWearerSets(mWearer.imei);
				if (mWearerSets != null && mWearerSets.size() > 0) {
					for (int i = 0; i < mWearerSets.size(); i++) {
						if (mWearerSets.get(i).key.equals("fenceSwh")) {
							if (mWearerSets.get(i).value.equals("1")) {
								isAreaOn = true;
							} else if (mWearerSets.get(i).value.equals("0")) {
								isAreaOn = false;
							}
						}
					}
				}
			}else if (action.equals("com.teldalia.kt.trackerldpush") || action.equals("com.teldalia.kt.trackerldget")) {
				// Redraws the marker without clearing the areas; mLat and mLng are first taken
				// from the latest tracker data, which initMap() then reads.
				if(LoveSdk.getLoveSdk().leastTrackerDataMap!=null&&LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei)!=null){
					mLocations = LoveSdk.getLoveSdk().leastTrackerDataMap.get(mWearer.imei).loc;
					mLat = mLocations.getLat();
					mLng = mLocations.getLon();
				}
				isNeedRefreshLoc = true;
				initMap();
			}else if (action.equals("com.teldalia.kt.alertareadel")) {
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity through toBack() and returns false; other keys go to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			toBack();
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Coordinates go to AreaLine in degrees; it scales them itself. A result of -1
	 * from AreaLine counts as outside. With no points, the previous INVALIDREGION value is
	 * returned, which starts as true.
	 */
	public boolean checkArea(List<LatLng> points,LatLng point) {
		List<DPoint> pointts = new ArrayList<DPoint>();
		for(int i = 0;i < points.size();i++){
			// Latitude comes first in both the vertices and the tested point, so the order is
			// consistent for AreaLine.
			DPoint pointt = new DPoint(points.get(i).latitude, points.get(i).longitude);
			pointts.add(pointt);
		}
		if (pointts != null && pointts.size() != 0) {
			if(AreaLine.isPointInPolygon(new DPoint(point.latitude, point.longitude), pointts.toArray(new DPoint[pointts.size()]))==-1){
				INVALIDREGION = false;
            }else{
            	INVALIDREGION = true;
            }
		}
		return INVALIDREGION;
    }
	
	@Override
    public void onMapLongClick(LatLng touchLatLng) {
        // A long press hit-tests the saved areas, and a hit opens the edit and delete menu.
        checkLatLng(touchLatLng);
    }
	
	private void checkLatLng(LatLng touchLatLng){
        for(int i =0;i<mPolygonList.size();i++){
        	// Every hit opens the popup with the name and id of the alert area that was hit.
        	if(checkArea(mPolygonList.get(i).getPoints(), touchLatLng)){
                // mSeleIndex, mAreaEditName and mAreaID are set before the popup opens, because
                // its handlers read them.
                mSeleIndex = i;
                mAreaEditName = mAlertAreas.get(i).name;
    			mAreaID = mAlertAreas.get(i).areaID;
    			mPopupWindow = new SelectPopupWindow(this, itemsOnClick,mAreaEditName);
                mPopupWindow.showAtLocation((View) findViewById(com.teldalia.kt.loc.R.id.set_area_rl), Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    }
	
	/**
	 * Handles the popup buttons: delete asks for confirmation and sends a delete for mAreaID; edit
	 * clears the map and reopens the name dialog in update mode.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		// Kept as a field so the inner listener can dismiss the dialog it belongs to.
		private MyDialog mDeleteDialog;

		@Override
		public void onClick(View v) {
			mPopupWindow.dismiss();
    		if (v.getId() == R.id.btommenu_btn_deleted) {
    			mDeleteDialog = new MyDialog(SettingAreaGMapActivity.this).createDialog(SettingAreaGMapActivity.this.getString(R.string.dialog_title), SettingAreaGMapActivity.this.getString(com.teldalia.kt.loc.R.string.love_area_deleted));
    			mDeleteDialog.setMyDialogListener(new MyDialog.OnMyDialogListener() {
					
					@Override
					public void doOk() {
						if(mDeleteDialog.isShowing() && mDeleteDialog != null){
							mDeleteDialog.dismiss();
						}
						SocketManager.addAlertAreaDelPkg(mAreaID);
					}
					
					@Override
					public void doCancel() {
						if(mDeleteDialog.isShowing() && mDeleteDialog != null){
							mDeleteDialog.dismiss();
						}
					}
				});
    			mDeleteDialog.show();
			}else if(v.getId() == R.id.btommenu_btn_edit){
				mPopupWindow.dismiss();
				isEditArea = true;
				updateMap();
				addAreaNameDialog();
			}
		}
	};

	@Override
	public void onMapClick(LatLng touchLatLng) {
		
	}
	
	/**
	 * Runs only when frequent positioning is open and the tracker supports week repeat; it sends a
	 * wzgz command and then a work-mode package.
	 */
	private void setLocationTime(){
		if (mWearer != null && FunUtils.isOpenFrequentlyPosition(mWearer.imei) && FunUtils.isTrackerSupportWeekRepeat(mWearer.imei)){
			String sleepBegin = "";
			String sleepEnd = "";
			String sleepDefault = "00010600";
			String intervalDefaut = String.valueOf(5 * 60);
			String locModeDefaut = "0";
			// Stored wearer parameters override the defaults: sleepPeriod, locMode, and
			// locInterval times 60, so a stored "5" becomes "300"; a non-numeric locInterval makes
			// Integer.parseInt throw NumberFormatException.
			List<WearerPara> wearerSets = LoveSdk.getLoveSdk().trackerData.getWearerSets(mWearer.imei);
			if (wearerSets != null && wearerSets.size() > 0) {
				sleepDefault = "00010600";
				for (WearerPara para : wearerSets) {
					if (para.key.equals("sleepPeriod")) {
						sleepDefault = para.value;
					}
					if (para.key.equals("locMode")) {
						locModeDefaut = para.value;
					}
					if (para.key.equals("locInterval")) {
						intervalDefaut = String.valueOf(Integer.parseInt(para.value) * 60);
					}
				}
			} else {
				locModeDefaut = "0";
			}
			boolean isOpen = LoveSdk.getLoveSdk().trackerData.getWearerParaEnable(mWearer.imei, "sleepPeriod") == 1 ? true : false;
			// An 8-character sleep period is split into two 4-character halves for begin and end;
			// any other length leaves both empty.
			if (sleepDefault.length() == 8) {
				sleepBegin = sleepDefault.substring(0, 4);
				sleepEnd = sleepDefault.substring(4, 8);
			}
			
			QuietTime beam = new QuietTime(0, 1, "0000", "2359", "1111111");
			String pkg = "kt*wzgz*kq*" + mWearer.imei + "*";
			SocketManager.addCMDSendPkg(LongSocketCmd.CMD_WZGZ_KQ, mWearer.imei, pkg);

			if (FunUtils.isTrackerSupportWeekRepeat(mWearer.imei)){
				SocketManager.addSetWorkModeHVPkg(mWearer.imei, locModeDefaut, intervalDefaut, sleepBegin,
						sleepEnd, isOpen,true,beam);
			}else {
				SocketManager.addSetWorkModePkg(mWearer.imei, locModeDefaut, intervalDefaut, sleepBegin,
						sleepEnd, isOpen);
			}
			
			
			// Records locSwh as "1" in the local tracker data after the packages have been queued.
			LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(mWearer.imei, "locSwh", "1",-1);
		}
	}
}
