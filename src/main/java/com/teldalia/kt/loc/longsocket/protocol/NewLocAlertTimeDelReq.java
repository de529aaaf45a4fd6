/*
 * Encodes a request to delete location alert time entries. Each id in the list becomes one JSON
 * object that repeats the same imei and wearerId, and the array follows "&" and the command id.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLocAlertTimeDelReq extends Packet {
	public final static String CMD = "D_LOCATION_TIMES";

	private String wearerId;
	private String imei;
	private List<String> locAlertId = new ArrayList<String>();

	public NewLocAlertTimeDelReq(){
		super(SocketConstant.SOCKET_DELETED_NEWLOCATIONALERT_TIMES_ID, CMD);
	}

	public NewLocAlertTimeDelReq(List<String> id, String imei, String wearerId) {
		super(SocketConstant.SOCKET_DELETED_NEWLOCATIONALERT_TIMES_ID, CMD);
		this.locAlertId = id;
		this.imei = imei;
		this.wearerId = wearerId;
	}

	@Override
	protected Packet dup() {
		return this;
	}

	@Override
	protected String encodeArgs() {
		// Example: ids ["7","8"] give two objects, {"imei":..,"wearerId":..,"id":"7"} and the same
		// with "8". A null or empty list sends "[]".
		JSONArray array = new JSONArray();
		JSONObject obj = null;
		try {
			if(locAlertId != null && locAlertId.size() > 0) {
				for(int i = 0; i < locAlertId.size(); i++) {
					obj = new JSONObject();
					// A null imei, wearerId or id leaves that key out, because JSONObject.put
					// removes keys set to null.
					obj.put("imei", imei);
					obj.put("wearerId", wearerId);
					obj.put("id", locAlertId.get(i));
					array.put(obj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return String.format("&%s&%s", SocketConstant.SOCKET_DELETED_NEWLOCATIONALERT_TIMES_ID, array);
	}

}
