/*
 * Derives the login name and password used when an account comes from a third-party login.
 */
package com.teldalia.kt.utils;

import com.teldalia.kt.network.MD5Util;

/**
 * 第三方登录的账号与密码
 */
public class OauthPassword {

    /**
     * Password of a third-party account: the MD5 (hex) of its open id.
     */
    public static String getMD5Psw(String openid) {
        return MD5Util.toMD5(openid);
    }

    /**
     * Login name of a third-party account, prefixed by its type as in the login request:
     * "2" (WeChat) WX_, "3" (QQ) QQ_, "4" (Weibo) WB_; other types keep the value.
     */
    public static String getOauthName(String oauthType, String oauthValue) {
        // Calling equals on the constant lets a null oauthType fall through to the plain value;
        // for example, ("3", "abc") gives "QQ_abc".
        if ("2".equals(oauthType)) {
            return "WX_" + oauthValue;
        } else if ("3".equals(oauthType)) {
            return "QQ_" + oauthValue;
        } else if ("4".equals(oauthType)) {
            return "WB_" + oauthValue;
        }
        return oauthValue;
    }
}
