package com.teldalia.kt.loc.longsocket.protocol;

import android.text.TextUtils;

public class NewLocAlertQueryReq extends Packet {
	public final static String CMD = "Q_LOCATION_DATA";

	private String wearerId;
	private String imei;

	public NewLocAlertQueryReq(){
		super(9071, CMD);
	}

	public NewLocAlertQueryReq(String imei, String wearerId) {
		super(9071, CMD);
		this.wearerId = wearerId;
		this.imei = imei;
	}

	@Override
	protected Packet dup() {
		return this;
	}

	@Override
	protected String encodeArgs() {
		// Without an imei only the packet number is sent, e.g. "&9071"; otherwise a JSON body
		// follows.
		if(TextUtils.isEmpty(imei)){
			return String.format("&%s", 9071);
		} else {
			// wearerId is written without quotes, so it lands in the JSON as a bare value.
			return String.format("&%s&{\"imei\":\"%s\", \"wearerId\":%s}", 9071, imei, wearerId);
		}

	}
}
