package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.Wearer;
import com.google.gson.Gson;

/**
 * 平台:根据用户名修改佩戴者信息: "&9019&{wearer json}".
 */
public class WearerUpdateReq extends Packet {
    public static final String CMD = "U_WEARER";

    private Wearer wearer;

    public WearerUpdateReq() {
        super(9019, CMD);
    }

    public WearerUpdateReq(Wearer wearer) {
        super(9019, CMD);
        this.wearer = wearer;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        return String.format("&%s&%s", 9019, new Gson().toJson(wearer));
    }
}
