/*
 * Decodes the answer to a watch-info query into imei, productId and sVer, then starts an HTTP GET
 * against the trackerUpdate endpoint on respond. decodeArgs must run before respond, because
 * respond only acts when decoding has set imei.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;

/**
 * Reply to Q_TRACKER_INFO: status, the echoed id, then {"imei","productId","sVer","fVer","bVer"}.
 * The software version is stored and the firmware check is asked over HTTP; its callback sends
 * the upgradewatch broadcast.
 */
public class TrackerInfoGetRes extends Packet {
    public static final String CMD = "R_Q_TRACKER_INFO";
    private String imei;
    private String productId;
    private String sVer;

    public TrackerInfoGetRes() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        status = offset < limit ? args[offset] : null;
        // imei is cleared first so that a failed or non-zero reply leaves respond with nothing to
        // do. sVer and productId are not reset here.
        imei = null;
        // offset + 2 < limit requires the third field, the JSON, to exist. For example, with
        // offset 0 and limit 2 the JSON is absent and nothing is stored.
        if ("0".equals(status) && offset + 2 < limit) {
            try {
                JSONObject obj = new JSONObject(args[offset + 2]);
                // getString throws when the key is missing. That skips every later step and leaves
                // imei null.
                imei = obj.getString("imei");
                sVer = obj.optString("sVer");
                // When the reply has no productId, the model recorded earlier for this imei in
                // deviceModelMap is used instead. If that is also absent, productId ends up null.
                productId = obj.optString("productId", LoveSdk.getLoveSdk().deviceModelMap.get(imei));
                LoveSdk.getLoveSdk().settingStringMap.put(imei, sVer);
            } catch (Exception e) {
                Log.e("SocketManager", e.toString());
            }
        }
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        if (imei != null) {
            OkHttpUtils.get().url(Utils.getTmsUrlStr() + "trackerUpdate?trackerType=" + productId
                    + "&trackerSoftVersion=" + sVer).build().execute(new UpgradeWatchCallBack(SocketManager.context));
        }
        return super.respond(socketManager);
    }
}
