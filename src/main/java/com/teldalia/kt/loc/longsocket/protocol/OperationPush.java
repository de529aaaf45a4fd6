/*
 * Handles a pushed alert message. decodeArgs parses the JSON in the field after offset into an
 * OperationResponseData. respond sends it as a broadcast when LoveAroundService.isActivityPager is
 * set, and as a notification otherwise.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.response.OperationResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.service.LoveAroundService;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.NotifiMessage;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

/**
 * 推送告警消息
 */
public class OperationPush extends Packet {
	public final static String CMD = "P_ALERT_MSG";
	private OperationResponseData para;

	public OperationPush(){
		super(SocketConstant.SOCKET_PUSH_OP_TO_WEARER_ID, CMD);
	}
	
	@Override
	protected Packet dup(){
		return this;
	}

	@Override
	protected void decodeArgs(String[] args, int offset, int count){
		super.decodeArgs(args, offset, count);
		try {
			Gson gson = new Gson();
			// Any parse failure is swallowed, leaving para null so respond skips both the
			// broadcast and the notification.
			para = gson.fromJson(args[offset + 1].trim().trim(), OperationResponseData.class);
		} catch (Exception e) {
		}
	}
	
	@Override
	public Packet respond(SocketManager controller){
		if(para != null){
			if(LoveAroundService.isActivityPager){
				if(FunUtils.isAlarmByServer(para.imei)) {
					SendBroadcasts.sendWarnOutOfArea(SocketManager.context, para.imei, 
							para.content);
				}else {
					SendBroadcasts.sendWarnOutOfArea(SocketManager.context, para.imei, 
							para.content);
				}
			}else{
				// Notifications for an IMEI where isAlarmByServer is true carry an empty name; all
				// others carry para.name.
				if(FunUtils.isAlarmByServer(para.imei)) {
					NotifiMessage.notifiOutOfArea(SocketManager.context, para.imei, "", para.content);
				}else {
					NotifiMessage.notifiOutOfArea(SocketManager.context, para.imei, para.name, para.content);
				}
			}
		}
		// Runs whether or not para was decoded.
		return super.respond(controller);
	}
}
