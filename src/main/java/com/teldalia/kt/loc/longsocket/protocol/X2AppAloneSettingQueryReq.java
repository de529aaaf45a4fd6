/*
 * Request for the per-app setting query. encodeArgs sends an id from Utils.getDalayTimeId followed
 * by a JSON object as its second argument.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONObject;

public class X2AppAloneSettingQueryReq extends Packet {
    public static final String CMD = "QUERY_X2_ALONE_SETTING";

    public X2AppAloneSettingQueryReq() {
        super(CMD);
    }

    public X2AppAloneSettingQueryReq(String data) {
        super(CMD);
        this.content = data;
    }

    private String content;

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // The object is written as its JSON text, so this empty one encodes as {} and the whole
        // output reads &<id>&{}.
        JSONObject object = new JSONObject();
        return String.format("&%s&%s", Utils.getDalayTimeId(), object);
    }
}
