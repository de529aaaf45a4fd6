/*
 * Requests a registration captcha by POSTing the UTF-8 string form of requestParameters, which
 * holds only loginName. getRequestInfo reports the same login id under the key phone together with
 * captchaType, and parseJSON ignores the reply.
 */
package com.teldalia.kt.message;

import android.content.Context;

import com.teldalia.kt.network.KtMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCodeMessage extends KtMessage {

    private String loginId;
    /**
     * Comes from the constructor's imgType and is not added to the posted parameters.
     */
    private int captchaType;
    
    public VerificationCodeMessage(Context context, String loginId, int imgType) {
        this.loginId = loginId;
        this.captchaType=imgType;
    	requestParameters.put("loginName", loginId);
        setRequestMethod("POST");
        try {
            // If encoding fails, the trace is printed and no post data is set.
            setPostData(requestParameters.toString().getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getRequestInfo() {
    	JSONObject json = new JSONObject();
    	 try {
			json.put("phone", loginId);
			json.put("captchaType", captchaType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	 return json.toString();
    }

    @Override
    public String getOpt() {
        return "7";
    }
    @Override
    protected void parseJSON(JSONObject jsonObject) throws JSONException {
    }
    @Override
    public String getInterfaceName() {
        return "registrationCaptcha?";
    }
}
