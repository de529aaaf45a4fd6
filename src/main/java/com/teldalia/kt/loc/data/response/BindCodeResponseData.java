/*
 * Carries a bind code with its creation time and survival value, plus a nested object that holds
 * the server version.
 */
package com.teldalia.kt.loc.data.response;

/**
 * 功能描述：绑定验证码响应实体类
 */
public class BindCodeResponseData extends JSONResponseData {
    public String code;
    public String createdTime;
    public int survival;
    public versionData versionData;

    /**
     * This is a non-static inner class, so an instance can only be created through an enclosing
     * BindCodeResponseData. The versionData field above shares this class's name.
     */
    public class versionData {
        public String versionServer;
    }
}
