/*
 * Builds the outgoing time-sync request. It carries the socket constant id, the imei and a time
 * string, and encodeArgs appends the current local zone offset each time the packet is encoded.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间同步设置
 */
public class WearerTimeSetReq extends Packet {
	public static final String CMD = "S_DATETIME";
	private String imei;
	private String time;
	/**
	 * Pattern Z yields an RFC 822 offset such as +0800 for the default time zone, so the last
	 * argument follows the device's zone.
	 */
	private SimpleDateFormat sdfZone = new SimpleDateFormat("Z");

	public WearerTimeSetReq() {
		super(SocketConstant.SOCKET_SET_WEAR_DATETIME_ID, CMD);
	}

	public WearerTimeSetReq(String imei, String time) {
		super(SocketConstant.SOCKET_SET_WEAR_DATETIME_ID, CMD);
		this.imei = imei;
		this.time = time;
	}

	@Override
	protected Packet dup() {
		return this;
	}

	@Override
	protected String encodeArgs() {
		return String.format("&%s&%s&%s&%s", SocketConstant.SOCKET_SET_WEAR_DATETIME_ID, imei, time, getTimeZone());
	}

	private String getTimeZone() {
		return sdfZone.format(new Date());
	}

}
