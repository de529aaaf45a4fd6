/*
 * Decodes the theme-setting reply into a status and a message and forwards both as a
 * "com.teldalia.kt.themeset" broadcast.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

public class TrackerThemeSetRes extends Packet {
	public final static String CMD = "R_M_SET_THEME";
	private String msg;

	@Override
	protected Packet dup() {
		return this;
	}

	public TrackerThemeSetRes() {
		super(CMD);
	}
	
	@Override
	protected void decodeArgs(String[] slices, int idx, int end) {
		super.decodeArgs(slices, idx, end);

		status = slices[idx++];

		// As in the query reply, the slice after the status is skipped, and msg falls back to ""
		// when slices.length does not reach the next index.
		if(slices.length>++idx){
			msg = slices[idx++];
		}else{
			msg="";
		}
	}

	@Override
	public Packet respond(SocketManager sm) {
		//直接发送广播即可
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.themeset", sm.context,status,msg);
		return super.respond(sm);
	}
	
}
