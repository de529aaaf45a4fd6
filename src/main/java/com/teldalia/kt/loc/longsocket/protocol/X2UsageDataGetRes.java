package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.X2AppData;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取最近几天的APP使用总时长
 * 返回包: status, the echoed id, then [{"imei","app_date","total_time"}] with the seconds of use per
 * day. A day with no detail records stored yet gets one record with its total.
 */
public class X2UsageDataGetRes extends Packet {
    public static final String CMD = "R_QUERY_X2_DURATION_LIST";

    private String msg;

    public X2UsageDataGetRes() {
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
        msg = offset + 2 < limit ? args[offset + 2] : "";
        if ("0".equals(status)) {
            try {
                Wearer wearer = LoveSdk.getLoveSdk().getCurrentWearer();
                JSONArray array = new JSONArray(msg);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    String imei = item.optString("imei", wearer != null ? wearer.imei : null);
                    String date = item.optString("app_date");
                    if (imei == null || date.length() < 10) {
                        continue;
                    }
                    LoveAroundDataBase db = LoveAroundDataBase.getInstance(SocketManager.context);
                    if (db.getAppUsageList(imei, date.substring(0, 10)).size() == 0) {
                        X2AppData data = new X2AppData();
                        data.imei = imei;
                        data.durationDate = date;
                        data.duration = item.optInt("total_time");
                        db.insertAppUsage(data, null);
                    }
                }
            } catch (Exception e) {
                Log.e("SocketManager", e.toString());
            }
        }
    }

    @Override
    public Packet respond(SocketManager sm) {
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.x2usagerecordget", SocketManager.context, status, msg);
        return super.respond(sm);
    }
}
