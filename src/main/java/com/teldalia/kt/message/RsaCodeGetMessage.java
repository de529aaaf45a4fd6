/*
 * Fetches an RSA public key from the TMS base URL with getRsaPublicKey? appended. parseJSON copies
 * the two key strings from the reply's data object into static Utils fields, while getRequestInfo
 * is just an empty JSON object.
 */
package com.teldalia.kt.message;

import android.content.Context;
import android.text.TextUtils;

import com.teldalia.kt.network.KtMessage;
import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RsaCodeGetMessage extends KtMessage {

	public RsaCodeGetMessage(Context context){
	}

	public RsaCodeGetMessage(){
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
		// A missing "data" object makes data null here, so it is checked before use.
		if (data == null || TextUtils.isEmpty(data.toString()) || !data.has("publicExpnent")) {
			return;
		}
		// Only publicExpnent is checked with has, so a reply lacking publicModulue makes getString
		// throw JSONException out of parseJSON.
		String modulusStr = data.getString("publicExpnent");
		String exponent = data.getString("publicModulue");
		// The values are stored only if both pass the length checks, otherwise the earlier Utils
		// values stay; a 5-character publicExpnent passes, and a 100-character publicModulue does
		// not.
		if( !TextUtils.isEmpty(modulusStr) && modulusStr.length()>4
				&&!TextUtils.isEmpty(exponent) && exponent.length()>100) {
			Utils.PUBLIC_EXPONENT = modulusStr;
			Utils.MODULUS = exponent;
		}
	}

	@Override
	public String getInterfaceName() {
		return "getRsaPublicKey?";
	}

	@Override
	public String getURL() {
		return Utils.getTmsUrlStr() + getInterfaceName();
	}
}
