/*
 * Requests the home-page advertisement list and stores it in the shared LoveAroundApp.mAdvList. It
 * builds one AdvMessage with id, link and imgUrl per entry of the response's "result" array, then
 * sends the "com.teldalia.kt.advget" broadcast.
 */
package com.teldalia.kt.message;

import android.content.Context;

import com.teldalia.kt.LoveAroundApp;
import com.teldalia.kt.network.KtMessage;
import com.teldalia.kt.utils.SendBroadcasts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页广告
 * 
 */
public class AdvMessage extends KtMessage {

	public String id, link, imgUrl, title;

	public AdvMessage() {
	}

	public AdvMessage(Context context) {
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
			// The shared list is cleared for any non-null response, so a missing or empty "result"
			// array leaves it empty and sends no broadcast.
			LoveAroundApp.mAdvList.clear();
			JSONArray array = jsonObject.optJSONArray("result");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					AdvMessage advMessage = new AdvMessage();
					// getString throws JSONException when id, link or imgUrl is missing, which
					// ends the loop with only the earlier entries added.
					advMessage.id = array.getJSONObject(i).getString("id");
					advMessage.link = array.getJSONObject(i).getString("link");
					advMessage.imgUrl = array.getJSONObject(i).getString("imgUrl");
					LoveAroundApp.mAdvList.add(advMessage);
				}
				SendBroadcasts.sendBoastcasts("com.teldalia.kt.advget", LoveAroundApp.getInstance());
			}
		}
	}

	@Override
	public String getInterfaceName() {
		return "api/adList";
	}

	@Override
	public String getURL() {
		return AD_HTTP + getInterfaceName();
	}

}
