/*
 * Registers an account by posting source, loginName, password, confirmPassword, email and clientId
 * as a UTF-8 body to Utils.getUrl2Str() plus "registration". One constructor serves third-party
 * accounts and derives the login name and email from the oauth value. The other serves phone or
 * email sign-up and supplies an email when none is given. The reply is not parsed.
 */
package com.teldalia.kt.message;

import android.content.Context;
import android.text.TextUtils;

import com.teldalia.kt.network.KtMessage;
import com.teldalia.kt.utils.OauthPassword;
import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class OldRegisterMessage extends KtMessage {

    /**
     * The login name comes from OauthPassword.getOauthName with the type and value, and the oauth
     * value is also sent as "uid". For example, oauthValue "abc" yields the email "abc@" followed
     * by the fixed domain suffix.
     */
    public OldRegisterMessage(Context context, String oauthValue, String password, String oauthType) {
        String loginName = OauthPassword.getOauthName(oauthType, oauthValue);
        requestParameters.put("source", oauthType);
        requestParameters.put("loginName", loginName);
        requestParameters.put("password", password);
        // confirmPassword is filled from the same argument as password, so the two fields cannot
        // disagree.
        requestParameters.put("confirmPassword", password);
        requestParameters.put("email", oauthValue + "@examplebrand.example");
        requestParameters.put("uid", oauthValue);
        requestParameters.put("clientId", Utils.getRegisterId());
        setRequestMethod("POST");
        try {
            setPostData(requestParameters.toString().getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public OldRegisterMessage(Context context, String loginName, String password, String email, String source) {
        requestParameters.put("source", source);
        requestParameters.put("loginName", loginName);
        requestParameters.put("password", password);
        requestParameters.put("confirmPassword", password);

        // 对于手机号注册的设备，客户端需要在自拟一个虚假的邮箱
        if (TextUtils.isEmpty(email)) {
            // TextUtils.isEmpty is true for both null and "", so either one gives loginName
            // "user1" the email "user1@" followed by the fixed domain suffix.
            requestParameters.put("email", loginName + "@examplebrand.example");
        } else {
            requestParameters.put("email", email);
        }

        requestParameters.put("clientId", Utils.getRegisterId());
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
        return "1";
    }

    @Override
    protected void parseJSON(JSONObject jsonObject) throws JSONException {
    }

    @Override
    public String getURL() {
        return Utils.getUrl2Str() + getInterfaceName();
    }

    @Override
    public String getInterfaceName() {
        return "registration";
    }
}
