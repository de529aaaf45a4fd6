/*
 * Parses the reply to the location alert create command into a status and an error message, then
 * broadcasts both under "com.teldalia.kt.newlocalertset".
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;

public class NewLocAlertSetRes extends Packet {
	public final static String CMD = "R_C_LOCATION_INFO";

	private String errorMsg;

	public NewLocAlertSetRes() {
		super(SocketConstant.SOCKET_SET_NEWLOCATIONALERT_ID, CMD);
	}

	@Override
	protected Packet dup() {
		return this;
	}

	@Override
	protected void decodeArgs(String[] args, int offset, int count) {
		super.decodeArgs(args, offset, count);

		int cursor = offset;
		try {
			// Status "0" gives an empty message; ["2","x","full"] read from offset gives errorMsg
			// "full". A null status or a short array is only logged and leaves errorMsg null.
			status = args[cursor++];
			if (status.equals("0")) {
				errorMsg = "";
			} else {
				// the error message follows the field after status
				cursor++;
				errorMsg = args[cursor++];
			}
		} catch (Exception e) {
			Log.e("SocketManager", e.toString());
		}
	}

	@Override
	public Packet respond(SocketManager controller) {
		SendBroadcasts.sendBoastcasts("com.teldalia.kt.newlocalertset", SocketManager.context, status, errorMsg);
		return super.respond(controller);
	}
}
