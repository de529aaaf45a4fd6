/*
 * Lets the user view and change the city set for the SDK's current wearer. Each request goes out
 * through SocketManager while a "sending" dialog shows, and the reply comes back as a broadcast
 * whose "status" extra is "0" on success and whose "msg" extra holds a JSON body or a message.
 * queryCityOfWearer must run first, because it stores the wearer whose IMEI the save, custom and
 * clear methods use. A custom name sends a city list query; the parsed list reaches the view
 * through the handler, and then selectCity followed by saveSelectedCity sends the chosen entry.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.response.CitySetResponseData;
import com.teldalia.kt.loc.inf.ICitySetView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CitySetPresenter {
	private ICitySetView view;
	/**
	 * Message codes for the handler below; the list-query reply posts CITY_INFO_GET.
	 */
	public static final int CITY_INFO_GET = 1;
	public static final int CITY_INFO_UPDATE = 2;

	private Context context;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	private Wearer wearer;

	/**
	 * Filled from the last list-query reply; selectCity indexes it, so a list must have arrived
	 * before selectCity is called.
	 */
	private List<CitySetResponseData> cityList;
	private CitySetResponseData currentCity;
	private CitySetResponseData selectedCity;

	public CitySetPresenter(Context context, ICitySetView view) {
		this.view = view;
		this.context = context;

		registerReceivers();
	}

	public void queryCityOfWearer() {
		// The SDK's current wearer must be non-null here; it is kept for every later set or query.
		wearer = LoveSdk.getLoveSdk().getCurrentWearer();
		sendCityQuery(wearer.imei);
	}

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.teldalia.kt.citysettingset");//修改城市信息
		filter.addAction("com.teldalia.kt.citysettingquery");
		filter.addAction("com.teldalia.kt.citylistquery");
		// On Android 13 (TIRAMISU) and later the receiver is registered as not exported, so only
		// broadcasts from inside the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(cityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(cityReceiver, filter);
		}
	}

	BroadcastReceiver cityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String status = intent.getStringExtra("status");
			String msg = intent.getStringExtra("msg");
			if (action.equals("com.teldalia.kt.citysettingset")) {
				view.notifyDismissDialog();
				// On success the server message is shown and the view goes back; on failure only
				// the dialog closes.
				if ("0".equals(status)) {
					view.notifyToast(msg);
					view.notifyToBack();
				}
			} else if (action.equals("com.teldalia.kt.citylistquery")) {
				view.notifyDismissDialog();
				if ("0".equals(status)) {
					Gson gson = new Gson();
					// A TypeToken is needed for Gson to build a typed List; the result is then
					// handed to the handler so the adapter is built from the handler's message
					// queue.
					cityList = gson.fromJson(msg, new TypeToken<List<CitySetResponseData>>() {
					}.getType());

					handler.sendEmptyMessage(CITY_INFO_GET);
				}
			} else if (action.equals("com.teldalia.kt.citysettingquery")) {
				view.notifyDismissDialog();
				if ("0".equals(status)) {
					Gson gson = new Gson();
					currentCity = gson.fromJson(msg, new TypeToken<CitySetResponseData>() {
					}.getType());

					// A missing or "null" JSON body leaves currentCity null; nothing is shown then.
					if (currentCity != null && !TextUtils.isEmpty(currentCity.city)) {
						view.updateCurrentCityTv(context.getString(R.string.city_set_hint2) + currentCity.city);
					}
				}
			}
		}
	};

	/**
	 * The no-argument Handler is bound to the looper of the thread that builds the presenter, so
	 * handleMessage runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CITY_INFO_GET:
					// A null list, e.g. from a missing or "null" body, gives an empty adapter with
					// the flag set to true.
					if (cityList != null) {
						view.notifyCreateAdapter(false, cityList);
					} else {
						view.notifyCreateAdapter(true, new ArrayList<CitySetResponseData>());
					}
					break;
				case CITY_INFO_UPDATE:
					view.updateAdapter(cityList);
					break;
				default:
					break;
			}
		}
	};

	private void sendCityQuery(String imei) {
		view.notifyShowDialog(context.getString(R.string.is_sending));

		SocketManager.addCitySetQueryPkg(imei);
	}

	public void selectCity(int position) {
		// position must lie inside cityList; the view gets the chosen city name and its length,
		// e.g. "Paris" gives length 5.
		selectedCity = cityList.get(position);
		view.updateItemClick(position, selectedCity.city, selectedCity.city.length());
	}

	public void saveSelectedCity() {
		// With no selection or an empty city name, a hint is shown and nothing is sent.
		if (selectedCity == null || (TextUtils.isEmpty(selectedCity.city))) {
			view.notifyToast(context.getString(R.string.city_set_hint4));
		} else {
			if (wearer.imei != null) {
				sendCitySet(wearer.imei, selectedCity);
			}
		}
	}

	public void saveCustomCity(String customName) {
		if (wearer.imei != null) {
			// A non-empty name sends a list query rather than a direct set, so the user then picks
			// from the returned matches; an empty name only shows a hint.
			if (customName.length() != 0) {//手动输入城市名称
				sendCityListQuery(wearer.imei, customName);
			} else {
				view.notifyToast(context.getString(R.string.city_set_hint));
			}
		}
	}

	public void clearCity() {
		// Clearing sends empty strings and 0.0 coordinates for the wearer's IMEI.
		sendCitySet(wearer.imei, new CitySetResponseData("", "", "", "", 0.0, 0.0));
	}

	private void sendCitySet(String imei, CitySetResponseData city) {
		view.notifyShowDialog(context.getString(R.string.is_sending));
		SocketManager.addCitySettingSetPkg(imei, city.cityId, city.city, city.cnty, city.lat, city.lon);
	}

	private void sendCityListQuery(String imei, String name) {
		view.notifyShowDialog(context.getString(R.string.is_sending));
		SocketManager.addCityListQueryPkg(imei, name);
	}

	public void release() {
		// Pending messages are removed before unregistering, so a queued CITY_INFO_GET cannot
		// reach the view after it is set to null.
		handler.removeCallbacksAndMessages(null);
		context.unregisterReceiver(cityReceiver);
		context = null;
		view = null;
	}
}
