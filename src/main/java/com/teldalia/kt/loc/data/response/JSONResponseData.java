package com.teldalia.kt.loc.data.response;

/**
 * 功能描述：JSON响应数据实体类
 */
public class JSONResponseData {

    /**
     * 响应状态码
     */
    public String status;
    /**
     * 响应状态码所对应的响应说明
     */
    public String error;
    /**
     * 客户操作的说明
     */
    public String msg;
}
