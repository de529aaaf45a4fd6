/*
 * Builds the C_WEARER request that adds a wearer under the fixed SOCKET_ADD_WEARER_ID. The
 * constructor used decides the shape: encodeArgs picks the manual form when a Wearer is set and
 * the scan form otherwise. WearerAddRes, built with the same id, decodes the reply.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.Wearer;
import com.google.gson.Gson;
import com.teldalia.kt.loc.longsocket.SocketConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台:添加佩戴者. Either the code scanned from the watch's QR code
 * ("&9018&{"code","bind","userId"}"), or the manual form: the wearer's fields plus the code and the
 * verification code.
 */
public class WearerAddReq extends Packet {
    public static final String CMD = "C_WEARER";

    private Wearer wearer;
    private String code;
    private boolean bind;
    private String userId;
    private String verifyCode;

    public WearerAddReq() {
        super(SocketConstant.SOCKET_ADD_WEARER_ID, CMD);
    }

    public WearerAddReq(String code, boolean bind, String userId) {
        super(SocketConstant.SOCKET_ADD_WEARER_ID, CMD);
        this.code = code;
        this.bind = bind;
        this.userId = userId;
    }

    public WearerAddReq(Wearer wearer, String code, String verifyCode) {
        super(SocketConstant.SOCKET_ADD_WEARER_ID, CMD);
        this.wearer = wearer;
        this.code = code;
        this.verifyCode = verifyCode;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        JSONObject obj = new JSONObject();
        try {
            // A non-null wearer always selects the manual form. The no-argument constructor falls
            // into the scan form with code and userId null, so it sends only {"bind":false}.
            if (wearer != null) {
                // The wearer is serialised with Gson and read back as a JSONObject, so its keys
                // follow Gson's naming of the Wearer fields. code and verifyCode then overwrite
                // any same-named keys, and a null one is left out.
                obj = new JSONObject(new Gson().toJson(wearer));
                obj.put("code", code);
                obj.put("verifyCode", verifyCode);
            } else {
                obj.put("code", code);
                // bind goes out as a JSON boolean. For example, ("C", true, "U") encodes code C,
                // bind true and userId U, in whatever key order JSONObject keeps.
                obj.put("bind", bind);
                obj.put("userId", userId);
            }
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", SocketConstant.SOCKET_ADD_WEARER_ID, obj);
    }
}
