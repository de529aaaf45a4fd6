/*
 * Requests a password change. The constructor stores uid and the old and new passwords, then calls
 * postData with the uid and "1". getRequestInfo serializes the three values as JSON under
 * password, newPassword and uid.
 */
package com.teldalia.kt.message;

import android.content.Context;

import com.teldalia.kt.network.KtMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPassWordMessage extends KtMessage {

	private String uid,oldPassword,newPassword;

	public EditPassWordMessage(Context context, String uid,String oldPassword,String newPassword) {
		this.uid = uid;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		// The fields are assigned before this call, so anything postData derives from
		// getRequestInfo already sees them.
		postData(context, uid, "1");
	}

	@Override
	public String getRequestInfo() {
		JSONObject object = new JSONObject();
		try {
			object.put("password", oldPassword);
			object.put("newPassword", newPassword);
			object.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	public String getOpt() {
		return "6";
	}

	@Override
	protected void parseJSON(JSONObject jsonObject) throws JSONException {
	}

	@Override
	public String getInterfaceName() {
		return null;
	}

}
