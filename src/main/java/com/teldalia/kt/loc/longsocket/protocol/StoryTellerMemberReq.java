/*
 * Builds the outgoing C_TELLER_MEMBER request with id 9024: the constructor stores the bt fields,
 * coordinates, address, deviceId and imei. encodeArgs turns them into one JSON object appended
 * after the Utils.getDalayTimeId value.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryTellerMemberReq extends Packet {
	public static final String CMD = "C_TELLER_MEMBER";

	private String btname, btmac;
	private double longitude;
	private double latitude;
	private String address;
	private String deviceId;
	private String imei;

	public StoryTellerMemberReq() {
		super(9024, CMD);
	}

	public StoryTellerMemberReq(String btname, String btmac, double longitude,
			double latitude, String address, String deviceId, String imei) {
		super(9024, CMD);
		this.btname = btname;
		this.btmac = btmac;
		this.longitude = longitude;
		this.latitude = latitude;
		this.address = address;
		this.deviceId = deviceId;
		this.imei = imei;
	}

	@Override
	protected Packet dup() {
		return this;
	}

	@Override
	protected String encodeArgs() {
		JSONObject jo = new JSONObject();
		// A NaN or infinite coordinate makes org.json throw here, so every key after it is dropped
		// and the partial object is still sent as "&<id>&<json>".
		try {
			jo.put("btname", btname);
			jo.put("btmac", btmac);
			jo.put("longitude", longitude);
			jo.put("latitude", latitude);
			jo.put("address", address);
			jo.put("deviceId", deviceId);
			jo.put("imei", imei);

		} catch (JSONException e) {

		}
		return String.format("&%s&%s", Utils.getDalayTimeId(),
				jo.toString());
	}

}
