/*
 * Builds a registration request as a POST whose body is the UTF-8 string form of
 * requestParameters, filled with the login name, password, captcha, a fixed source of 6 and
 * Utils.clientId. getRequestInfo gives a separate JSON view that also carries the email, and
 * parseJSON reads nothing from the reply.
 */
package com.teldalia.kt.message;

import android.content.Context;

import com.teldalia.kt.network.KtMessage;
import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterMessage extends KtMessage {
	private String loginId;
	private String password;
	private String captcha;
	private String email;
	
	public RegisterMessage(Context context, String loginId, String password, String captcha, String email) {
		this.loginId = loginId;
		this.password = password;
		this.captcha = captcha;
		this.email = email;
		requestParameters.put("loginName", loginId);
		requestParameters.put("password", password);
		requestParameters.put("captcha", captcha);
		requestParameters.put("source", 6);
		requestParameters.put("clientId", Utils.clientId);
		setRequestMethod("POST");
		try {
			// getBytes with a charset name throws a checked exception; if it fails, the trace is
			// printed and no post data is set.
			setPostData(requestParameters.toString().getBytes("utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getRequestInfo() {
		JSONObject json = new JSONObject();
		try {
			json.put("password",password);
			json.put("loginId", loginId);
			json.put("captcha", captcha);
			json.put("email", email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	public String getOpt() {
		return "1";
	}

	@Override
	protected void parseJSON(JSONObject jsonObject) throws JSONException {

	}

	@Override
	public String getInterfaceName() {
		return "phoneRegistration?";
	}

}
