/*
 * Holds an order id and the old and new passwords, and writes them unchanged, in that order, as
 * the three fields of U_PASSWORD.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

/**
 * function: 修改密码请求: "&<order id>&<old password>&<new password>".
 */
public class ChangePasswordReq extends Packet {

    public static final String CMD = "U_PASSWORD";

    private String orderId;
    private String oldPass;
    private String newPass;

    public ChangePasswordReq() {
        super(SocketConstant.SOCKET_MODIFY_PWD_ID, CMD);
    }

    public ChangePasswordReq(String orderId, String oldPass, String newPass) {
        super(SocketConstant.SOCKET_MODIFY_PWD_ID, CMD);
        this.orderId = orderId;
        this.oldPass = oldPass;
        this.newPass = newPass;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // String.format writes a null field as the text "null", so a request built with the
        // no-argument constructor encodes as "&null&null&null".
        return String.format("&%s&%s&%s", orderId, oldPass, newPass);
    }
}
