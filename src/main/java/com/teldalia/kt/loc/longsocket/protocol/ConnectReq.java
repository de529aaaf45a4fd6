/*
 * Builds the login request sent when the socket connects. Fields start from Utils defaults and
 * constructor values, and encodeArgs picks a wire format by protocol version. Version "1.0.2"
 * sends the credentials as plain &-separated fields. Any other version packs them into a JSON
 * object, RSA-encrypts it into payload and sends only the version in the arguments. dup returns a
 * fresh, empty instance rather than this one.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.utils.RSA;
import com.teldalia.kt.utils.Utils;

import org.json.JSONObject;

/**
 * function: 登录请求.
 */
@SuppressLint("DefaultLocale")
public class ConnectReq extends Packet {

	public static final String CMD = "REQ";

	private String pVer = Utils.PROTOCAL_VERSION;
	private String loginID;
	private String password;
	private String sVer = Utils.mAppVersion;
	private String os = Utils.OS;
	private String lang = Utils.getLanguage();
	private String deviceToken;
	private String clientID = "abardeen";
	private String mapType = Utils.getMapType();
	private String token = "";
	private String source;
	private String uid;
	private String newName;

	@Override
	protected Packet dup() {
		return new ConnectReq();
	}

	public ConnectReq() {
		super(SocketConstant.SOCKET_CONNECT_ID, CMD);
	}

	/**
	 * Uses the connect packet id and copies the current LoveSdk.token; the six-argument
	 * constructor does neither.
	 */
	public ConnectReq(String loginID, String pwd, String client, String tokenval) {
		super(SocketConstant.SOCKET_CONNECT_ID, CMD);
		this.loginID = loginID;
		this.password = pwd;
		this.clientID = client;
		this.deviceToken = tokenval;
		this.token = LoveSdk.token;
	}

	/**
	 * For a third-party login the login ID is rebuilt from uid: source "2" gives "WX_" + uid, "3"
	 * gives "QQ_" + uid, "4" gives "WB_" + uid. Other values keep loginID and leave newName null.
	 */
	public ConnectReq(String loginID, String pwd, String client,
			String tokenval, String uid, String source) {
		super(CMD);
		this.loginID = loginID;
		this.password = pwd;
		this.clientID = client;
		this.deviceToken = tokenval;
		this.uid = uid;
        if (!TextUtils.isEmpty(source)) {
            this.source = source;
            if (this.source.equals("2")) {
                this.loginID = "WX_" + this.uid;
                newName = this.loginID;
            } else if (this.source.equals("3")) {
                this.loginID = "QQ_" + this.uid;
                newName = this.loginID;
            } else if (this.source.equals("4")) {
                this.loginID = "WB_" + this.uid;
                newName = this.loginID;
            }
        }

	}

	@Override
	protected String encodeArgs() {
		String arg = "";
		try {
			if (pVer.equals("1.0.2")) {
				// SDK builds use the plain format with Utils.SDK_KEY appended after mapType.
				if (Utils.IS_SDK) {
					arg = String.format("&1&%s&%s&%s&%s|%s|%s&%s&%s&%s&%s&%s",
							pVer, loginID, password, os, sVer,
							Utils.currentProducts, lang, clientID,
							deviceToken, mapType, Utils.SDK_KEY);
				} else {
					// Without both source and uid the plain format is used. Otherwise newName
					// replaces loginID, "Android " is prefixed to os, and source and uid are
					// appended.
					if (TextUtils.isEmpty(source) || TextUtils.isEmpty(uid)) {
						arg = String.format("&1&%s&%s&%s&%s|%s|%s&%s&%s&%s&%s",
								pVer, loginID, password, os, sVer,
								Utils.currentProducts, lang, clientID,
								deviceToken, mapType);
					} else {
						arg = String.format("&1&%s&%s&%s&Android %s|%s|%s&%s&%s&%s&%s&%s&%s",
								pVer, newName, password, os, sVer,
								Utils.currentProducts, lang, clientID,
								deviceToken, mapType, source, uid);
					}
				}
			} else {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("clientInfo", os + "|" + sVer + "|" + Utils.currentProducts);
				jsonObject.put("locale", lang);
				jsonObject.put("clientCode", clientID);
				jsonObject.put("mapType", mapType);
				jsonObject.put("deviceId", deviceToken);
				jsonObject.put("username",loginID);
				jsonObject.put("password", password);
                // An empty source defaults to "1" here, and the field itself is changed, so any
                // later encoding also sees "1".
                if (TextUtils.isEmpty(source)) {
                    this.source = "1";
                }
				jsonObject.put("thirdPartType", source);
				jsonObject.put("openId", uid);
				jsonObject.put("tripleDesKey", Utils.get3DesCode());

				// The encrypted JSON is stored in the inherited payload field; the argument string
				// then carries only the version.
				payload = RSA.encrypt(jsonObject.toString(), Utils.MODULUS,
						Utils.PUBLIC_EXPONENT);
				arg = String.format("&1&%s&", pVer);
			}

		} catch (Exception e) {
			// Any exception, including one from encryption, yields an empty argument string.
			arg = "";
		}
		return arg;
	}

}
