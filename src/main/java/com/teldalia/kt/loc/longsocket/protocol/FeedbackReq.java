package com.teldalia.kt.loc.longsocket.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台:提交反馈
 */
public class FeedbackReq extends Packet {
    public static final String CMD = "C_FEEDBACK";

    private String mobile;
    private String content;

    public FeedbackReq(String mobile, String content) {
        super(9036, CMD);
        this.mobile = mobile;
        this.content = content;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", mobile);
            obj.put("content", content);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", 9036, obj);
    }
}
