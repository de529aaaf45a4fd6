/*
 * Resets a password by posting loginName, password and captcha as a UTF-8 body to
 * "password_resetEx?", and does not parse the reply. getRequestInfo builds a separate JSON form
 * from the phone, password and captcha fields rather than from the posted map.
 */
package com.teldalia.kt.message;

import android.content.Context;

import com.teldalia.kt.network.KtMessage;

import org.json.JSONException;
import org.json.JSONObject;

/* 忘记密码接口 */
public class ForgetPassWordMessage extends KtMessage {

	private String captcha, email, phone, password;

	public ForgetPassWordMessage(Context context, String loginName, String phone, String password, String captcha) {
		/* 手机 */

		requestParameters.put("loginName", loginName);
		requestParameters.put("password", password);
		requestParameters.put("captcha", captcha);
		setRequestMethod("POST");
		try {
			// The posted body is requestParameters.toString() converted to bytes, fixed at
			// construction.
			setPostData(requestParameters.toString().getBytes("utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getRequestInfo() {
		JSONObject object = new JSONObject();
		try {
			object.put("phone", phone);
			object.put("password", password);
			object.put("captcha", captcha);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	public String getOpt() {
		return "5";
	}

	@Override
	protected void parseJSON(JSONObject jsonObject) throws JSONException {
	}

	@Override
	public String getInterfaceName() {
		return "password_resetEx?";
	}

}
