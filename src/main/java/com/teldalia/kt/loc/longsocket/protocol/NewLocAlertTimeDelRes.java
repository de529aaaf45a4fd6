/*
 * Reads the reply to a time-entry delete. It keeps the status and, for a status other than "0",
 * the error message two fields after offset, then broadcasts both under
 * "com.teldalia.kt.newlocalerttimedeleted".
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;

public class NewLocAlertTimeDelRes extends Packet {
	public final static String CMD = "R_D_LOCATION_TIMES";

	private String errorMsg;

	public NewLocAlertTimeDelRes(){
		super(SocketConstant.SOCKET_DELETED_NEWLOCATIONALERT_TIMES_ID, CMD);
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
			// Any exception here, such as a missing field or a null status, is only logged;
			// errorMsg stays null while status keeps whatever was read.
			status = args[cursor++];
			if(status.equals("0")){
				errorMsg = "";
			}else{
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
		SendBroadcasts.sendBoastcasts("com.teldalia.kt.newlocalerttimedeleted", SocketManager.context, status, errorMsg);
		return super.respond(controller);
	}
}
