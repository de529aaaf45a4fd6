/*
 * Carries the wearer ID and file type after a watch avatar change.
 */
package com.teldalia.kt.loc.data.response;

/**
 * 功能描述：修改关联手表图标响应实体类
 */
public class WearerAvatarResponseData extends JSONResponseData {
    public String wearID;
    public String fileType;
}
