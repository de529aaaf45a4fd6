/*
 * Handles the login reply. decodeArgs reads the status and, on success, the version, uuid, session
 * token, time and a JSON list of devices. It copies each device's product and setting data into
 * maps on the LoveSdk singleton, keyed by IMEI. respond then marks the socket connected or
 * disconnected and clears stored credentials for some errors. It also broadcasts the status and
 * notifies the registered response handler.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import android.os.Message;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.response.LoginResponseData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.service.LoveAroundService;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * function: 登陆之应答.
 */
@SuppressWarnings("ucd")
public class ConnectRes extends Packet {

	public static final String CMD = "ARE";
	private String error;
	private String errMessage;
	private String version;
	private String time;
	private String messageJson;
	private List<LoginResponseData> para;

	public ConnectRes() {
		super(CMD);
	}

	@Override
	protected Packet dup() {
		return this;
	}

	@SuppressWarnings("unchecked")
    @Override
	protected void decodeArgs(String[] args, int start, int end) {
		Gson gson = new Gson();

		try {
			int index = start;
			status = args[index++];
			// On success the fields follow status in a fixed order. The LoveSdk.token set here is
			// the token later copied into ConnectReq by its four-argument constructor.
			if ("0".equals(status)) {
				/***************第一层******************/
				version = args[index++];
				LoveSdk.getLoveSdk().setUuid(args[index++]);
				LoveSdk.token = args[index++];
				time = args[index++];

				/*************第二层********************/
				messageJson = args[index++];
				List<LoginResponseData> list = gson.fromJson(messageJson, new TypeToken<List<LoginResponseData>>() {
				}.getType());

				if (list != null && list.size() > 0) {
					/********************第三层******************/
					for (LoginResponseData loginResponseData : list) {
						// productId is lower-cased for the Utils.mFunMap lookup but stored
						// unchanged in deviceModelMap. A later device with the same IMEI
						// overwrites the earlier entries.
						LoveSdk.getLoveSdk().pendingStringMap.put(loginResponseData.imei, Utils.mFunMap.get(loginResponseData.productId.toLowerCase()));
						LoveSdk.getLoveSdk().deviceModelMap.put(loginResponseData.imei, loginResponseData.productId);
						LoveSdk.getLoveSdk().settingStringMap.put(loginResponseData.imei, loginResponseData.sVer);
						LoveSdk.getLoveSdk().extraStringMap.put(loginResponseData.imei, loginResponseData.fVer);
						LoveSdk.getLoveSdk().familyNumberMap.put(loginResponseData.imei, loginResponseData.fnStatus.fns);
						LoveSdk.getLoveSdk().quietTimeMap.put(loginResponseData.imei, loginResponseData.mrStatus.mrs);
					}
				}


			} else {
				// the field before the error message is skipped
				index++;
				errMessage = args[index++];
			}
		} catch (Exception e) {
			// Any decode exception, for example from a short argument array or a null nested
			// status, ends decoding silently and leaves the remaining fields unset.
			e.getCause();
		}
	}

	@Override
	public Packet respond(SocketManager socketManager) {
		if ("0".equals(status)) {
			socketManager.onConnected("");
			// The wearer list is requested and push tags are synced when the activity pager flag
			// is set or no wearers are known yet.
			if (LoveAroundService.isActivityPager || LoveSdk.getLoveSdk().getWearers() == null || LoveSdk.getLoveSdk().getWearers().size() < 1) {

				SocketManager.addWearerQueryPkg();
				LoveSdk.getLoveSdk().syncPushTags();
			}

		} else {
			// A failed login tears the socket down and clears enableConn only when the socket is
			// not already marked connected.
			if (SocketManager.isConnected.get() == false) {
				socketManager.onDisconnected();
				SocketManager.enableConn = false;
			}

			// For status E105 or E108 the stored password entries are blanked, while the saved
			// name is written back unchanged.
			if ("E105".equals(status) || "E108".equals(status)) {
				String nameEx = Utils.getStringSharedPreferences(
						SocketManager.context, "key_nameex",
						SocketManager.loginMethod);
				Utils.setSharedPreferencesAll(SocketManager.context, new String[] { nameEx, "", "" }, new String[] {
						"key_nameex", "password",
						"socket_pass" }, SocketManager.loginMethod);
			}
		}
		SendBroadcasts.sendBoastcasts("com.teldalia.kt.connect", SocketManager.context, status, errMessage);

		// Message 1001 is posted only when a response handler is registered.
		if (SocketManager.rspHandler != null) {
			Message msg = SocketManager.rspHandler.obtainMessage();
			msg.what = 1001;
			msg.obj = status + "_" + msg;
			SocketManager.rspHandler.sendMessage(msg);
		}

		return super.respond(socketManager);

	}

}
