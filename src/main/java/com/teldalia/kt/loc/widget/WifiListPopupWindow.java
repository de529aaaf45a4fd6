/*
 * Shows a fixed-size popup that lists nearby Wi-Fi networks and reports the tapped network's SSID
 * and a password string to the caller's OnItemClick. The constructor reads the system's scan
 * results, filters and sorts that same list in place, and hands it to NearWifiAdapter. The adapter
 * rows and the click handler therefore index one shared list. Any exception thrown during setup is
 * caught and ignored.
 */
package com.teldalia.kt.loc.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.adapter.NearWifiAdapter;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiListPopupWindow extends PopupWindow{
	
	private WifiManager wifiManager;
	private List<ScanResult> scanResults;
	private NearWifiAdapter adapter;
	
	public interface OnItemClick{
		public void onItemClick(String name,String pwd);
	}
	
	public WifiListPopupWindow(Context context,final OnItemClick listener) {
		try {
			wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			// startScan only requests a scan, and getScanResults returns the results the system
			// already holds, so the list can be older than this call.
			wifiManager.startScan();
			scanResults = wifiManager.getScanResults();
			// With null results no adapter is built, and setAdapter receives null.
			if(scanResults!=null){
				filterAndSortResults(scanResults);
				adapter = new NearWifiAdapter(context, scanResults);
			}
			View view = LayoutInflater.from(context).inflate(R.layout.layout_wifi_list, null);
			ListView wifiList = (ListView)view.findViewById(R.id.wifiList);
			wifiList.setAdapter(adapter);
			setContentView(view);
			setWidth(Utils.dip2px(context, 280));
			setHeight(Utils.dip2px(context, 360));
			setFocusable(true);
			setOutsideTouchable(true);
			update();
			setBackgroundDrawable(new ColorDrawable(0));
			wifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position maps straight into scanResults because the adapter was built on
					// this same filtered, sorted list.
					String ssid = scanResults.get(position).SSID;
					String encryption = "";
					// Only a capabilities string exactly equal to "[ESS]" yields "000000"; any
					// longer string, such as one that also carries security flags, leaves the
					// empty string.
					if(scanResults.get(position).capabilities.equals("[ESS]")){
						encryption = "000000";
					}
					listener.onItemClick(ssid,encryption);
					dismiss();
				}});
		}catch (Exception e){
		
		}
	}
	
	/**
	 * Drops results whose SSID is null or empty, then sorts by level, rewriting the caller's list
	 * in place rather than returning a new one.
	 */
	private void filterAndSortResults(List<ScanResult> results){
		try {
			List<ScanResult> wifiLists = new ArrayList<ScanResult>();
			for(ScanResult result:results){ //删除数据，避免在遍历过程中出现异常
				if(!TextUtils.isEmpty(result.SSID)){
					wifiLists.add(result);
				}
			}
			results.clear();
			results.addAll(wifiLists);
			Collections.sort(results, new Comparator<ScanResult>() {
				@Override
				public int compare(ScanResult arg0, ScanResult arg1) {
					return compareByLevel(arg0, arg1);
				}
				// 通过wifi信号的强度(level)来排序  
		        public int compareByLevel(ScanResult a, ScanResult b) {  
		            // The order is ascending by level: for levels -40 and -70, -40 - (-70) = 30 is
		            // positive, so the -70 network is placed before the -40 one.
		            return a.level - b.level;  
		        }
			});
		} catch (Exception e) {
		}
	}
}
