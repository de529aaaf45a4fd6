/*
 * Builds the M_GCW request, wrapping content as the imei field of a JSON object placed after the
 * time identifier.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前打开应用
 * 请求包
 */

public class X2UsageDetailUseGetReq extends Packet {
    public static final String CMD = "M_GCW";

    private String content;

    public X2UsageDetailUseGetReq() {
        super(CMD);
    }

    public X2UsageDetailUseGetReq(String content) {
        super(CMD);
        this.content = content;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        JSONObject object_ = new JSONObject();
        try {
            // A null content leaves the object empty, so the payload is {}.
            object_.put("imei", this.content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For content 123 the arguments are &ID&{"imei":"123"}, ID being the
        // Utils.getDalayTimeId() value.
        return String.format("&%s&%s", Utils.getDalayTimeId(), object_.toString());
    }
}
