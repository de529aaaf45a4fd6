/*
 * Decodes the reply to a location alert edit. Status, id and a JSON payload are read in order, the
 * payload is wrapped so Gson fills data, and respond broadcasts status and msg under
 * "com.teldalia.kt.newlocalertupdate".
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

public class NewLocAlertUpdateRes extends Packet {
	public final static String CMD = "R_U_LOCATION_INFO";
	
	private String msg;
	private String jsonID;
	private String jsonData;
	private LocationAlertResponseData para;
	
	public List<NewLocAlertResponseData> data;
	
	public NewLocAlertUpdateRes(){
		super(SocketConstant.SOCKET_UPDATE_NEWLOCATIONALERT_ID, CMD);
	}

	@Override
	protected Packet dup() {
		return this;
	}

	@Override
	protected void decodeArgs(String[] args, int offset, int count) {
		super.decodeArgs(args, offset, count);

		int cursor = offset;
		// These reads are not inside the try, so fewer than three fields after offset throws from
		// decodeArgs.
		status = args[cursor++];
		jsonID = args[cursor++];
		jsonData = args[cursor++];
		
		// Example: [{"imei":"1"}] becomes {"data":[{"imei":"1"}]}, which Gson maps to a
		// one-element data list on a temporary instance. A parse error is logged and leaves data
		// unchanged.
		jsonData = "{\"data\":" + jsonData + "}";
		Gson gson = new Gson();
		try {
			NewLocAlertUpdateRes obj = gson.fromJson(jsonData, NewLocAlertUpdateRes.class);
			data = obj.data;
		} catch (Exception e) {
			Log.e("SocketManager", e.toString());
		}
	}
	@Override
	public Packet respond(SocketManager controller) {
		SendBroadcasts.sendBoastcasts("com.teldalia.kt.newlocalertupdate", SocketManager.context, status, msg);
		return super.respond(controller);
	}
}
