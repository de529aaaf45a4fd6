/*
 * Drives a map screen where a user views, draws, names, uploads, selects, deletes and switches on
 * or off polygon alert areas for the current wearer. Button and dialog events reach it through
 * public methods, the ISettingAreaView callbacks carry results back to the screen, and requests go
 * out through SocketManager. Server replies come back as broadcasts to the registered receiver,
 * which refreshes the map through showAreas and updateMapMarker. The map, marker, current area
 * name and ID, draw state (hasAreas, updateMode) and the polygon lists are fields shared by all
 * these paths. loadWearer and setMap must run before initView or any broadcast arrives, because
 * almost every path dereferences wearer and map.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.AlertArea;
import com.teldalia.kt.loc.data.LocTypeData;
import com.teldalia.kt.loc.data.QuietTime;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.inf.ISettingAreaView;
import com.teldalia.kt.loc.longsocket.LongSocketCmd;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.res.widget.DrawAreaView;
import com.teldalia.kt.utils.AreaLine;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.LocationAMapUtil;
import com.teldalia.kt.utils.LocationMobileAMapUtil;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.RegExp;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingAreaPresenter implements AMap.OnMapClickListener{
    private Context context;
    private ISettingAreaView areaView;
    private AMap map;
    private Wearer wearer;
    private String wearerName;
    private String wearerId;
    private LatLngBounds bounds;
    private PolygonOptions polygonOptions;
    private LatLng currentLatLng;//地图中心点坐标
    private double lat = 0.0;
    private double lon = 0.0;
    private Marker marker;
    private int zoomLevel = 15;//默认地图缩放级别
    private LatLng cameraLatLng;//地图中心点
    private boolean hasAreas = false;//是否有围栏
    private boolean fenceEnabled = false;//围栏开关
    private LocationAMapUtil locationUtil;
    private LocTypeData locData;//最近一次定位数据
    private String currentAreaName;//最新创建或者编辑过的围栏名称
    private List<List<Double>> coordinates = new ArrayList<>();//获取编辑过后的围栏点集合
    private boolean pointInside = true; //点在多边形内 true，多边行外 false
    /**
     * Static, so one index is shared by every presenter instance and can be read from outside.
     * selectAreaAt writes it as a position in both polygons and alertAreas.
     */
    public static int mSeleIndex=0;
    private List<AlertArea> alertAreas;//电子围栏
    private List<LatLng> areaCenters = new ArrayList<>();//围栏区域中心点集合
    private List<WearerPara> wearerParas = new ArrayList<WearerPara>();//机器设置集合
    /**
     * Rebuilt on each showAreas and filled by drawPolygon, so each entry's points can be
     * hit-tested in selectAreaAt against the matching alertAreas entry.
     */
    private List<PolygonOptions> polygons = new ArrayList<>();//将所有区域列表
/*---------------------------------创建-----------------------------------*/
    private String areaName;//保存围栏名称
    /**
     * Stays "0" until showAreas or selectAreaAt copies a server ID in. setAreaEnabled sends no
     * enable command while it is "0", and the add path also sends "0" as the ID.
     */
    private String areaId = "0";//保存围栏ID
    private int areaCount = 0;//围栏数量
    /**
     * Chosen by the entry points: startEditArea and restartArea set true, startNewArea sets false.
     * sendAreaToServer reads it to pick an update or a set request.
     */
    private boolean updateMode = true;//True,修改模式，False,添加模式
    /**
     * Lets showAreas apply a server-reported enabled flag through setAreaEnabled without sending
     * that flag back to the device. showAreas resets it once the flag has been applied.
     */
    private boolean receivedAreas = false;//收到围栏数据后为true，此时不下发开关命令
    /**
     * Set only by the location broadcast so that updateMapMarker keeps polygons already drawn.
     * updateMapMarker always clears it again at its end.
     */
    private boolean pendingRefresh = false;//true,位置更新时不清空地图;false,清空地图

    /**
     * 监听广播
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        // Each branch matches one server reply action registered in registerActions. Most branches
        // first dismiss the progress dialog opened when the request was sent.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.alertareaget")) {
                areaView.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                // Status "0" marks success. On success the cached areas for this wearer replace
                // alertAreas and the map is redrawn, and receivedAreas keeps showAreas from
                // re-sending the enable command.
                if ("0".equals(status)) {
                    receivedAreas = true;
                    alertAreas = new ArrayList<>();
                    alertAreas.clear();
                    alertAreas = LoveSdk.getLoveSdk().trackerData.getAlertAreas(wearer.getWearerId());
                    areaCount = alertAreas.size();
                    showAreas();//设置围栏
                }
            } else if (action.equals("com.teldalia.kt.alertareaset") || action.equals("com.teldalia.kt.alertareaupdate")) {
                areaView.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                String imei = intent.getStringExtra("imei");
                if ("0".equals(status)) {
                    // After a set or update succeeds, the first area of the current wearer is
                    // switched on. It is then fetched again, and that reply returns through the
                    // alertareaget branch to redraw the map.
                    if (wearer != null && LoveSdk.getLoveSdk().currentWearer.areas != null && LoveSdk.getLoveSdk().currentWearer.areas.size() > 0) {
                        SocketManager.addAlertAreaEnableSetPkg(wearerId, LoveSdk.getLoveSdk().currentWearer.areas.get(0).id, true);
                        SocketManager.addAlertAreaGetPkg(LoveSdk.getLoveSdk().currentWearer.areas.get(0).id);
                    }
                    if (!TextUtils.isEmpty(imei)) {
                    }
                    areaView.notifyToast(context.getString(R.string.love_area_seting));
                } else {
                    String msg = intent.getStringExtra("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        areaView.notifyToast(msg);
                    }
                }
            } else if (action.equals("com.teldalia.kt.wearerparaquery")) {
                areaView.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                    wearerParas = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
                    if (wearerParas == null || wearerParas.size() <= 0) return;
                    for (int i = 0; i < wearerParas.size(); i++) {
                        // Only the "fenceSwh" parameter matters here. "1" and "0" set
                        // fenceEnabled, and any other value leaves it as it was.
                        if (wearerParas.get(i).key.equals("fenceSwh")) {
                            if (wearerParas.get(i).value.equals("1")) {
                                fenceEnabled = true;
                            } else if (wearerParas.get(i).value.equals("0")) {
                                fenceEnabled = false;
                            }
                        }
                    }
                }
            } else if (action.equals("com.teldalia.kt.wearerparapush")) {
                areaView.notifyDismissDialog();
                // Unlike the query branch, a push is not gated on status and always re-reads the
                // cached parameters.
                wearerParas = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
                if (wearerParas == null || wearerParas.size() <= 0) return;
                for (int i = 0; i < wearerParas.size(); i++) {
                    if (wearerParas.get(i).key.equals("fenceSwh")) {
                        if (wearerParas.get(i).value.equals("1")) {
                            fenceEnabled = true;
                        } else if (wearerParas.get(i).value.equals("0")) {
                            fenceEnabled = false;
                        }
                    }
                }
            } else if (action.equals("com.teldalia.kt.trackerldpush") || action.equals("com.teldalia.kt.trackerldget")) {
                // The cached latest location overwrites lat and lon only when one exists for this
                // IMEI. Otherwise the previous values are kept and the marker is redrawn at them.
                if (LoveSdk.getLoveSdk().leastTrackerDataMap != null && LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearer.imei) != null) {
                    locData = LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearer.imei).loc;
                    lat = locData.getLat();
                    lon = locData.getLon();
                }
                //位置更新时不清空地图上已画的围栏
                pendingRefresh = true;
                updateMapMarker();
            } else if (action.equals("com.teldalia.kt.alertareadel")) {
                //删除电子围栏
                if ("0".equals(intent.getStringExtra("status"))) {
                    // A successful delete drops every area from the presenter. showAreas then
                    // finds the list null and switches the screen back to the add state.
                    alertAreas = null;
                    showAreas();
                }
            } else if (action.equals("com.teldalia.kt.alertareaenableset")) {
                areaView.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {

                }
            }

        }
    };
    /**
     * Registers the receiver at once, so broadcasts can arrive before loadWearer or setMap have
     * run. onDestroy must be called to unregister it.
     */
    public SettingAreaPresenter(Context context, ISettingAreaView view) {
        this.context = context;
        this.areaView = view;
        registerActions();
    }
    /**
     * 注册广播接收
     */
    private void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.alertareaget");
        filter.addAction("com.teldalia.kt.alertareaset");
        filter.addAction("com.teldalia.kt.alertareaupdate");
        filter.addAction("com.teldalia.kt.wearerparaquery");
        filter.addAction("com.teldalia.kt.wearerparapush");
        filter.addAction("com.teldalia.kt.trackerldpush");
        filter.addAction("com.teldalia.kt.alertareadel");
        filter.addAction("com.teldalia.kt.trackerldget");
        filter.addAction("com.teldalia.kt.alertareaenableset");
        context.registerReceiver(receiver, filter);
    }

    /**
     * Caches the SDK's current wearer and its name and ID. initView, the receiver and most actions
     * read these fields, so this must run before them.
     */
    public void loadWearer() {
        wearer = LoveSdk.getLoveSdk().currentWearer;
            wearerName = wearer.getWearerName();
            wearerId = wearer.getWearerId();

    }
    /**
     * Shows the cached location when it is non-zero. Otherwise, or when nothing is cached, it
     * requests a location, and the trackerldget reply draws the marker. If the wearer has areas,
     * it opens a progress dialog and requests the first area, and the reply calls showAreas. The
     * switch drawable follows the locally stored key_area_on value, and a value other than 0 or 1
     * leaves the drawable unchanged.
     */
    public void initView() {
        new LocationMobileAMapUtil(context);
        locationUtil = new LocationAMapUtil(context);
        if (LoveSdk.getLoveSdk().leastTrackerDataMap != null && LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearer.imei) != null) {
            locData = LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearer.imei).loc;
            lat = locData.getLat();
            lon = locData.getLon();
            if (lat == 0.0 && lon == 0.0) {
                SocketManager.addTrackerLDGetPkg(wearer.imei);
            } else {
                showAreas();
               }
        } else {
            SocketManager.addTrackerLDGetPkg(wearer.imei);
        }

        if (LoveSdk.getLoveSdk().currentWearer.areas!= null && LoveSdk.getLoveSdk().currentWearer.areas.size() > 0) {
            areaView.notifyShowDialog(context.getString(R.string.setting));
            SocketManager.addAlertAreaGetPkg(LoveSdk.getLoveSdk().currentWearer.areas.get(0).id);
        }
        if (Utils.getPositionkey(context,wearer.id,wearer.imei,0,"key_area_on")==1){
            areaView.updateAreaOnOffBackGround(R.drawable.kaiguan_kai);
        } else if(Utils.getPositionkey(context,wearer.id,wearer.imei,0,"key_area_on")==0){
            areaView.updateAreaOnOffBackGround(R.drawable.kaiguan_guan);
        }
    }
    /**
     * Gives polygonOptions the same style that drawPolygon uses, with no points. onDrawFinished
     * appends to polygonOptions, so this or drawPolygon must have run first.
     */
    public void resetPolygonOptions() {
        polygonOptions = new PolygonOptions();
        if (Utils.isODM) {
            polygonOptions.strokeColor(context.getResources().getColor(R.color.color_title));
            polygonOptions.fillColor(context.getResources().getColor(R.color.color_area));
        } else {
            polygonOptions.strokeColor(0xFF000000);
            // ARGB value with alpha 0x2A, about 16 percent opacity, so the map stays visible under
            // the area.
            polygonOptions.fillColor(0x2A0000FF);
        }
        polygonOptions.strokeWidth(6f);
        polygonOptions.getPoints().clear();
    }

    /*----------------------------------- 刷新地图位置和缩放 ----------------------------------*/

    /**
     * 刷新定位点标记并移动地图
     */
    private void updateMapMarker() {
        // A plain refresh wipes every overlay, polygons included. The location-push path skips the
        // wipe so drawn areas survive.
        if (!pendingRefresh) {
            map.clear();
        }
        // A latitude and longitude of exactly 0.0 is treated as "no fix", and the phone's own
        // position from LocationMobileAMapUtil is used instead.
        if (lat == 0.0 && lon == 0.0) {
            currentLatLng = LocationMobileAMapUtil.getLatLng();
        } else {
            currentLatLng = new LatLng(lat, lon);
        }
        cameraLatLng = currentLatLng;
        if (marker != null) {
            marker.remove();
        }
        // addCenterMarker adds nothing for a null or (0,0) point. In that case marker keeps its
        // previous reference, which was removed just above.
        marker = addCenterMarker(currentLatLng);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, zoomLevel));
        pendingRefresh = false;
    }
/*---------------------------------------------------------------------------------------*/

    /*----------------- AMap 初始化、显示围栏、选择围栏、设置围栏 ---------------------*/

    /**
     * 初始化地图
     * @param aMap
     */
    public void setMap(AMap aMap) {
        // Only the first map passed in is kept. The click listener is set again on that stored map
        // each call.
        if (map == null) {
            map = aMap;
        }
        map.setOnMapClickListener(this);
    }

    /**
     * 显示围栏并刷新地图
     */
    public void showAreas() {
        // Redraws the location marker, then either every area or the empty "add" state. The camera
        // move after the try block runs in both cases, so the view ends centred on currentLatLng
        // at zoomLevel.
        try {
            updateMapMarker();
            polygons.clear();
            //获取到坐标，设置围栏
            if (alertAreas != null && alertAreas.size() > 0) {
                // The first area becomes the current one for editing, deleting and the switch
                // until selectAreaAt picks another.
                currentAreaName = alertAreas.get(0).name;
                areaId = alertAreas.get(0).areaID;
                // drawPolygon appends one centre per area, so after the drawing loop
                // areaCenters.get(i) matches alertAreas.get(i).
                areaCenters = new ArrayList<>();
                //画围栏
                for (int i = 0; i < alertAreas.size(); i++) {
                    drawPolygon(toLatLngList(alertAreas.get(i).cors));
                }
                //围栏中心点集合
                for (int i = 0; i < alertAreas.size(); i++) {
                    // Each pass builds a new bounds from one centre only, so after the loop bounds
                    // covers the last area's centre.
                    bounds = new LatLngBounds.Builder().include(areaCenters.get(i)).build();
                }
                map.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, zoomLevel));
                //显示围栏名字

               areaView.updateObjectName(wearerName +"\n" + context.getString(R.string.love_area_seting));
                //修改按钮为编辑
                areaView.updateRightViewText(context.getString(R.string.btn_edit));
                hasAreas = true;
                Utils.getPositionkey(context, wearer.id, wearer.imei, 0, "key_area_on");
                // The server's enabled flag becomes 1 or 0 and is stored locally through
                // setAreaEnabled. Because receivedAreas is still true on the broadcast path, no
                // enable command is sent from here.
                int isEnabled =alertAreas.get(0).enabled ? 1 : 0;
                setAreaEnabled(isEnabled);
                if(isEnabled==1){
                    areaView.updateAreaOnOffBackGround(R.drawable.kaiguan_kai);
                    } else {
                    areaView.updateAreaOnOffBackGround(R.drawable.kaiguan_guan);
                }
                receivedAreas = false;
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng,zoomLevel));
                areaView.updateObjectName(wearerName +"\n" + context.getString(R.string.love_area_setinghint));
                areaView.updateRightViewText(context.getString(R.string.btn_add));
                hasAreas = false;

            }
        } catch (Exception e) {
            // 忽略异常，下面仍然移动地图
        }
        //移动到你所在位置
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng,zoomLevel));
    }

    /**
     * 获取多边形的点集合，转换为LatList
     * @param latLngs list转LatLngs
     * @return List<LatLng>
     */
    private List<LatLng> toLatLngList(List<List<Double>> latLngs) {
        // Each inner list is read as [latitude, longitude], the same layout uploadPolygon writes.
        // For example [[31.2, 121.5]] becomes one LatLng(31.2, 121.5).
        List<LatLng> latLngsList = new ArrayList<>();
        latLngsList.clear();
        for (int i = 0; i < latLngs.size(); i++) {
            latLngsList.add(new LatLng(latLngs.get(i).get(0), latLngs.get(i).get(1)));
        }
        return latLngsList;
    }

    /**
     * 画出多边形
     * @param points 边界点集合
     */
    private void drawPolygon(List<LatLng> points) {
        // Builds a new styled PolygonOptions for every area, so polygonOptions ends up holding the
        // last area drawn.
        polygonOptions = new PolygonOptions();
        if (Utils.isODM) {
            polygonOptions.strokeColor(context.getResources().getColor(R.color.color_title));
            polygonOptions.fillColor(context.getResources().getColor(R.color.color_area));
        } else {
            polygonOptions.strokeColor(0xFF000000);
            polygonOptions.fillColor(0x2A0000FF);
        }
        polygonOptions.strokeWidth(6f);
        polygonOptions.getPoints().clear();
        // The first point seeds all four extremes, so negative coordinates work. With an empty
        // list all four stay 0 and the centre becomes (0,0).
        double top_lat = 0, bottom_lat = 0, left_lng = 0, right_lng = 0;
        boolean isFirst = true;
        for (LatLng latLng : points) {
            polygonOptions.add(latLng);
            //找经纬度范围
            if (isFirst) {
                isFirst = false;
                top_lat = bottom_lat = latLng.latitude;
                left_lng = right_lng = latLng.longitude;
            }
            if (latLng.latitude > top_lat) {
                top_lat = latLng.latitude;
            }
            if (latLng.latitude < bottom_lat) {
                bottom_lat = latLng.latitude;
            }
            if (latLng.longitude > right_lng) {
                right_lng = latLng.longitude;
            }
            if (latLng.longitude < left_lng) {
                left_lng = latLng.longitude;
            }
        }
        if (polygonOptions != null) {
            // polygons is cleared by showAreas before drawing, so it holds one entry per drawn
            // area, in the same order as alertAreas.
            polygons.add(polygonOptions);
            map.addPolygon(polygonOptions);
        }
        //设置中心点为经纬度范围的中点
        double lat_Center = (top_lat + bottom_lat) / 2;
        double lng_Center =(left_lng + right_lng) / 2;
        Log.e("tag", "移动到中点：" + lat_Center + "，" + lng_Center);
        // Only updates cameraLatLng. The camera itself is not moved here.
        setCenter(new LatLng(lat_Center, lng_Center));
        //把所有多边形的中心集合起来
        areaCenters.add(new LatLng(lat_Center, lng_Center));
    }

    /**
     * 设置当前视角的中心
     *
     * @param latLng 多边形中心点
     */
    private void setCenter(LatLng latLng) {
        cameraLatLng = latLng;
    }

    /**
     * 在地图上添加定位点标记
     *
     * @param latLng 经纬度坐标，上一次定位坐标
     */
    private Marker addCenterMarker(LatLng latLng) {
        // A null point and the exact (0,0) "no fix" point are both skipped. The return value is
        // whatever marker then holds.
        if (latLng != null && (latLng.latitude != 0 || latLng.longitude != 0)) {
            marker = map.addMarker(new MarkerOptions().position(latLng).icon(locationUtil.getMarkerIcon()));
        }
        return marker;
    }
    /*----------画绘-----------------*/

    /**
     * 清除围栏和marker，再重新添加定位点marker
     */
    public void clearAndRedraw() {
        // Removes every overlay and empties the shared polygonOptions, so the next hand-drawn
        // outline starts from no points. polygonOptions must be non-null here.
        map.clear();
        polygonOptions.getPoints().clear();
        if (marker != null) {
            marker.remove();
        }
        if (currentLatLng != null){
            // Only the location marker is put back, and it is put back at the last known position.
            marker = addCenterMarker(currentLatLng);
        }
    }
    /**
     * 画绘结束
     */
    public void onDrawFinished(ArrayList<DrawAreaView.Position> pts) {
        //将手绘的区域转换成点集
        Projection projection = map.getProjection();
        // Each screen pixel from the drawing view is converted to a map coordinate through the
        // current projection. The points are appended to polygonOptions, which finishDrawing later
        // uploads.
        for (DrawAreaView.Position p : pts) {
            LatLng latLng = projection.fromScreenLocation(new Point(p.x, p.y));
            polygonOptions.add(latLng);
            Log.i("tag", "经度==" + latLng.latitude + "  纬度==" + latLng.longitude);
        }
        //地图绘画新围栏
        map.addPolygon(polygonOptions);

        //绘制完成提示
        if(Utils.getPositionkey(context, wearer.id, wearer.imei,0,"key_area_on")==1) {
             // The confirmation text depends on the stored switch state. When it is off, the text
             // further depends on whether frequent positioning is on for this IMEI, since
             // uploading then switches the area on.
             areaView.notifyDrawEndShowDialog(context.getString(R.string.dialog_title),
                     context.getString(R.string.love_area_ok),
                     context.getString(R.string.dialog_ok), context.getString(R.string.dialog_again));
        } else {
            String warning=FunUtils.isOpenFrequentlyPosition(wearer.imei)?context.getString(R.string.love_area_ok_on):context.getString(R.string.love_area_ok_on1);
            areaView.notifyDrawEndShowDialog(context.getString(R.string.dialog_title),
                    warning,
                    context.getString(R.string.dialog_ok), context.getString(R.string.dialog_again));
         }
        //获取当前地图的中心点坐标
        setCenter(map.getCameraPosition().target);
    }

    /**
     * 更新开关背景状态
     */
    private void updateSwitchBackground() {
        // Reflects fenceEnabled, which only the parameter query and push broadcasts set.
        if (fenceEnabled) {
              areaView.updateAreaOnOffBackGround(R.drawable.kaiguan_kai);
         } else {
              areaView.updateAreaOnOffBackGround(R.drawable.kaiguan_guan);
        }
    }

    /**
     * 上传围栏坐标给服务器
     *
     */
    private void sendAreaToServer(List<List<Double>> cors) {
        areaView.notifyShowDialog(context.getString(R.string.love_area_setingmessage));
        // Update mode sends the current areaId. Add mode sends "0", and the server reply then
        // triggers an enable and refetch of the first area.
        if (updateMode) {
            SocketManager.addAlertAreaUpdatePkg(wearerId, areaId, areaName, cors);
        } else {
            SocketManager.addAlertAreaSetPkg(wearerId, "0", areaName, cors);
        }
        //当围栏开关为关时，设置开
        if (Utils.getPositionkey(context, wearer.id, wearer.imei,0,"key_area_on")==0){
                setAreaEnabled(1);
                areaView.updateAreaOnOffBackGround(R.drawable.kaiguan_kai) ;
            if (!LoveSdk.getLoveSdk().trackerData.getWearerParaStatus(wearer.imei, "locSwh")){
            }
        } else {
              sendWorkModeSettings();
        }
     }

/*-------------------------------------------点击事件---------------------------------------*/
    /**
     *  地图点击监听事件
     * @param latLng
     */
   @Override
    public void onMapClick(LatLng latLng) {
    }
    /**
     * Both branches make the same call. The view receives hasAreas and decides between edit and
     * add.
     */
    public void onEditClick(View view) {
        if (hasAreas) {
            areaView.notifyEditFence(hasAreas,view);
        } else {
            areaView.notifyEditFence(hasAreas,view);
        }
    }
     /**
     * 开关切换点击事件
      */
    public void onSwitchClick() {
        // Does nothing but show a hint when there are no areas. When the stored state is 1 it
        // turns the switch off. When the state is 0 and "locSwh" is off, it switches on directly
        // unless frequent positioning is on, in which case it asks through notifyShowMyDialog.
        // When the state is 0 and "locSwh" is on, it switches on.
        if (alertAreas != null && alertAreas.size() > 0) {
            if ((Utils.getPositionkey(context, wearer.id, wearer.imei,0,"key_area_on")==0)) {
                if (!LoveSdk.getLoveSdk().trackerData.getWearerParaStatus(LoveSdk.getLoveSdk().currentWearer.imei, "locSwh")) {
                    // 开关围栏
                    if(!FunUtils.isOpenFrequentlyPosition(wearer.imei)){
                        areaView.updateAreaOnOffBackGround(R.drawable.kaiguan_kai);
                        areaView.notifyToast(context.getString(R.string.set_hint_area_on));
                        setAreaEnabled(1);
                    } else {
                        areaView.notifyShowMyDialog();
                    }
                } else {

                    if (Utils.getPositionkey(context, wearer.id, wearer.imei,0,"key_area_on")==1) {
                        areaView.updateAreaOnOffBackGround(R.drawable.kaiguan_guan);
                        setAreaEnabled(0);
                        areaView.notifyToast(context.getString(R.string.set_hint_area_off));
                    } else if ((Utils.getPositionkey(context, wearer.id, wearer.imei,0,"key_area_on")==0)) {
                        areaView.updateAreaOnOffBackGround(R.drawable.kaiguan_kai);
                        areaView.notifyToast(context.getString(R.string.set_hint_area_on));
                        setAreaEnabled(1);
                    }
               }
            } else if((Utils.getPositionkey(context, wearer.id, wearer.imei,0,"key_area_on")==1)) {
                areaView.updateAreaOnOffBackGround(R.drawable.kaiguan_guan);
                setAreaEnabled(0);
                areaView.notifyToast(context.getString(R.string.set_hint_area_off));
            }
            } else {
            areaView.notifyToast(context.getString(R.string.love_area_sizehint3));
        }
    }
    /**
     * 编辑围栏名称对话框
     */
    private  void showEditNameDialog(){
        String dialogTitle;//Dialog标题
        String editHint;//EditText提示
        // An existing area puts its current name in the title and sets an extra hint. A new area
        // gets only the generic prompt. The typed name comes back through saveAreaName.
        if (hasAreas) {
           dialogTitle = context.getString(R.string.love_area_name) + currentAreaName;
        } else {
           dialogTitle = context.getString(R.string.love_area_namehint);
        }
        areaView.notifyCreateEditNameDialog(dialogTitle);
        if(hasAreas){
            editHint = context.getString(R.string.love_area_namehint4);
            areaView.updateEditNameDialogHint(editHint);
             }
        areaView.notifyShowEditNameDialog();
    }
    /**
     *保存围栏名称
     */
    public void saveAreaName(String editName) {
        areaName = editName;
        // Accepts 1 to 10 characters that pass RegExp.StringEditRegExp. An empty name shows the
        // name prompt, and "abcdefghijk" (11 chars) shows the too-long hint. Only a name that
        // passes every check closes the dialog and enables drawing.
        if (areaName.length() <= 0) {
            areaView.notifyToast(context.getString(R.string.love_area_namehint));
        } else if (!areaName.equals("") && areaName.length() > 10) {
            areaView.notifyToast(context.getString(R.string.love_area_namehint3));
        } else if (!areaName.equals("") && areaName.length() <= 10) {
            if (!RegExp.StringEditRegExp(areaName)) {
                areaView.notifyToast(context.getString(R.string.position_editname_hint));
            } else {
                areaView.dismissEditNameDialog();
                //开始绘围栏
                enterDrawMode();
            }
        }
     }
    /**
     * 保存围栏，这个用来监听保存按钮，修改、取消修改的点击事件
     */
    public void onSaveClick() {
           // The same button serves for edit and cancel. With areas shown, it keeps the current
           // name and starts drawing. After enterDrawMode has cleared hasAreas, it cancels by
           // clearing the sketch and redrawing the saved areas.
           if (hasAreas) {
               areaName = currentAreaName;//修改、取消修改
               enterDrawMode();
            } else {
               areaView.clearDrawAreaView();
               showAreas();
           }
    }
    /**
     * 进入绘制状态(手动绘制)
     */
    private void enterDrawMode() {
        // Clearing hasAreas turns the next onSaveClick into a cancel. The right button is
        // relabelled to match.
        hasAreas = false;
        areaView.updateRightViewText(context.getString(R.string.btn_cancel));
        areaView.updateObjectName(wearerName +"\n" + context.getString(R.string.love_area_setinghint));
        areaView.setDrawAreaViewclickable(true);
     }
    /**
     * 保存围栏开关状态并下发到设备
     * @param status
     */
    public void setAreaEnabled(int status) {
        // Saves one map of IMEI to IMEI plus status under key_area_on, so IMEI "123" with status 1
        // is stored as "1231", replacing earlier entries. Commands go out only when receivedAreas
        // is false and both IDs are set. An enable or disable is sent for a positive areaId, and
        // turning on also sends work-mode settings. A non-numeric areaId throws
        // NumberFormatException, which the catch swallows.
        try {
            List<Map<String, String>> list = new ArrayList<>();
            Map<String, String> map = new HashMap<>();
            list = Utils.getPositionInfo(context, wearer.id, "key_area_on");
            map.clear();
            map.put(wearer.imei, wearer.imei + status);
            if (map != null) {
                if (map.size() > 0) {
                    list.clear();
                    list.add(map);
                }
            }
            Utils.savePositionInfo(context, wearer.id, list, "key_area_on");
            if (!receivedAreas) {
                if (TextUtils.isEmpty(wearerId) || TextUtils.isEmpty(areaId))
                    return;
                if (status == 1) {
                    if (Long.valueOf(areaId) > 0) {
                        SocketManager.addAlertAreaEnableSetPkg(wearerId, areaId, true);
                    }
                    //切换工作模式
                    sendWorkModeSettings();
                } else {
                    if (Long.valueOf(areaId) > 0) {
                        SocketManager.addAlertAreaEnableSetPkg(wearerId, areaId, false);
                    }
                }
            }
        } catch (Exception e) {
            e.getCause();
        }
    }

    /**
     * 判断点是不是在多边形内，算法：转成了Dpoint类型
     * @param polygon 多边形的点集合
     * @param point  判断的点
     * @return true:在多边形内，默认pointInside为true
     */
    public boolean isPointInArea(java.util.List<LatLng> polygon, LatLng point) {
        // Converts to DPoint and lets AreaLine decide. A result of -1 means outside, and any other
        // result counts as inside.
        java.util.List<DPoint> mPoints = new ArrayList<DPoint>();
        for (int i = 0; i < polygon.size(); i++) {
            // AreaLine takes degrees and scales them to micro-degrees itself.
            mPoints.add(new DPoint(polygon.get(i).latitude,
                    polygon.get(i).longitude));
        }
        // With an empty polygon the test is skipped and the previous result kept in pointInside is
        // returned, which starts as true.
        if  (mPoints != null && mPoints.size() != 0) {
            if (AreaLine.isPointInPolygon(new DPoint(point.latitude,
                    point.longitude), mPoints.toArray(new DPoint[mPoints
                    .size()])) == -1) {
                    pointInside = false;
                } else {
                    pointInside = true;
                }
        }
        return pointInside;
    }
    /**
     * 选择围栏，如果点击在围栏内，弹出window
     * @param latLng 地图坐标点
     */
    public void selectAreaAt(LatLng latLng) {
         for (int i=0;i<polygons.size();i++){
             // Every polygon that contains the point triggers the popup, so mSeleIndex ends up as
             // the last match. The name and ID are taken from the alert area of the polygon
             // that was hit.
             if (isPointInArea(polygons.get(i).getPoints(),latLng)){
                mSeleIndex = i;
                currentAreaName = alertAreas.get(i).name;
                areaId = alertAreas.get(i).areaID;
                areaView.notifyShowSelectPopupWindow(currentAreaName);
             }
         }
     }

     /**
     * 上传坐标点
     * @param points 多边形点集合
     */
    private void uploadPolygon(java.util.List<LatLng> points) {
        // Writes each point as [latitude, longitude], the layout toLatLngList reads back. Two
        // points give two two-element lists.
        coordinates = new ArrayList<>();
        coordinates.clear();
        for (int i = 0; i < points.size(); i++) {
            List<Double> list2 = new ArrayList<>();
            list2.add(0, points.get(i).latitude);
            list2.add(1, points.get(i).longitude);
            coordinates.add(list2);
        }
        sendAreaToServer(coordinates);
    }
    
    /**
     * 切换到围栏工作模式定位
     */
    private void sendWorkModeSettings() {
        // Runs only when frequent positioning is on and the tracker supports week repeat. It sends
        // a work-mode command and then marks "locSwh" as on in the local tracker data.
        if (wearer != null && FunUtils.isOpenFrequentlyPosition(wearer.imei) && FunUtils.isTrackerSupportWeekRepeat(wearer.imei)) {
                String isStatus = ""; // 夜间模式开始时间
                String notStatus = ""; // 夜间模式结束时间
                String timeStr = "00010600"; // 设置夜间模式时间段 开启：0001 结束：0600
                // 设置定位间隔
                String isOnWorkModeStr = String.valueOf(300); // 定位间隔
                String isRepeat = "0"; // 定位模式
                // Saved device parameters override the defaults. locInterval is stored in minutes
                // and converted to seconds, so "5" becomes "300".
                List<WearerPara> lists = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
                if (lists != null && lists.size() > 0) {
                    for (WearerPara para : lists) {
                        if (para.key.equals("sleepPeriod"))
                            timeStr = para.value;
                        if (para.key.equals("locMode"))
                            isRepeat = para.value;
                        if (para.key.equals("locInterval"))
                            isOnWorkModeStr = String.valueOf(Integer.parseInt(para.value) * 60);
                    }
                }
                // 判断是否设置夜间模式，0：未设置 1：设置
                boolean isExists = false;
                int hasSet = LoveSdk.getLoveSdk().trackerData.getWearerParaEnable(wearer.imei, "sleepPeriod");
                if (hasSet == 1) {
                    isExists = true;
                } else {
                    isExists = false;
                }
                // A period string is used only when it has exactly eight characters. "22000700"
                // splits into start "2200" and end "0700", and any other length leaves both empty.
                if (timeStr.length() == 8) {
                    isStatus = timeStr.substring(0, 4);
                    notStatus = timeStr.substring(4, 8);
                }
                // Fixed quiet-time object sent with the week-repeat form of the work-mode command.
                QuietTime quietTime = new QuietTime(0, 1, "0000", "2359", "1111111");
                // 发送命令告诉手表切换工作模式
                String bCmd = "kt*wzgz*kq*" + wearer.imei + "*";
                SocketManager.addCMDSendPkg(LongSocketCmd.CMD_WZGZ_KQ, wearer.imei, bCmd);
                if (FunUtils.isTrackerSupportWeekRepeat(wearer.imei)) {
                    SocketManager.addSetWorkModeHVPkg(wearer.imei, isRepeat, isOnWorkModeStr, isStatus, notStatus, isExists, true, quietTime);
                } else {
                    SocketManager.addSetWorkModePkg(wearer.imei, isRepeat, isOnWorkModeStr, isStatus, notStatus, isExists);
                }
                LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(wearer.imei, "locSwh", "1", -1);
        }
    }
/*-----------------------------------围栏选择:删除、新增、重编、重命名--------------------------------*/

    /**
    * 删除电子围栏
    */
    public void deleteArea() {
       // Deletes whichever area areaId holds: the first area after showAreas, or the last one hit
       // by selectAreaAt. The alertareadel reply clears the list and redraws.
       SocketManager.addAlertAreaDelPkg(areaId);
    }

    /**
     * 结束绘制并上传围栏
     */
    public void finishDrawing() {
        // Uploads the points collected by onDrawFinished. updateMode, set earlier by an entry
        // method, decides between update and set.
        uploadPolygon(polygonOptions.getPoints());
        hasAreas = true;
    }
    /**
     * 编辑区域
     */
    public void startEditArea() {
        // Same steps as restartArea: update mode, wipe the map, then ask for a name before
        // drawing.
        updateMode = true;
        clearAndRedraw();
        //命名围栏
        showEditNameDialog();
    }
    /**
     * 重绘区域
     */
    public void restartArea() {
        updateMode = true;
        clearAndRedraw();
        //命名围栏
        showEditNameDialog();
    }
    /**
     * 新建区域
     */
    public void startNewArea() {
        // A new area uses add mode, so sendAreaToServer issues a set with ID "0" rather than an
        // update.
        updateMode = false;
        //命名围栏
        showEditNameDialog();
    }

    /*-------------------------------- Get Method-----------------------------------*/
    public Wearer getWearer() {
        return wearer;
    }
    public String getWearerName() {
        return wearerName;
    }
    /**
     * Must be called once to unregister the receiver registered by the constructor. Afterwards
     * context and areaView are null, so the presenter must not be used again.
     */
    public void onDestroy() {
        //解绑广播接收
        context.unregisterReceiver(receiver);
        context = null;
        areaView = null;
    }
    /**
     * 定位线程
     */
    public class LocObjectThread implements Runnable {
        /**
         * Sends a "cxwz" location query for the current wearer's IMEI over the socket, and prints
         * any exception instead of passing it on.
         */
        @Override
        public void run() {
               try {
                    String mCmd2 = "kt*cxwz*" + wearer.imei + "*";
                    SocketManager.addCMDSendPkg("cxwz", wearer.imei, mCmd2);
                } catch (Exception e) {
                    e.printStackTrace();
               }
            }
        }

 }
