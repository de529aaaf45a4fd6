/*
 * Asks for a verification code for a phone number change by posting phone, newPhone, memberId and
 * clientId as a UTF-8 body to the "phone_mod_captcha?" interface; the reply is not parsed.
 */
package com.teldalia.kt.message;

import android.content.Context;

import com.teldalia.kt.network.KtMessage;
import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/* 获取修改手机号的验证码 */

public class EditPhoneVerificationCodeMessage extends KtMessage {
	
	/**
	 * 
	 * @param context
	 * @param phone 本人手机号
	 * @param newPhone  新手机号
	 */
	
	public EditPhoneVerificationCodeMessage(Context context,String memberId,String phone,String newPhone) {
		requestParameters.put("phone", phone);
		requestParameters.put("newPhone", newPhone);
		requestParameters.put("memberId", memberId);
		// Utils.clientId is read once here, so a value assigned after construction is not sent.
		requestParameters.put("clientId", Utils.clientId);
		setRequestMethod("POST");
		try {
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
		return "phone_mod_captcha?";
	}

}
