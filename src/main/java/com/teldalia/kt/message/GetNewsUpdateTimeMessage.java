/*
 * Fetches the latest article upload time from the address formed by AD_HTTP plus
 * "lastArticleDate", and stores it in lastDate for getLastDate.
 */
package com.teldalia.kt.message;

import android.content.Context;
import android.text.TextUtils;

import com.teldalia.kt.network.KtMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取资讯最后上传时间
 * 
 */
public class GetNewsUpdateTimeMessage extends KtMessage {

	public long lastDate;

	public GetNewsUpdateTimeMessage() {
	}

	public GetNewsUpdateTimeMessage(Context context) {
	}

	@Override
	public String getRequestInfo() {
		return new JSONObject().toString();
	}

	@Override
	public String getOpt() {
		return "10";
	}

	@Override
	protected void parseJSON(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			JSONObject data = jsonObject.optJSONObject("data");
			// lastDate keeps its previous value, 0 for a new instance, unless the reply has a
			// "data" object containing "lastDate".
			if (data != null && !TextUtils.isEmpty(data.toString()) && data.has("lastDate")) {
				lastDate = data.getLong("lastDate");
			}
		}
	}

	public long getLastDate() {
		return lastDate;
	}

	@Override
	public String getInterfaceName() {
		return "lastArticleDate";
	}

	@Override
	public String getURL() {
		// AD_HTTP comes from KtMessage, so this request and AdvMessage share the same address
		// prefix.
		return AD_HTTP + getInterfaceName();
	}
}
