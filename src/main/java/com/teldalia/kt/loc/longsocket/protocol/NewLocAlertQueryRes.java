/*
 * Handles the location alert query reply. decodeArgs wraps the JSON payload so Gson can fill the
 * data list, then copies each entry's locations, time ranges, alert logs and flags into the shared
 * LoveSdk singleton, keyed by IMEI. respond calls removeDelayQ("10001") on the controller and
 * broadcasts the status under "com.teldalia.kt.newlocalertquery".
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.NewLocalertData;
import com.teldalia.kt.loc.data.NewLocalertTimeData;
import com.teldalia.kt.loc.data.response.NewLocAlertResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

import java.util.List;

public class NewLocAlertQueryRes extends Packet {
	public final static String CMD = "R_Q_LOCATION_DATA";

	private String msg;
	private String jsonID;
	private String jsonData;
	
	public String imei;
	public List<NewLocAlertResponseData> data;
	public List<NewLocalertData> locationInfos;
	public List<NewLocalertTimeData> locationTimes;

	public NewLocAlertQueryRes(){
		super(SocketConstant.SOCKET_QUERY_NEWLOCATIONALERT_ID, CMD);
	}

	@Override
	protected Packet dup() {
		return this;
	}

	@Override
	protected void decodeArgs(String[] args, int offset, int count) {
		super.decodeArgs(args, offset, count);

		int cursor = offset;
		// These three reads sit outside the try, so an array with fewer than three fields after
		// offset throws out of decodeArgs instead of being logged.
		status = args[cursor++];
		jsonID = args[cursor++];
		jsonData = args[cursor++];

		// A payload such as [{"imei":"1",...}] becomes {"data":[...]}, which Gson maps onto this
		// class's data field. The temporary obj is dropped once data is copied, and a parse error
		// is only logged.
		jsonData = "{\"data\":" + jsonData + "}";
		Gson gson = new Gson();
		try {
			NewLocAlertQueryRes obj = gson.fromJson(jsonData, NewLocAlertQueryRes.class);
			data = obj.data;
			//按 imei 缓存到 LoveSdk
			if(data != null && data.size() > 0) {
				for(int j = 0; j < data.size(); j++) {
					LoveSdk.getLoveSdk().newLocalertMap.put(data.get(j).imei, data.get(j).locationInfos);
					LoveSdk.getLoveSdk().newLocalertTimeMap.put(data.get(j).imei, data.get(j).locationTimes);
					// Alert logs are cached only when FunUtils.isAlarmByServer is false for that
					// IMEI; locations and times are cached either way.
					if(!FunUtils.isAlarmByServer(data.get(j).imei)) {
						LoveSdk.getLoveSdk().locAlertLogMap.put(data.get(j).imei, data.get(j).alertLogs);
					}
					// This is assigned on every pass, so loginFlag ends with the last entry's
					// pushNewHomeSchool.
					LoveSdk.getLoveSdk().loginFlag = data.get(j).pushNewHomeSchool;
					LoveSdk.getLoveSdk().saveAlertLogTypes(data.get(j).imei);
				}
			}
		} catch (Exception e) {
			Log.e("SocketManager", e.toString());
		}
	}
	
	@Override
	public Packet respond(SocketManager controller) {
		controller.removeDelayQ("10001");
		SendBroadcasts.sendBoastcasts("com.teldalia.kt.newlocalertquery", SocketManager.context, status, msg);
		return super.respond(controller);
	}
}
