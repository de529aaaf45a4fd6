/*
 * Logs in through a third-party account. The constructor stores the oauth value and login type and
 * passes both to postData, and getRequestInfo sends the oauth value with a fixed clientId.
 * parseJSON keeps the reply's serverTime and uid.
 */
package com.teldalia.kt.message;

import android.content.Context;

import com.teldalia.kt.network.KtMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ、微信、微博登录
 * 
 * 
 */
public class OauthLoginMessage extends KtMessage {

	private String oauthValue; // 第三方登录，oauth登录值qq，weixin，weibo
	private String loginType; // 第三方登录，oauth登录类型qq，weixin，weibo
	private String uid;
	private String serverTime;

	public OauthLoginMessage(Context context, String oauthValue,
			String loginType) {
		this.oauthValue = oauthValue;
		this.loginType = loginType;
		// loginType reaches the request only as this postData argument, since getRequestInfo
		// leaves it out.
		postData(context, oauthValue, loginType);
	}

	@Override
	public String getRequestInfo() {
		JSONObject object = new JSONObject();
		try {
			object.put("oauthValue", oauthValue);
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
			// Missing keys yield "" from optString, and null remains only until a reply is parsed.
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
