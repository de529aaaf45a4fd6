/*
 * Submits a login name and an image verification code as a POST whose body is the UTF-8 string
 * form of requestParameters, holding loginName, code and Utils.clientId. getRequestInfo adds
 * captchaType, taken from the constructor's imgType, and parseJSON reads nothing from the reply.
 */
package com.teldalia.kt.message;

import android.content.Context;

import com.teldalia.kt.network.KtMessage;
import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SubImageVerificationCodeMessage extends KtMessage {

    private String mobile;
    private String code;
    /**
     * Set from imgType; it reaches only getRequestInfo, not the posted parameters.
     */
    private int captchaType;
    
    public SubImageVerificationCodeMessage(Context context, String mobile, String code, int imgType) {
        this.mobile = mobile;
        this.code = code;
        this.captchaType=imgType;
    	requestParameters.put("loginName", mobile);
        requestParameters.put("code", code);
        requestParameters.put("clientId", Utils.clientId);
        setRequestMethod("POST");
        try {
            // On an encoding failure the trace is printed and the request is left without post
            // data.
            setPostData(requestParameters.toString().getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getRequestInfo() {
    	JSONObject json = new JSONObject();
    	 try {
			json.put("loginName", mobile);
			json.put("code", code);
			json.put("captchaType", captchaType);
			json.put("clientId", Utils.clientId);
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
        return "img_code?";
    }
}
