package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

public class StoryTellerMemberRes extends Packet {
	public static final String CMD = "R_C_TELLER_MEMBER";
	private String msg;

	public StoryTellerMemberRes() {
		super(9024, CMD);
	}

	@Override
	protected Packet dup() {
		return this;
	}

	@Override
	protected void decodeArgs(String[] arr, int index, int len) {
		super.decodeArgs(arr, index, len);
		// A status of "0" means no message. Any other status is followed by one unused field and
		// then the message text.
		String t = arr[index++];
		status = t;
		if (t.equals("0")) {
			msg = "";
		} else {
			index++;// 该字段没用到,跳过
			msg = arr[index++];
		}
	}

	@Override
	public Packet respond(SocketManager socketManager) {
		// The status and message are broadcast on com.teldalia.kt.storystatus, so listeners should
		// expect msg to be empty when the status is "0".
		SendBroadcasts.sendBoastcasts("com.teldalia.kt.storystatus",
				SocketManager.context, status, msg);
		return super.respond(socketManager);
	}
}
