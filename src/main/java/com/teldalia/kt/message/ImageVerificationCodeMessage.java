/*
 * Fetches an image captcha. The constructor posts the login name as a UTF-8 body to
 * "registration_img?", and parseInputStream decodes the response stream into a Bitmap instead of
 * parsing JSON.
 */
package com.teldalia.kt.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teldalia.kt.network.KtMessage;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送图片验证码
 */

public class ImageVerificationCodeMessage extends KtMessage {

	/**
	 * captchaType is kept only for getRequestInfo, while the posted body carries loginName alone.
	 */
	private int captchaType;

	private String mobile;

	public Bitmap mBitmap;

	public ImageVerificationCodeMessage(Context context, String loginName, int captchaType) {

		this.captchaType = captchaType;
		requestParameters.put("loginName", loginName);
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
			object.put("loginName", mobile);
			object.put("captchaType", captchaType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	public String getOpt() {
		return "7";
	}

	@Override
	protected void parseJSON(JSONObject jsonObject) throws JSONException {
	}

	@Override
	public void parseInputStream(InputStream is) {
		// BitmapFactory.decodeStream returns null when the stream cannot be decoded, so getBitmap
		// can return null.
		mBitmap = BitmapFactory.decodeStream(is);
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	@Override
	public String getInterfaceName() {
		return "registration_img?";
	}
}
