/*
 * Builds the location alert query request. It sends either the bare command id or the id plus a
 * small JSON object holding the IMEI and wearer id given to the second constructor.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import android.text.TextUtils;

import com.teldalia.kt.loc.longsocket.SocketConstant;

public class NewLocAlertQueryReq extends Packet {
	public final static String CMD = "Q_LOCATION_DATA";

	private String wearerId;
	private String imei;

	public NewLocAlertQueryReq(){
		super(SocketConstant.SOCKET_QUERY_NEWLOCATIONALERT_ID, CMD);
	}

	public NewLocAlertQueryReq(String imei, String wearerId) {
		super(SocketConstant.SOCKET_QUERY_NEWLOCATIONALERT_ID, CMD);
		this.wearerId = wearerId;
		this.imei = imei;
	}

	@Override
	protected Packet dup() {
		return this;
	}

	@Override
	protected String encodeArgs() {
		if(TextUtils.isEmpty(imei)){
			// With a null or empty imei only "&" and the id are sent, and wearerId is ignored.
			return String.format("&%s", SocketConstant.SOCKET_QUERY_NEWLOCATIONALERT_ID);
		} else {
			// wearerId goes in without quotes, so imei "123" and wearerId "45" give
			// &<id>&{"imei":"123", "wearerId":45}.
			return String.format("&%s&{\"imei\":\"%s\", \"wearerId\":%s}", SocketConstant.SOCKET_QUERY_NEWLOCATIONALERT_ID, imei, wearerId);
		}

	}
}
