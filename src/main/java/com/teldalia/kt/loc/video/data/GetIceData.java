/*
 * Plain holder for the ICE server reply: a code string and a list of entries, each with a uri, a
 * username and a password. It has getters only and no setters, so its fields are filled when the
 * JSON is read into it.
 */
package com.teldalia.kt.loc.video.data;

import java.util.List;

/**
 * 视频通话 ICE 服务器列表（R_G_ICE_SERVERS 的 JSON）：
 * {"code":"0","params":[{"uri":..,"username":..,"password":..}]}
 */
public class GetIceData {

    private String code;
    private List<ParamsBean> params;

    public String getCode() {
        return code;
    }

    public List<ParamsBean> getParams() {
        return params;
    }

    public static class ParamsBean {
        private String uri;
        private String username;
        private String password;

        public String getUri() {
            return uri;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }
}
