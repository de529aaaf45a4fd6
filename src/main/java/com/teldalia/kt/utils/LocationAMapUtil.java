/*
 * Wraps AMap map and geocoding helpers for tracked watches. It looks up a wearer's name, phone and
 * head image by imei, builds accuracy circles, measures distances and turns a point into an
 * address. The wearer list comes from LoveSdk's tracker data at construction or from setWearers,
 * and trackerList comes from setTrackerList; the imei lookups scan wearers only when trackerList
 * is non-empty. requestAddress starts an asynchronous search whose callback, onRegeocodeSearched,
 * stores the text in address according to searchMode and then sends a broadcast, so getAddress
 * returns the new text only once that callback has run.
 */
package com.teldalia.kt.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.text.TextUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.TrackerLeastData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WiFiData;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德地图工具类
 */
public class LocationAMapUtil implements GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Result of the last isWifiMatched call; each call resets it before searching.
     */
    private boolean wifiMatched = false;

    /**
     * Tracker locations; the imei lookups below treat a null or empty list as having no trackers
     * and return their default value.
     */
    private List<TrackerLeastData> trackerList = new ArrayList<TrackerLeastData>();
    // 反编码器
    private GeocodeSearch geocodeSearch;

    // 搜索地址模式
    private String searchMode = " ";

    private Context context;

    private List<Wearer> wearers = new ArrayList<Wearer>();

    /**
     * Last text written by onRegeocodeSearched; it stays null until a search with result code 1000
     * arrives.
     */
    public String address;
    
    /**
     * Index into the reMacList argument of the last matching pair found by isWifiMatched; it is
     * left unchanged when nothing matches.
     */
    public int wifiIndex;
    
    /**
     * Decoded default drawable, decoded again on every getHeadByImei call.
     */
    private Bitmap defaultHead;
    
    public LocationAMapUtil(Context context) {
        super();
        this.context = context;
        // Takes the SDK's wearers only when that list exists and is non-empty; otherwise the empty
        // list created by the field initializer is kept.
        if (LoveSdk.getLoveSdk().trackerData != null && LoveSdk.getLoveSdk().trackerData.mWearers != null
                && LoveSdk.getLoveSdk().trackerData.mWearers.size() > 0) {
            wearers = LoveSdk.getLoveSdk().trackerData.mWearers;
        }
    }

    public void setSearchMode(String searchMode) {
        this.searchMode = searchMode;
    }

    public void setWearers(List<Wearer> wearers) {
        // Null or empty input is ignored and the current list is kept.
        if (wearers != null && wearers.size() > 0) {
            this.wearers = wearers;
        }
    }

    public void setTrackerList(List<TrackerLeastData> trackerList) {
        // A null or empty list falls back to every tracker location LoveSdk reports.
        if (trackerList != null && trackerList.size() > 0) {
            this.trackerList = trackerList;
        } else {
            this.trackerList = LoveSdk.getLoveSdk().getAllTrackerLocs();
        }
    }

    /**
     * Reports whether any MAC in macList also appears in reMacList; null MACs in macList never
     * match. Every pair is checked without stopping early, so wifiIndex ends at the reMacList
     * index of the last match in macList order. For example, macList [A, B] against reMacList [B,
     * A] matches A at j=1, then B at j=0, leaving wifiIndex 0.
     */
    public boolean isWifiMatched(List<WiFiData> reMacList, List<WiFiData> macList) {
        wifiMatched = false;
        if (reMacList == null || reMacList.size() <= 0 || macList == null || macList.size() <= 0) {
            wifiMatched = false;
        } else {
            for (int i = 0; i < macList.size(); i++) {
                for (int j = 0; j < reMacList.size(); j++) {
                    if (macList.get(i).mac != null && macList.get(i).mac.equals(reMacList.get(j).mac)) {
                        wifiMatched = true;
                        wifiIndex = j;
                    } 
                }
            }
        }
        return wifiMatched;
    }

    /**
     * Returns the position of imei in trackerList, -1 when it is absent and -2 when the list is
     * null or empty; imei must be non-null.
     */
    public int findTrackerIndex(String imei) {
        if (trackerList != null && trackerList.size() > 0) {
            for (int i = 0; i < trackerList.size(); i++) {
                if (imei.equals(trackerList.get(i).imei)) {
                    return i;
                }
            }
        } else {
            return -2;
        }

        return -1;
    }

    /***
     * 根据手表imei获取手表名称
     * 
     * @param imei
     * @return
     */
    public String getWearerNameByImei(String imei) {
        // The match is made against wearers, not against trackerList entries; trackerList only
        // decides whether the search runs. The result is the first matching wearer's name, or an
        // empty string.
        if (trackerList != null && trackerList.size() > 0) {
            for (int i = 0; i < trackerList.size(); i++) {
                // wearers stays empty when neither the constructor nor setWearers found a non-empty
                // list, and this scan then finds nothing.
                for (int j = 0; j < wearers.size(); j++) {
                    if (imei.equals(wearers.get(j).imei)) {
                        return wearers.get(j).getWearerName();
                    }
                }
            }
        } else {
            return "";
        }
        return "";
    }
    /**
     * Returns the image LoveSdk.mHeadImgMap holds under the matching wearer's id. It falls back to
     * the default drawable when no wearer matches, the map has no entry or the lookup throws. When
     * several wearers share the imei, the last one's image is kept.
     */
    public Bitmap getHeadByImei(String imei) {
        Bitmap temp = null;
        defaultHead = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_img);
        if (trackerList != null && trackerList.size() > 0) {
            for (int i = 0; i < trackerList.size(); i++) {
                for (int j = 0; j < wearers.size(); j++) {
                    if (imei.equals(wearers.get(j).imei)) {
                        try{
                            temp = LoveSdk.mHeadImgMap.get(wearers.get(j).getWearerId());
                        }catch(Exception e){
                        }    
                    }
                }
            }
        } else {
            temp = null;
        }
        if(null == temp){
            temp = defaultHead;
        }
        return temp;
    }

    /***
     * 根据手表imei获取手表对应的电话号码
     * 
     * @param imei
     * @return
     */
    public String getMobileByImei(String imei) {
        // Same search as getWearerNameByImei, returning the first matching wearer's mobile field,
        // which is returned as stored even if null.
        if (trackerList != null && trackerList.size() > 0) {
            for (int i = 0; i < trackerList.size(); i++) {
                for (int j = 0; j < wearers.size(); j++) {
                    if (imei.equals(wearers.get(j).imei)) {
                        return wearers.get(j).mobile;
                    }
                }
            }
        } else {
            return "";
        }
        return "";
    }

    /**
     * 根据定位数据构造圆圈的options
     * 
     * @param locLatlng
     * @param casue
     * @param radius
     * @return
     */
    public CircleOptions buildCircleOptions(LatLng locLatlng, int casue, float radius) {
        // casue picks the color pair by index 0 to 3; index 3 uses the wifi fill color for both
        // fill and stroke. Outside the ODM branch any other value throws
        // ArrayIndexOutOfBoundsException.
        int[] circleColorIds = { R.color.loc_circle_gps, R.color.loc_circle_agps, R.color.loc_circle_wifi,
                R.color.loc_circle_wifi };

        int[] lineColorIds = { R.color.loc_line_gps, R.color.loc_line_agps, R.color.loc_line_wifi,
                R.color.loc_circle_wifi };

        CircleOptions options = new CircleOptions();
        options.center(locLatlng);
        options.strokeWidth(1.0F);
        options.radius(radius);
        // In ODM builds the fixed title and area colors replace the per-cause colors, so casue is
        // not read.
        if(Utils.isODM){
            options.strokeColor(context.getResources().getColor(R.color.color_title));
            options.fillColor(context.getResources().getColor(R.color.color_area));
        }else{
        options.strokeColor(context.getResources().getColor(lineColorIds[casue]));
        options.fillColor(context.getResources().getColor(circleColorIds[casue]));
        }

        return options;
    }

    /**
     * 获取两点间的距离
     * 
     * @param startLatLng
     * @param endLatLng
     * @return 单位 米
     */
    public float calculateDistance(LatLng startLatLng, LatLng endLatLng) {
        // Straight-line distance in meters, computed by AMapUtils.
        return AMapUtils.calculateLineDistance(startLatLng, endLatLng);
    }

    /**
     * 判断网络定位是否可用
     * 
     * @return
     */
    public boolean isNetworkEnabled() {
        // Asks the system LocationManager whether the network provider is enabled; the GPS
        // provider is not checked.
        LocationManager locManager = (LocationManager) context.getApplicationContext().getSystemService(
                Context.LOCATION_SERVICE);
        return locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // 反编码监听
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only result code 1000 is handled; any other code leaves address unchanged and sends no
        // broadcast.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
            	// In "offline" mode the city is stored, or the province when the city is empty;
            	// any other mode stores the full formatted address.
            	if(searchMode.equals("offline")){
                    address = result.getRegeocodeAddress().getCity();
                    if(TextUtils.isEmpty(address)){
                        address = result.getRegeocodeAddress().getProvince();
                    }
            	}else{
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {
            	    address = result.getRegeocodeAddress().getFormatAddress();
                    }
            	}
                setAddress(address);
                // Tells receivers of com.teldalia.kt.regeocode that address now holds the new
                // text.
                SendBroadcasts.sendBoastcasts("com.teldalia.kt.regeocode", context, "", "", "");
            }
        } 
    }

    /**
     * 根据定位信息得到反编码的地址
     * 
     * @param latLonPoint
     */
    public void requestAddress(LatLonPoint latLonPoint) {
        // A new GeocodeSearch is built for each request with this object as listener, so results
        // reach onRegeocodeSearched and overwrite address in the order they arrive. The query uses
        // a 200 meter radius and the AMap coordinate type.
        geocodeSearch = new GeocodeSearch(context.getApplicationContext());
        geocodeSearch.setOnGeocodeSearchListener(this);
        // 查询条件
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200.0F, "autonavi");
        // 异步反编码
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public BitmapDescriptor getMarkerIcon() {
        // Builds the marker from the current wearer's head image, so LoveSdk's currentWearer must
        // be set before this call.
        return BitmapDescriptorFactory.fromView(MapMarkerUtil.converLayoutGDView(context,
                LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().currentWearer.getWearerId())));
    }

}
