/*
 * Builds the C_LOCATION_TIMES request that creates alert time entries. Each NewLocalertTimeData
 * becomes one JSON object holding its order, name, imei, wearer, type, enable flags, weekdays, and
 * start and end times. The array is framed as "&<id>&<array>" using
 * SOCKET_SET_NEWLOCATIONALERT_TIMES_ID.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.NewLocalertTimeData;
import com.teldalia.kt.loc.longsocket.SocketConstant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that creates alert time entries; the same body as the update without the id.
 */
public class NewLocAlertTimeSetReq extends Packet {
	public final static String CMD = "C_LOCATION_TIMES";

	/**
	 * Stays null after the no-argument constructor, in which case encodeArgs sends "[]".
	 */
	private List<NewLocalertTimeData> locAlert;

	public NewLocAlertTimeSetReq() {
		super(SocketConstant.SOCKET_SET_NEWLOCATIONALERT_TIMES_ID, CMD);
	}

	public NewLocAlertTimeSetReq(List<NewLocalertTimeData> alert) {
		super(SocketConstant.SOCKET_SET_NEWLOCATIONALERT_TIMES_ID, CMD);
		this.locAlert = alert;
	}

	@Override
	protected Packet dup() {
		return this;
	}

	@Override
	protected String encodeArgs() {
		JSONArray array = new JSONArray();
		try {
			if (locAlert != null) {
				for (int i = 0; i < locAlert.size(); i++) {
					JSONObject obj = new JSONObject();
					obj.put("order", locAlert.get(i).order);
					obj.put("name", locAlert.get(i).name);
					obj.put("imei", locAlert.get(i).imei);
					// Concatenating with "" sends wearerId as a JSON string whatever its field
					// type, so a numeric 12 goes out as "12".
					obj.put("wearerId", "" + locAlert.get(i).wearerId);
					obj.put("type", locAlert.get(i).type);
					obj.put("enabled", locAlert.get(i).enabled);
					obj.put("eachEnabled", locAlert.get(i).eachEnabled);
					obj.put("weekType", locAlert.get(i).weekType);
					obj.put("startTime", locAlert.get(i).startTime);
					obj.put("endTime", locAlert.get(i).endTime);
					array.put(obj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a JSONException occurs, the loop stops, but the entries added before it are still
		// framed and sent.
		return String.format("&%s&%s", SocketConstant.SOCKET_SET_NEWLOCATIONALERT_TIMES_ID, array);
	}

}
