/*
 * Loads a member's profile. The constructor posts the memberId, and parseJSON maps the reply's
 * "data" object onto a new GetUserInfoMessage with Gson. It then copies name, email, qq, phone and
 * source onto this instance for the getters.
 */
package com.teldalia.kt.message;

import android.content.Context;

import com.teldalia.kt.network.KtMessage;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoMessage extends KtMessage {

	private String uid;
	private String name;
	private String email;
	private String qq;
	private String phone;
	private int source;

	public GetUserInfoMessage(Context context, String uid) {
		this.uid = uid;
		requestParameters.put("memberId", uid);
		setRequestMethod("POST");
		try {
			setPostData(requestParameters.toString().getBytes("utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serves as the Gson target type and as the fallback result when mapping fails.
	 */
	public GetUserInfoMessage() {
	}

	@Override
	public String getRequestInfo() {
		JSONObject object = new JSONObject();
		try {
			object.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	public String getOpt() {
		return "3";
	}

	@Override
	protected void parseJSON(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			JSONObject object = jsonObject.optJSONObject("data");
			Gson gson = new Gson();
			GetUserInfoMessage msg = new GetUserInfoMessage();
			try {
				// If "data" is missing, object is null and toString throws. The exception is
				// caught, msg stays the blank instance, and the copy below resets the fields to
				// null and source to 0.
				msg = gson.fromJson(object.toString(), GetUserInfoMessage.class);
			} catch (Exception e) {
			}
			if (null != msg) {
				name = msg.name;
				email = msg.email;
				qq = msg.qq;
				phone = msg.phone;
				source = msg.source;
			}
		}
	}

	public String getMemName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getQq() {
		return qq;
	}

	public String getPhone() {
		return phone;
	}

	public int getSource() {
		return source;
	}

	@Override
	public String getInterfaceName() {
		return "member_info?";
	}

}
