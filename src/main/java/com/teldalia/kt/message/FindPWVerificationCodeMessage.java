/*
 * Requests a password-reset verification code by posting the login id under "param" to
 * "password_reset_requestEx?". It keeps the reply's integer "data" as a type that getType returns.
 */
package com.teldalia.kt.message;

import android.content.Context;

import com.teldalia.kt.network.KtMessage;

import org.json.JSONException;
import org.json.JSONObject;

/* 发送重置密码的验证码接口 */

public class FindPWVerificationCodeMessage extends KtMessage {

	private String loginId; // 手机号
	private int type = 0;

	public FindPWVerificationCodeMessage(Context context, String loginId) {

		requestParameters.put("param", loginId);
		setRequestMethod("POST");
		try {
			setPostData(requestParameters.toString().getBytes("utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getRequestInfo() {
		JSONObject object = new JSONObject();
		try {
			object.put("loginId", loginId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	public String getOpt() {
		return "9";
	}

	@Override
	protected void parseJSON(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			// optInt yields 0 when "data" is absent or not numeric, the same as the initial value,
			// so 0 also means no usable value came back.
			type = jsonObject.optInt("data");
		}
	}

	public int getType() {
		return type;
	}

	@Override
	public String getInterfaceName() {
		return "password_reset_requestEx?";
	}

}
