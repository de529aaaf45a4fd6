/*
 * Encodes an edit of location alerts. Like the create request it turns each NewLocalertData into a
 * JSON object in one array, but it also sends the entry id and sends wearerId, latitude and
 * longitude as strings.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.NewLocalertData;
import com.teldalia.kt.loc.longsocket.SocketConstant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLocAlertUpdateReq extends Packet {
	public final static String CMD = "U_LOCATION_INFO";
	
	/**
	 * Null when the no-argument constructor is used, in which case encodeArgs sends "&<id>&[]".
	 */
	private List<NewLocalertData> locAlert;
	
	public NewLocAlertUpdateReq(){
		super(SocketConstant.SOCKET_UPDATE_NEWLOCATIONALERT_ID, CMD);
	}
	
	public NewLocAlertUpdateReq(List<NewLocalertData> alert) {
		super(SocketConstant.SOCKET_UPDATE_NEWLOCATIONALERT_ID, CMD);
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
		             // The "" concatenation here and for latitude and longitude makes these values
		             // text, so 22.5 goes out as "22.5" and a null value as "null" instead of the
		             // key being omitted.
		             obj.put("wearerId", ""+locAlert.get(i).wearerId);
		             // As in the create request, the "type" field is filled from order (1 home,
		             // 2 school); the entries built for an edit leave type unset.
		             obj.put("type", locAlert.get(i).order);
		             obj.put("latitude", ""+locAlert.get(i).latitude);
		             obj.put("longitude", ""+locAlert.get(i).longitude);
		             obj.put("coordinateType", locAlert.get(i).coordinateType);
		             obj.put("address", locAlert.get(i).address);
		             obj.put("mac", locAlert.get(i).mac);
		             obj.put("ssid", locAlert.get(i).ssid);
		             array.put(obj);
		         }
		    }
		} catch (JSONException e) {
		    // On failure the partly built array is still returned and sent.
		    e.printStackTrace();
		}
		return String.format("&%s&%s", SocketConstant.SOCKET_UPDATE_NEWLOCATIONALERT_ID, array);
	}
	
}
