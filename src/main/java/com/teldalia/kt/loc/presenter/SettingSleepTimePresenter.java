/*
 * Presenter for a tracker's sleep-period (timed power) settings screen. It reads the current
 * wearer's cached parameters, takes the "sleepPeriod" entry as an on/off flag plus an eight-digit
 * HHmmHHmm string, and pushes both to the view; the same parse runs again when query or push
 * broadcasts arrive. The receiver is registered in the constructor and removed in release, so each
 * instance needs exactly one release. User edits go through toggleSwitch and checkTimeInput, which
 * update sleepEnabled, sleepTime and timeValid. saveSleepTime then queues a work-mode packet
 * through SocketManager, and the work-mode-set broadcast closes the dialog, shows a toast and
 * returns to the previous screen.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.QuietTime;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.inf.ISettingSleepTimeView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class  SettingSleepTimePresenter  {
	private Context context;
	private ISettingSleepTimeView view;
	private WearerPara sleepPara;
	private Wearer wearer;
	/**
	 * Default read by updateTimeView as two HHmm halves: "20000700" splits into "20"+"00" and
	 * "07"+"00", showing 20:00 to 07:00.
	 */
	private String sleepTime = "20000700";//存储服务器数据
	private boolean sleepEnabled = false;
    /**
     * Replaced with the list cached in trackerData each time load or a query/push broadcast
     * re-reads it.
     */
    private List<WearerPara> wearerParas=new ArrayList<WearerPara>();
	private List<WearerPara> pendingParas=new ArrayList<WearerPara>();
	private List<String>timeStrings=new ArrayList<String>();
	/**
	 * Starts true, so saveSleepTime sends right away if checkTimeInput was never called;
	 * checkTimeInput resets it on every edit.
	 */
	private boolean timeValid=true;
	public SettingSleepTimePresenter(Context context,ISettingSleepTimeView view) {
		this.context=context;
		this.view=view;
		registerReceivers();
	}
	/**
	 * Expects a current wearer, since wearer.imei is read without a null check.
	 */
	public void load(){
		wearer = LoveSdk.getLoveSdk().getCurrentWearer();
		wearerParas = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
		// With a null or empty cache the view is not touched and the fields keep their previous
		// values.
		if(wearerParas!=null&&wearerParas.size()>0){
			for (int i = 0; i < wearerParas.size(); i++) {
				// If several entries carry this key, the last one wins; an enabled value other
				// than 0 or 1 leaves sleepEnabled as it was.
				if(wearerParas.get(i).key.equals("sleepPeriod")){
					if(wearerParas.get(i).enabled==1){
						sleepEnabled=true;
					}else if(wearerParas.get(i).enabled==0){
						sleepEnabled=false;
					}
					sleepTime=wearerParas.get(i).value;
				}
			}
				updateOnOffView();
		        updateTimeView();
		}

		// Update title based on whether wearer supports auto power
		if (FunUtils.isTrackerSupportAutoPower(wearer.imei)) {
			view.updateTitle(context.getString(R.string.getmore_timingstart));
		} else {
			view.updateTitle(context.getString(R.string.set_sleeptime_title));
		}

		// Adjust the UI for trackers that support auto power
		if (FunUtils.isTrackerSupportAutoPower(wearer.imei)) {
			view.updateUIIfSupportAutoPower();
		}
	}

	//更新开关view
	private void updateOnOffView() {

		if (sleepEnabled) {
			view.updateBtnOnOffBackground(R.drawable.kaiguan_kai);
			view.updateSetSleepTimeVisible(View.VISIBLE);			
		}else {
			view.updateBtnOnOffBackground(R.drawable.kaiguan_guan);
			view.updateSetSleepTimeVisible(View.GONE);	
		}
	}
	
	//更新时间view
	private void updateTimeView() {

		// Both halves are sliced before either view call, so a value shorter than eight characters
		// throws inside the try and leaves both shown times unchanged.
		if (sleepTime != null && sleepTime != "") {
			try {
				String startTime = sleepTime.substring(0, 2)+":"+sleepTime.substring(2, 4);
				String endTime = sleepTime.substring(4, 6)+":"+sleepTime.substring(6, 8);
				view.updateTimeStart(startTime);
				view.updateTimeEnd(endTime);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Handles the reply to sendSleepTime and the two ways updated parameters reach the cache: a
	 * query reply and a server push.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Whatever the status, the dialog is closed and the screen goes back once the toast
			// has been chosen.
			if (action.equals("com.teldalia.kt.wearerworkmodeset")) {
				view.notifyDismissDialog();

				String status = intent.getStringExtra("status");
				String msg = intent.getStringExtra("msg");
				if("0".equals(status)){
					
					if (TextUtils.isEmpty(msg)) {
						msg = context.getString(R.string.setting_success);
					}
					view.notifyToast(msg);
				} else if (Utils.isNotOnLine(status)) {
					// The not-online text is formatted with the wearer's name instead of using the
					// server message.
					msg = String.format(context.getString(R.string.not_online), wearer.getWearerName());
					view.notifyToast(msg);
				} else {
					if (!TextUtils.isEmpty(msg)) {
						view.notifyToast(msg);
					}
				}

				view.notifyToBack();
		} else if(action.equals("com.teldalia.kt.wearerparaquery")){
				// The cache is re-read only on status "0", but any non-empty message is shown
				// regardless of status.
				String status = intent.getStringExtra("status");
				if("0".equals(status)){
					wearerParas = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
					if(wearerParas!=null&&wearerParas.size()>0){
						for (int i = 0; i < wearerParas.size(); i++) {
							if(wearerParas.get(i).key.equals("sleepPeriod")){
								if(wearerParas.get(i).enabled==1){
									sleepEnabled=true;
								}else if(wearerParas.get(i).enabled==0){
									sleepEnabled=false;
								}
								sleepTime=wearerParas.get(i).value;
							}
						}
						updateOnOffView();
						updateTimeView();
					}

				}
				String msg =intent.getStringExtra("msg");
				if(!TextUtils.isEmpty(msg)){
					view.notifyToast(msg);
				}
			}else if(action.equals("com.teldalia.kt.wearerparapush")){
				// Unlike the query reply, a push re-reads the cache without checking any status.
				wearerParas = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
				if(wearerParas!=null&&wearerParas.size()>0){
					for (int i = 0; i < wearerParas.size(); i++) {
						if(wearerParas.get(i).key.equals("sleepPeriod")){
							if(wearerParas.get(i).enabled==1){
								sleepEnabled=true;
							}else if(wearerParas.get(i).enabled==0){
								sleepEnabled=false;
							}
							sleepTime=wearerParas.get(i).value;
						}
					}
	    			updateOnOffView();
			        updateTimeView();
				}
				String msg =intent.getStringExtra("msg");
				if(!TextUtils.isEmpty(msg)){
					view.notifyToast(msg);
				}
			}
		}
	};
	
	
	/**
	 * Called from the constructor, so broadcasts are heard from creation until release.
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.teldalia.kt.wearerworkmodeset");
		filter.addAction("com.teldalia.kt.wearerparaquery");
		filter.addAction("com.teldalia.kt.wearerparapush");
		context.registerReceiver(receiver, filter);
	}

	/**
	 * Times are expected as "HH:mm"; validity comes from the last checkTimeInput, and the hint
	 * text depends on whether the tracker supports auto power.
	 */
	public void saveSleepTime(String startTime,String endTime){
		if(timeValid){
			sendSleepTime(startTime,endTime);
		} else {
			if(wearer != null && FunUtils.isTrackerSupportAutoPower(wearer.imei)){
				view.notifyToast(context.getString(R.string.setting_timing_setting_hint1));
			}else{
				view.notifyToast(context.getString(R.string.set_sleeptime_hint4));
			}
		}
	}
	/**
	 * Only the local flag and view change here; nothing reaches the tracker until saveSleepTime.
	 * The view is updated for the new state before the flag is flipped.
	 */
	public void toggleSwitch(){
		if (!sleepEnabled) {//未开启
			view.updateBtnOnOffBackground(R.drawable.kaiguan_kai);
			view.updateSetSleepTimeVisible(View.VISIBLE);
			updateTimeView();
			
		}else{//已开启
			view.updateBtnOnOffBackground(R.drawable.kaiguan_guan);
			view.updateSetSleepTimeVisible(View.GONE);
		}
		sleepEnabled =  sleepEnabled?false:true;
	}
	private void sendSleepTime(String startTime,String endTime){
		// Without a network nothing is queued and no dialog opens.
		if (!SocketUtils.hasNetwork(context)) {
			view.notifyToast(context.getString(R.string.err_network));
			return;
		}
		pendingParas=new ArrayList<WearerPara>();
		if(!sleepEnabled){
			sleepPara = new WearerPara("sleepPeriod", sleepTime, 0);
			pendingParas.add(sleepPara);
		}else{
			sleepPara = new WearerPara("sleepPeriod", sleepTime, 1);
			pendingParas.add(sleepPara);
		}

		String imei = wearer.imei;
		// Fallbacks used when the cache has no "locMode" or "locInterval" entry; the interval is
		// sent in seconds.
		String runmode = "0";
		String locInterval = "180";
		// The packet takes its times from the arguments, not from sleepTime, for example "22:30"
		// becomes "2230".
		String startTimes = startTime.replace(":", "");
		String endTimes = endTime.replace(":", "");
		boolean open = sleepEnabled;
		
		List<WearerPara> workmode = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
		if (workmode != null && workmode.size() > 0) {
			for (WearerPara param : workmode) {
				if (param.key.equals("locMode")) {
					runmode = param.value;
				}

				// A value of "3" minutes becomes "180"; a non-numeric value throws out of this
				// method before any packet is queued.
				if (param.key.equals("locInterval")) {
					// 分钟转秒
					locInterval =String.valueOf((Integer.parseInt(param.value) * 60));
				}
			}
		}
		// Week-repeat trackers take a larger packet that also carries the location switch and one
		// location period.
		if (FunUtils.isTrackerSupportWeekRepeat(wearer.imei)) {
			// 取定位开关
			boolean locOpen = LoveSdk.getLoveSdk().trackerData.getWearerParaStatus(wearer.imei,
					"locSwh");

			// 取LocPeriodMaps值
			QuietTime quietTime = null;
			// The first location period stored for this IMEI is used; when none exists, the fixed
			// QuietTime below is sent instead.
			if (LoveSdk.getLoveSdk().trackerData.mLocPeriodMaps.size() > 0 &&
					LoveSdk.getLoveSdk().trackerData.mLocPeriodMaps.get(wearer.imei) != null &&
					LoveSdk.getLoveSdk().trackerData.mLocPeriodMaps.get(wearer.imei).size() > 0){
				quietTime = LoveSdk.getLoveSdk().trackerData.mLocPeriodMaps.get(wearer.imei).get(0);
			}
			if (quietTime == null) {
				quietTime = new QuietTime(0, 1, "0700", "1900");
			}

			SocketManager.addSetWorkModeHVPkg(wearer.imei, runmode, locInterval, startTimes, endTimes, open,
					locOpen, quietTime);
		} else {
			SocketManager.addSetWorkModePkg(imei, runmode, locInterval, startTimes, endTimes, open);
		}
		// Closed again by the work-mode-set broadcast in the receiver.
		view.notifyShowDialog(context.getString(R.string.setting));
	}
	/**
	 * Seeds the picker from the tapped TextView: "07:30" becomes "0730", giving hour 7 and minute
	 * 30. Text that is not four characters once colons are removed opens at 00:00.
	 */
	public void showTimePicker(View timeView) {
		// 提取时间
		// 初始化默认时间
		int hour = 0;
		int min = 0;

		String time = ((TextView) timeView).getText().toString().trim();
		time = time.replace(":", "");
		// If the hour parses but the minutes do not, the hour is kept and the minute stays 0, for
		// example "07x0" gives 7:00.
		try {
			if (!"".equals(time) && time.length() == 4) {
				hour = Integer.parseInt(time.substring(0, 2));
				min = Integer.parseInt(time.substring(2, 4));
			}
		} catch (Exception e) {
		}
		view.notifyShowTimePickerDialog(timeView,hour, min);
	}
	private void checkTimeRange(String startTime,String endTime) {

		String[] firstTime=startTime.split(":");
		String[] endSTime=endTime.split(":");
		if(Integer.parseInt(firstTime[0])==Integer.parseInt(endSTime[0])){
			if(Integer.parseInt(firstTime[1])==Integer.parseInt(endSTime[1])){
				timeValid = false;
				if(wearer != null && FunUtils.isTrackerSupportAutoPower(wearer.imei)){
					view.notifyToast(context.getString(R.string.setting_timing_setting_hint1));
				}else{
					view.notifyToast(context.getString(R.string.set_sleeptime_hint4));
				}
			}else if(Integer.parseInt(firstTime[1])>Integer.parseInt(endSTime[1])){
				timeValid = false;
				if(wearer != null && FunUtils.isTrackerSupportAutoPower(wearer.imei)){
					view.notifyToast(context.getString(R.string.setting_timing_setting_hint1));
				}else{
					view.notifyToast(context.getString(R.string.set_sleeptime_hint4));
				}
			}else{
				timeValid = true;
			}
		}else if (Integer.parseInt(endSTime[0]) != 0 && Integer.parseInt(firstTime[0]) > Integer.parseInt(endSTime[0])) {
			timeValid = false;
			if(wearer != null && FunUtils.isTrackerSupportAutoPower(wearer.imei)){
				view.notifyToast(context.getString(R.string.setting_timing_setting_hint1));
			}else{
				view.notifyToast(context.getString(R.string.set_sleeptime_hint4));
			}
		}else if(Integer.parseInt(endSTime[0]) == 0 && Integer.parseInt(firstTime[0]) != 0){
			timeValid = false;
			if(wearer != null && FunUtils.isTrackerSupportAutoPower(wearer.imei)){
				view.notifyToast(context.getString(R.string.setting_timing_setting_hint1));
			}else{
				view.notifyToast(context.getString(R.string.set_sleeptime_hint4));
			}
		}else if(Integer.parseInt(endSTime[0]) == 0 && Integer.parseInt(endSTime[1]) == 0){
			timeValid = false;
			if(wearer != null && FunUtils.isTrackerSupportAutoPower(wearer.imei)){
				view.notifyToast(context.getString(R.string.setting_timing_setting_hint1));
			}else{
				view.notifyToast(context.getString(R.string.set_sleeptime_hint4));
			}
		}else{
			timeValid = true;
		}
		
		sleepTime = startTime.replace(":", "") + endTime.replace(":", "");
		
		
	}

	/**
	 * Only an equal start and end, such as 08:00 to 08:00, is rejected; a start later than the
	 * end, such as 22:00 to 07:00, is accepted as an overnight span.
	 */
	public void checkTimeInput(String startTime,String endTime) {
			timeValid =  true;
					String[] fistTime=startTime.split(":");
					String[] endSTime=endTime.split(":");
					try {
							if(Integer.parseInt(fistTime[0])==Integer.parseInt(endSTime[0])&&Integer.parseInt(fistTime[1])==Integer.parseInt(endSTime[1])){
							timeValid = false;
							if(wearer != null && FunUtils.isTrackerSupportAutoPower(wearer.imei)){
								view.notifyToast(context.getString(R.string.setting_timing_setting_hint1));
							}else{
								view.notifyToast(context.getString(R.string.set_sleeptime_hint4));
							}
						}
						// Stored even when the pair was just rejected; input that does not split
						// into two numeric parts skips this line and leaves timeValid true.
						sleepTime = startTime.replace(":", "") + endTime.replace(":", "");
					}catch (Exception e){
					}
	}
	/**
	 * Calling this a second time would fail on the nulled context, and the presenter cannot be
	 * reused afterward.
	 */
	public void release() {
		context.unregisterReceiver(receiver);
		context = null;
		view = null;
	}
}
