/*
 * No setter or constructor fills access_token, so only a reflective JSON mapper keyed by that name
 * can set it.
 */
package com.teldalia.kt.loc.data;

/**
 * Access token reply of the story platform.
 */
public class AccessTokenBean {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
