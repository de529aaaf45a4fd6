/*
 * Runs balance queries (type "0") and data queries (type "1") for one wearer's device, and the
 * screen's list of recently used numbers. A query starts only after the wearer's mobile is
 * checked. It then sets querying, sends a packet through SocketManager, saves "type&time" in
 * shared preferences and schedules a view reset after 180 s. The broadcast receiver registered in
 * the constructor handles the query acknowledgement and the later result push. Both end in
 * resetQueryState, which clears the saved state, and the push also redraws the values held by
 * LoveSdk. restoreFromBundle must run before anything that reads wearer, and release must run last
 * to unregister the receiver.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.IQueryChargeView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.RegExp;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QueryChargePresenter {
	private Context context;
	
	private IQueryChargeView view;
	
	/**
	 * Gains one line for each query started and is never cleared, so the view always shows the
	 * whole history of this presenter.
	 */
	private StringBuffer queryLog = new StringBuffer();
	
	/**
	 * Loaded from the comma-separated preference in restoreFromBundle and extended without
	 * duplicates by addNumberAndQuery; saveRecentNumbers writes it back.
	 */
	private List<String> recentNumbers = new ArrayList<String>();
	
	/**
	 * Raw time prefix of the last tariff value shown; it is never cleared, so a refresh that finds
	 * no value keeps the older prefix.
	 */
	private String queryTime;
	
	/**
	 * 查询状态，释放状态
	 */
	private boolean querying = false;
	
	/**
	 * 正在查询的类型  0:话费  1:流量
	 */
	private String queryType = "0";
	
	/**
	 * Set only in restoreFromBundle; restoreQueryState, resetQueryState, sendTariffQuery and
	 * refreshTariffDisplay all dereference it.
	 */
	private Wearer wearer;
	
	/**
	 * Holds the delayed reset posts, which release removes all at once.
	 */
	private Handler handler = new Handler();
	
	public QueryChargePresenter(Context context,IQueryChargeView view){
		this.context = context;
		this.view = view;
		// Registration happens here, so every instance needs a matching release to unregister the
		// receiver.
		registerReceiver();
	}

	public void restoreFromBundle(Bundle bundle) {
		String imei = null;

		if (bundle != null && bundle.containsKey("imei")) {
			imei = bundle.getString("imei");
		}
		// With no "imei" in the bundle, the currently selected wearer is used.
		if (imei == null) {
			wearer = LoveSdk.getLoveSdk().getCurrentWearer();
		} else {
			wearer = LoveSdk.getLoveSdk().getWearerByImei(imei);
		}

		if (wearer != null) {
			view.updateObjectName(wearer.getWearerName() + "   " + (wearer.mobile != null?wearer.mobile:""));
			// Overwrites the text set just above with the formatted resource string, which also
			// takes the name and the mobile.
			view.updateObjectName(String.format(context.getString(R.string.setting_tracker_mobile),
					wearer.getWearerName(), wearer.mobile != null?wearer.mobile:""));
			refreshTariffDisplay();
		}
		
		// Must follow the wearer lookup because it builds its preference key from the wearer id.
		restoreQueryState();
		
		// 将最近使用号码恢复至列表
		String tariffNumbers = Utils.getStringSharedPreferences(context,"KEY_TARIFF_S" + LoveSdk.getLoveSdk().getLoginName(),SocketManager.loginMethod);
		// The stored text is "n1,n2,..." as written by saveRecentNumbers; each piece is added as
		// is, with no duplicate check.
		if (!TextUtils.isEmpty(tariffNumbers)) {
			String[] split = tariffNumbers.split(",");
			if (split != null && split.length > 0) {
				for (String item : split) {
					recentNumbers.add(item);
				}
			}
		}
	}
	
	private void registerReceiver(){
		IntentFilter tariffFilter = new IntentFilter();
		tariffFilter.addAction("com.teldalia.kt.trackertariffquery");
		tariffFilter.addAction("com.teldalia.kt.trackertariffpush");
		context.registerReceiver(tariffReceiver,tariffFilter);
	}
	
	private void restoreQueryState() {
		try {
			// The value is "<type>&<epoch millis>" as written by sendTariffQuery; resetQueryState
			// writes an empty string, which skips the whole block.
			String queryTimes = Utils.getStringSharedPreferences(context,"KEY_TARIFF_S" + wearer.getWearerId(),SocketManager.loginMethod);
			if (!TextUtils.isEmpty(queryTimes)) {
				String[] split = queryTimes.split("&");
				if (split.length > 1) {
					String type = split[0];
					long recordTime = Long.parseLong(split[1]);
					long now = new Date().getTime();
					// Example: saved time 1000000 and now 1060000 give 60000 ms elapsed, under
					// 180000, so the buttons lock and the reset fires after 120000 ms.
					if (now - recordTime < 180 * 1000) {
						querying = true;
						updateButtonsState();
						// 剩余的查询等待时间后复位
						scheduleResetStatus(180 * 1000 - (now - recordTime));
					} else {
						querying = false;
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Handles two actions: the acknowledgement of a query, whose status is "0" on success, and the
	 * push that carries the result.
	 */
	BroadcastReceiver tariffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.teldalia.kt.trackertariffquery")) {
				view.dismissCustomProgressDialog();
				String status = intent.getStringExtra("status");
				if ("0".equals(status)) {
					// queryType holds the last query started, so the success acknowledgement shows
					// the result area for that query.
					switch (Integer.parseInt(queryType)) {
						case 0:
							view.updateQueryChargeRlVisible(RelativeLayout.VISIBLE);
							break;
						case 1:
							view.updateQueryFlowRlVisible(RelativeLayout.VISIBLE);
							break;
					}
				} else {
					// Utils decides from the status whether the device is offline; the toast then
					// names the wearer.
					if(Utils.isNotOnLine(status)){
						String message = String.format(context.getString(R.string.not_online), wearer.getWearerName());
						view.notifyToast(message);
						resetQueryState();
					} else {
						String message = intent.getStringExtra("msg");
						// A missing, empty or literal "null" message gives no toast, but the state
						// is still reset.
						if (message != null && !message.equals("") && !message.equals("null")) {
							view.notifyToast(message);
						}
						resetQueryState();					
					}
				}
			} else if (action.equals("com.teldalia.kt.trackertariffpush")) {
				view.dismissCustomProgressDialog();
				
				// resetQueryState also clears querying, and it redraws the values; calling
				// refreshTariffDisplay again repeats that redraw.
				querying = false;
				resetQueryState();
				refreshTariffDisplay();
			}
		}
	};
	
	
	private void	showChargeQuerying() {
		// Each show method acts only while querying is set, so callers must set the flag before
		// calling them.
		if (querying) {
			view.updateBtnQChargeUI(false,context.getResources().getColor(R.color.color_gray_text));
			view.updateBtnQFlowUI(false, context.getResources().getColor(R.color.color_gray_text));
			queryLog.append(context.getString(R.string.setting_querying_charge) + "\n");
			view.updateQueryLogTv(queryLog);
		}
	}
	
	private void showFlowQuerying() {
		if (querying) {
			view.updateBtnQFlowUI(false, context.getResources().getColor(R.color.color_gray_text));
			view.updateBtnQFlowText(context.getString(R.string.setting_querying2));
			view.updateBtnQChargeUI(false, context.getResources().getColor(R.color.color_gray_text));
			queryLog.append(context.getString(R.string.setting_querying_flow) + "\n");
			view.updateQueryLogTv(queryLog);
			view.updateBtnSendUI(false, context.getResources().getColor(R.color.color_gray_text));
		}
	}
	
	private void showQueryingLog(String telephone) {
		if (querying) {
			view.updateBtnQFlowUI(false, context.getResources().getColor(R.color.color_gray_text));
			view.updateBtnQChargeUI(false, context.getResources().getColor(R.color.color_gray_text));
			view.updateBtnSendUI(false, context.getResources().getColor(R.color.color_gray_text));
			queryLog.append( String.format(context.getString(R.string.setting_querying01),telephone) + "\n");
			view.updateQueryLogTv(queryLog);
		}
	}
	
	/**
	 * When idle, the enabled colours depend on Utils.isODM; while querying, all three buttons are
	 * grey and disabled.
	 */
	public void updateButtonsState(){
		if(querying){
			view.updateBtnQFlowUI(false, context.getResources().getColor(R.color.color_gray_text));
			view.updateBtnQChargeUI(false, context.getResources().getColor(R.color.color_gray_text));
			view.updateBtnSendUI(false, context.getResources().getColor(R.color.color_gray_text));
		}else if(!Utils.isODM){ 
			view.updateBtnQFlowUI(true, context.getResources().getColor(R.color.btn_text_blue_change2));
			view.updateBtnQChargeUI(true, context.getResources().getColor(R.color.btn_text_blue_change2));
			view.updateBtnSendUI(true, context.getResources().getColor(R.color.white_item));
		} else {
			view.updateBtnQFlowUI(true, context.getResources().getColor(R.color.white_item));
			view.updateBtnQChargeUI(true, context.getResources().getColor(R.color.white_item));
			view.updateBtnSendUI(true, context.getResources().getColor(R.color.white_item));
		}
	}

	/**
	 * Re-enables the buttons with fixed colours whatever Utils.isODM says, and restores both query
	 * button labels.
	 */
	public void resetQueryState() {
		querying = false;
		view.updateBtnQChargeUI(true, context.getResources().getColor(R.color.btn_text_blue_change2));
		view.updateBtnQChargeText(context.getString(R.string.setting_queryf_charge));
		view.updateBtnQFlowUI(true, context.getResources().getColor(R.color.btn_text_blue_change2));
		view.updateBtnQFlowText(context.getString(R.string.setting_queryf_flow));
		view.updateBtnSendUI(true, context.getResources().getColor(R.color.white_item));
		refreshTariffDisplay();
		
		// An empty value makes restoreQueryState skip the lock the next time the screen opens.
		Utils.setSharedPreferencesAll(context,"", "KEY_TARIFF_S" + wearer.getWearerId(), Context.MODE_PRIVATE);
	}
	
	private void sendTariffQuery(String type,String telephone) {		
		// Only the default branch exists, so every type sends the same packet, with the type
		// passed along.
		switch (Integer.parseInt(type)) {
		default:
			SocketManager.addGetTrackerTariffPkg(wearer.imei, type, wearer.mobile,telephone);
			break;
		}
		// Example: a balance query started at 1060000 ms is stored as "0&1060000".
		String tvQuery = type + "&" + new Date().getTime();
		Utils.setSharedPreferencesAll(context, tvQuery, "KEY_TARIFF_S" + wearer.getWearerId(), Context.MODE_PRIVATE);
		
		// Matches the 180 s window that restoreQueryState checks.
		scheduleResetStatus(180 * 1000);
	}
	
	/**
	 * 显示最近使用号码
	 */
	public void showRecentNumbers(){
		// Posted 100 ms later on a new Handler, not the field, so release's
		// removeCallbacksAndMessages does not reach it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (recentNumbers == null || recentNumbers.size() < 1) {
					return;
				}
				view.notifyShowPopup(recentNumbers);
			}
		}, 100);
	}

	/**
	 * 更新话费流量计费信息
	 */
	public void refreshTariffDisplay() {
		// A stored value is "<time>KEY_TARIFF_Q<text>"; one with no text after the separator is
		// skipped. When both types are present, the data query's time overrides the
		// balance query's time in queryTime.
		String chargeQueryStr = LoveSdk.getLoveSdk().getTariffValue(wearer.getWearerId(),"0");
		if (!TextUtils.isEmpty(chargeQueryStr)) {
			String[] split = chargeQueryStr.split("KEY_TARIFF_Q");
			if (split.length > 1 && !TextUtils.isEmpty(split[1])) {
				view.updateTvChargeText(split[1]);
				view.updateTvChargeColor(context.getResources().getColor(R.color.color_blackgray_text));
				queryTime = split[0];
				view.updateQueryChargeRlVisible(RelativeLayout.VISIBLE);
			}
		} else {
			// An empty value clears the text but leaves the result area's visibility as it was.
			view.updateTvChargeText("");
		}
		
		String flowQueryStr = LoveSdk.getLoveSdk().getTariffValue(wearer.getWearerId(),"1");
		if (!TextUtils.isEmpty(flowQueryStr)) {
			String[] flowSplit = flowQueryStr.split("KEY_TARIFF_Q");
			if (flowSplit.length > 1 && !TextUtils.isEmpty(flowSplit[1])) {
				view.updateTvFlowText(flowSplit[1]);
				view.updateTvFlowColor(context.getResources().getColor(R.color.color_blackgray_text));
				queryTime = flowSplit[0];
				view.updateQueryFlowRlVisible(RelativeLayout.VISIBLE);
			}
		} else {
			view.updateTvFlowText("");
		}
		
		// Needs more than 10 characters: characters 0–3 are read as the year, 4–5 as the month and
		// 6–7 as the day, each followed by its unit string.
		if (queryTime != null && queryTime != "" && queryTime.length() > 10) {
			String year = queryTime.substring(0, 4);
			String month = queryTime.substring(4, 6);
			String day = queryTime.substring(6, 8);
			String timeText = year + context.getString(R.string.setting_querying_y) + month + context.getString(R.string.setting_querying_m) + day + context.getString(R.string.setting_querying_d);
			view.updateTvTimeHintText(String.format(context.getString(R.string.setting_queryf_hint), timeText));
		}
	}

	private void hideKeyboard(IBinder token) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && token != null) {
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	private void scheduleResetStatus(long timeoffset) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The view decides what the reset does; this only signals that the wait is over.
				view.notifyDelayResetStatus();
			}
		}, timeoffset);
	}

	public void queryCharge() {
		// The type is set before validation, so a failed attempt still changes which result area a
		// later acknowledgement reveals.
		queryType = "0";
		// Rejects a null wearer, an empty mobile or the literal "null" before the RegExp format
		// check.
		if (wearer == null || TextUtils.isEmpty(wearer.mobile)
				|| wearer.mobile.equals("null")) {
			view.notifyToast(context.getString(R.string.setting_queryf_hint2));
		} else {
			if (!RegExp.MobileNoRegExp(wearer.mobile)) {
				view.notifyToast(context.getString(R.string.setting_querying_mobile));
			} else {
				querying = true;
				sendTariffQuery(queryType, "");
				showChargeQuerying();
			}
		}
	}
	
	public void queryFlow() {
		queryType = "1";
		if (wearer == null || wearer.mobile == null || wearer.mobile == ""
				|| wearer.mobile.equals("null")) {
			view.notifyToast(context.getString(R.string.setting_queryf_hint2));
		} else {
			if (!RegExp.MobileNoRegExp(wearer.mobile)) {
				view.notifyToast(context.getString(R.string.setting_querying_mobile));
			} else {
				querying = true;
				sendTariffQuery(queryType, "");
				showFlowQuerying();
			}
		}
	}

	public void showNumberPanel() {
		// The first argument goes to the query area and the second to the number panel, so the two
		// are always switched in turn.
		view.updatePanel(View.GONE, View.VISIBLE);
		showRecentNumbers();
		updateButtonsState();
	}
	
	public void hidePanel() {
		view.updatePanel(View.VISIBLE, View.GONE);
		updateButtonsState();
	}
	
	public void addNumberAndQuery(String telephone, IBinder token) {
		// A query for an entered number counts as a balance query, and the number is sent as the
		// target telephone.
		queryType = "0";
		if (TextUtils.isEmpty(telephone)) {
			view.notifyToast(context.getString(R.string.setting_queryf_hint3));
		} else if (wearer == null) {
			view.notifyToast(context.getString(R.string.setting_queryf_hint2));
		} else {
			querying = true;
			sendTariffQuery(queryType, telephone);
			
			// A null token skips hiding the keyboard.
			hideKeyboard(token);
			showQueryingLog(telephone);
			
			// Only numbers not in the list yet are added; the list is saved only when
			// saveRecentNumbers is called.
			if (recentNumbers != null && !recentNumbers.contains(telephone)) {
				recentNumbers.add(telephone);
			}
		}
	}
	
	public void release() {
		queryType = "0";
		querying = false;
		
		// Drops pending reset posts before view is nulled, so none of them can reach a null view.
		handler.removeCallbacksAndMessages(null);
		
		context.unregisterReceiver(tariffReceiver);
		
		// After this, every method that touches context or view would fail, so the presenter
		// cannot be reused.
		context = null;
		view = null;
	}

	public void saveRecentNumbers() {
		// 将最近常用联系号码存入sharedPreferences
		if (recentNumbers != null && recentNumbers.size() > 0) {
			String strTariffNumbers = "";
			for (int i = 0; i < recentNumbers.size(); i++) {
				if (i == recentNumbers.size() - 1) {
					strTariffNumbers += recentNumbers.get(i);
				} else {
					strTariffNumbers += recentNumbers.get(i) + ",";
				}
			}
			Utils.setSharedPreferencesAll(context,strTariffNumbers,
					"KEY_TARIFF_S" + LoveSdk.getLoveSdk().getLoginName(),
					SocketManager.loginMethod);
		}
	}
}
