/*
 * Asks the TMS base URL for splash image details. In parseJSON it downloads the image to
 * Utils.IMAGE_SAVE plus splash.jpg when the reply's appVersion differs from the version stored
 * under key_splash_ver, or when that file is absent.
 */
package com.teldalia.kt.message;

import android.content.Context;
import android.text.TextUtils;

import com.teldalia.kt.LoveAroundApp;
import com.teldalia.kt.network.KtMessage;
import com.teldalia.kt.utils.FileUtils;
import com.teldalia.kt.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashImgGetMessage extends KtMessage {
	public String id;
	public String imgUrl;
	public String link;
	public String title;

	public SplashImgGetMessage(Context context){
	}

	public SplashImgGetMessage(){
	}

	@Override
	public String getRequestInfo() {
		JSONObject json = new JSONObject();
		return json.toString();
	}

	@Override
	public String getOpt() {
		return "10";
	}

	@Override
	protected void parseJSON(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return;
		}
		JSONObject data = jsonObject.optJSONObject("data");
		if (data == null || TextUtils.isEmpty(data.toString()) || !data.has("appVersion")) {
			// A reply with no data or no appVersion writes an empty string under key_splash_ver,
			// so any later non-empty appVersion will not match it and forces a download.
			Utils.setSharedPreferencesAll(LoveAroundApp.getInstance(), "", "key_splash_ver", 0);
			return;
		}
		String appVersion = data.getString("appVersion");
		String fileUrl = data.getString("fileUrl");

		String moduleSha = Utils.getStringSharedPreferences(LoveAroundApp.getInstance(), "key_splash_ver", 0);
		File file = new File(Utils.IMAGE_SAVE + "splash.jpg");
		// Example: stored version "3" and reply "4" downloads; reply "4" with "4" stored and the
		// file present skips the download.
		if (!appVersion.equals(moduleSha)
				|| (file != null && !file.exists())) {
			FileUtils.getImgFileFromNet(fileUrl,
					Utils.IMAGE_SAVE + "splash.jpg", appVersion);
		}
	}

	@Override
	public String getInterfaceName() {
		return "splash?mobileType=Android&imageRatio=";
	}

	@Override
	public String getURL() {
		return Utils.getTmsUrlStr() + getInterfaceName();
	}
}
