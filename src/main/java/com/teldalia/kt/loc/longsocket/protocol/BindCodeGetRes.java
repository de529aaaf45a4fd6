/*
 * Handles the reply to a binding validation code request. The positional arguments give the status
 * and an order ID, then either a JSON body with the code when the status is "0" or an error
 * string. respond broadcasts the status together with the code and its creation time.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.response.BindCodeResponseData;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

/**
 * 类：协议BindCodeGetRes.
 * Description: 【协议】【R_G_BINDING_VALIDATION_CODE】申请亲情号关联码的回复
 */
public class BindCodeGetRes extends Packet {

    public static final String CMD = "R_G_BINDING_VALIDATION_CODE";
    private String jsonStr; // 接收json
    private BindCodeResponseData para;
    private String errorStr;
    private String orderId;

    public BindCodeGetRes() {
        super(SocketConstant.SOCKET_GET_BIND_VC_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String msg) {
        // Arguments are decoded from the split form below.
    }

    @Override
    protected void decodeArgs(String[] args, int s, int e) {
        super.decodeArgs(args, s, e);
        // Fields are read in order from s; e.g. args "0", "17", "{...}" give status "0", orderId
        // "17" and the JSON, while status "1" makes the third argument the error text.
        int k = s;
        this.status = args[k++];
        this.orderId = args[k++];
        if (this.status.equals("0")) {
            jsonStr = args[k++];
            this.para = new Gson().fromJson(jsonStr, BindCodeResponseData.class);
        } else {
            this.errorStr = args[k++];
        }
    }

    @Override
    public Packet respond(SocketManager sc) {
        // On a non-zero status para stays null, so code and createdTime are sent as null; orderId
        // and errorStr are not broadcast.
        SendBroadcasts.sendCodeBoastcasts("com.teldalia.kt.getbindvc", SocketManager.context, this.status,
                para != null ? para.code : null, para != null ? para.createdTime : null, "");
        return super.respond(sc);
    }
}
