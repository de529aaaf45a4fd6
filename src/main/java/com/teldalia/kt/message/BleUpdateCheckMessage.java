/*
 * Asks the update service about Bluetooth firmware for a tracker, putting product id, software
 * version and Bluetooth version in the query string of the address from getURL. parseJSON fills
 * bleNewVersion and bleFileUrl only when "data" holds "btFileUrl"; otherwise both getters return
 * null.
 */
package com.teldalia.kt.message;

import android.content.Context;
import android.text.TextUtils;

import com.teldalia.kt.network.KtMessage;
import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BleUpdateCheckMessage extends KtMessage {

	public String bleNewVersion;
	public String bleFileUrl;
	
	public String productId;
	public String sVersion;
	public String bVer;

	public BleUpdateCheckMessage() {
	}

	public BleUpdateCheckMessage(Context context, String productId,String sVersion,String bVer) {
		this.productId = productId;
		this.sVersion = sVersion;
		this.bVer = bVer;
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
			// btVersion is read with getString, so a data object holding btFileUrl without
			// btVersion throws JSONException and neither field is set.
			if (data != null && !TextUtils.isEmpty(data.toString()) && data.has("btFileUrl")) {
				bleNewVersion = data.getString("btVersion");
				bleFileUrl = data.getString("btFileUrl");
			}
		}
	}
	
	public String getBleUpdateUrl() {
		return bleFileUrl;
	}

	public String getBleNewVersion() {
		return bleNewVersion;
	}

	@Override
	public String getInterfaceName() {
		// Values are inserted without encoding: productId "A1", sVersion "2.0" and bVer "1.3" give
		// "bluetoothUpdate?trackerType=A1&trackerSoftVersion=2.0&btVersion=1.3".
		return "bluetoothUpdate?trackerType="+productId+"&trackerSoftVersion="+sVersion+"&btVersion="+bVer;
	}

	@Override
	public String getURL() {
		return Utils.getTmsUrlStr() + getInterfaceName();
	}
}
