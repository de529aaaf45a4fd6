/*
 * Encodes an update of location alert time ranges. Each NewLocalertTimeData becomes a JSON object
 * with its id, owner, enable flags, week type and start and end times, and the array is sent after
 * "&" and the command id.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.NewLocalertTimeData;
import com.teldalia.kt.loc.longsocket.SocketConstant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLocAlertTimeUpdateReq extends Packet {
	public final static String CMD = "U_LOCATION_TIMES";

	/**
	 * Has no default, so the no-argument constructor leaves it null and encodeArgs then sends an
	 * empty array.
	 */
	private List<NewLocalertTimeData> locAlert;

	public NewLocAlertTimeUpdateReq() {
		super(SocketConstant.SOCKET_UPDATE_NEWLOCATIONALERT_TIMES_ID, CMD);
	}

	public NewLocAlertTimeUpdateReq(List<NewLocalertTimeData> alert) {
		super(SocketConstant.SOCKET_UPDATE_NEWLOCATIONALERT_TIMES_ID, CMD);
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
			if(locAlert != null && locAlert.size() > 0) {
				for(int i = 0; i < locAlert.size(); i++) {
					JSONObject obj = new JSONObject();
					obj.put("id", locAlert.get(i).id);
					obj.put("order", locAlert.get(i).order);
					obj.put("name", locAlert.get(i).name);
					obj.put("imei", locAlert.get(i).imei);
					// Concatenating with "" turns wearerId into text, so a null wearerId goes out
					// as "null" instead of being dropped like other null fields.
					obj.put("wearerId", ""+locAlert.get(i).wearerId);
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
			// An exception stops the loop, but the objects added so far are still sent.
			e.printStackTrace();
		}
		return String.format("&%s&%s", SocketConstant.SOCKET_UPDATE_NEWLOCATIONALERT_TIMES_ID, array);
	}

}
