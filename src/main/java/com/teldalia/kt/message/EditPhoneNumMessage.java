/*
 * Requests a phone number change by posting the old phone, new phone, captcha and memberId from
 * requestParameters as a UTF-8 body to the "phone_modify?" interface, and reads nothing from the
 * reply.
 */
package com.teldalia.kt.message;

import android.content.Context;

import com.teldalia.kt.network.KtMessage;

import org.json.JSONException;
import org.json.JSONObject;

/* 修改手机号 */

public class EditPhoneNumMessage extends KtMessage {
	
	/**
	 * 
	 * @param context
	 * @param phone  原手机号
	 * @param newPhone  新手机号
	 * @param captcha  验证码
	 */
	
	public EditPhoneNumMessage(Context context,String memberId,String phone,String newPhone,String captcha) {
		requestParameters.put("phone", phone);
		requestParameters.put("newPhone", newPhone);
		requestParameters.put("captcha", captcha);
		requestParameters.put("memberId", memberId);
		setRequestMethod("POST");
		try {
			// getBytes with a charset name forces a checked-exception handler, though UTF-8 is a
			// charset every Java platform must support.
			setPostData(requestParameters.toString().getBytes("utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getRequestInfo() {
		return "";
	}

	@Override
	public String getOpt() {
		return "";
	}

	@Override
	protected void parseJSON(JSONObject jsonObject) throws JSONException {

	}

	@Override
	public String getInterfaceName() {
		return "phone_modify?";
	}

}
