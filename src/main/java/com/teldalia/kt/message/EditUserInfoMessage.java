/*
 * Updates a member's profile by posting name, email and memberId as a UTF-8 body to
 * "member_modify?". getRequestInfo instead builds JSON from uid, memName, email and qq, so the two
 * forms differ in their keys and in whether qq appears.
 */
package com.teldalia.kt.message;

import android.content.Context;

import com.teldalia.kt.network.KtMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserInfoMessage extends KtMessage {

	private String uid;
	private String memName;
	private String email;
	private String qq;

	public EditUserInfoMessage(Context context, String uid, String memName,
			String email, String qq) {
		this.uid = uid;
		this.memName = memName;
		this.email = email;
		this.qq = qq;
		requestParameters.put("name", memName);
		requestParameters.put("email", email);
		requestParameters.put("memberId", uid);
		setRequestMethod("POST");
		try {
			// The body is fixed here at construction, taken from requestParameters.toString().
			setPostData(requestParameters.toString().getBytes("utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getRequestInfo() {
		JSONObject object = new JSONObject();
		try {
			object.put("uid", uid);
			object.put("memName", memName);
			object.put("email", email);
			object.put("qq", qq);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	public String getOpt() {

		return "8";
	}

	@Override
	protected void parseJSON(JSONObject jsonObject) throws JSONException {

	}

	@Override
	public String getInterfaceName() {
		return "member_modify?";
	}

}
