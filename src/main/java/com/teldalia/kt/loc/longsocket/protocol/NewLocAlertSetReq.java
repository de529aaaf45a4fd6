/*
 * Encodes a create request for location alerts. Each NewLocalertData in the list becomes one JSON
 * object, and the array is sent after "&" and the command id.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.NewLocalertData;
import com.teldalia.kt.loc.longsocket.SocketConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLocAlertSetReq extends Packet {
	public final static String CMD = "C_LOCATION_INFO";
	
	/**
	 * Starts empty, but the second constructor may replace it with null, which encodeArgs treats
	 * like an empty list.
	 */
	private List<NewLocalertData> locAlert = new ArrayList<NewLocalertData>();
	
	public NewLocAlertSetReq(){
		super(SocketConstant.SOCKET_SET_NEWLOCATIONALERT_ID, CMD);
	}
	
	public NewLocAlertSetReq(List<NewLocalertData> alert) {
		super(SocketConstant.SOCKET_SET_NEWLOCATIONALERT_ID, CMD);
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
		    // A null or empty list still sends an array, giving "&<id>&[]".
		    if(locAlert != null && locAlert.size() > 0) {
		         for(int i = 0; i < locAlert.size(); i++) {
		             JSONObject obj = new JSONObject();
		             // Android's JSONObject.put removes a key whose value is null, so null string
		             // fields are simply absent from the object.
		             obj.put("order", locAlert.get(i).order);
		             obj.put("name", locAlert.get(i).name);
		             obj.put("imei", locAlert.get(i).imei);
		             obj.put("wearerId", locAlert.get(i).wearerId);
		             obj.put("type", locAlert.get(i).order);
		             obj.put("latitude", locAlert.get(i).latitude);
		             obj.put("longitude", locAlert.get(i).longitude);
		             obj.put("coordinateType", locAlert.get(i).coordinateType);
		             obj.put("address", locAlert.get(i).address);
		             obj.put("mac", locAlert.get(i).mac);
		             obj.put("ssid", locAlert.get(i).ssid);
		             array.put(obj);
		         }
		    } 
		} catch (JSONException e) {
		    // On a JSONException the entries already added are still returned, so a partial array
		    // can be sent.
		    e.printStackTrace();
		}
		return String.format("&%s&%s", SocketConstant.SOCKET_SET_NEWLOCATIONALERT_ID, array);
	}
	
}
