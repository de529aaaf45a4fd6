/*
 * Encodes a C_FEEDBACK submission: the feedback id from SocketConstant, then a JSON object
 * carrying the sender's mobile and the text.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台:提交反馈
 */
public class FeedbackReq extends Packet {
    public static final String CMD = "C_FEEDBACK";

    private String mobile;
    private String content;

    /**
     * There is no no-argument constructor, so every instance sets both fields; a null one is left
     * out of the JSON by org.json.
     */
    public FeedbackReq(String mobile, String content) {
        super(SocketConstant.SOCKET_CREATE_FEEDBACK_ID, CMD);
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
        return String.format("&%s&%s", SocketConstant.SOCKET_CREATE_FEEDBACK_ID, obj);
    }
}
