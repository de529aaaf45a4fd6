/*
 * Decodes the reply to a time-range update. It wraps the JSON payload so Gson fills the data list,
 * and respond broadcasts status and msg under "com.teldalia.kt.newlocalerttimeupdate".
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.response.LocationAlertResponseData;
import com.teldalia.kt.loc.data.response.NewLocAlertResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

import java.util.List;

public class NewLocAlertTimeUpdateRes extends Packet {
	public final static String CMD = "R_U_LOCATION_TIMES";

	private String msg;
	private String jsonID;
	private String jsonData;
	private LocationAlertResponseData para;

	public List<NewLocAlertResponseData> data;

	public NewLocAlertTimeUpdateRes() {
		super(SocketConstant.SOCKET_UPDATE_NEWLOCATIONALERT_TIMES_ID, CMD);
	}

	@Override
	protected Packet dup() {
		return this;
	}

	@Override
	protected void decodeArgs(String[] args, int offset, int count) {
		super.decodeArgs(args, offset, count);

		int cursor = offset;
		// Status, id and payload come from three consecutive fields outside the try, so a shorter
		// array throws out of this method.
		status = args[cursor++];
		jsonID = args[cursor++];
		jsonData = args[cursor++];

		// A payload like [{...}] becomes {"data":[{...}]}, which matches this class's data field.
		// A Gson failure is logged, and data keeps its prior value.
		jsonData = "{\"data\":" + jsonData + "}";
		Gson gson = new Gson();
		try {
			NewLocAlertTimeUpdateRes obj = gson.fromJson(jsonData, NewLocAlertTimeUpdateRes.class);
			data = obj.data;
		} catch (Exception e) {
			Log.e("SocketManager", e.toString());
		}
	}
	@Override
	public Packet respond(SocketManager controller) {
		SendBroadcasts.sendBoastcasts("com.teldalia.kt.newlocalerttimeupdate", SocketManager.context, status, msg);
		return super.respond(controller);
	}
}
