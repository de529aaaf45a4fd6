/*
 * Logs in with a login id and password. The constructor stores both and calls postData with "-1"
 * and "1", getRequestInfo serializes them with a fixed clientId, and parseJSON keeps the reply's
 * serverTime and uid.
 */
package com.teldalia.kt.message;

import android.content.Context;

import com.teldalia.kt.network.KtMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMessage extends KtMessage {

	private String loginId;
	private String password;
	private String uid;
	private String serverTime;

	public LoginMessage(Context context, String loginId, String password) {
		this.loginId = loginId;
		this.password = password;
		postData(context, "-1", "1");
	}

	@Override
	public String getRequestInfo() {
		JSONObject object = new JSONObject();
		try {
			object.put("password", password);
			object.put("loginId", loginId);
			object.put("clientId", "examplebrand");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	public String getOpt() {
		return "2";
	}

	@Override
	protected void parseJSON(JSONObject jsonObject) throws JSONException {
		if (null != jsonObject) {
			// optString returns "" when a key is missing, so after a reply both getters give "",
			// while before one they give null.
			serverTime = jsonObject.optString("serverTime");
			uid = jsonObject.optString("uid");
		}
	}

	public String getServerTime() {
		return serverTime;
	}

	public String getUid() {
		return uid;
	}

	@Override
	public String getInterfaceName() {
		return null;
	}

}
