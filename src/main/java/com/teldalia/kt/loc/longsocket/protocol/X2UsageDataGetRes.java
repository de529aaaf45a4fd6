package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.X2AppData;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 获取最近几天的APP使用时间段
 * 返回包: status, the echoed id, then the uses of the apps in the asked days, as X2AppData (imei,
 * appName, packageName, url, duration, durationCount, durationDate, startTime). The stored uses of
 * each day in the reply are replaced by the reply's.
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
                List<X2AppData> uses = new Gson().fromJson(msg, new TypeToken<List<X2AppData>>() {
                }.getType());
                LoveAroundDataBase db = LoveAroundDataBase.getInstance(SocketManager.context);
                Set<String> replaced = new HashSet<String>();
                for (X2AppData use : uses) {
                    if (use.imei == null || use.durationDate == null || use.durationDate.length() < 10) {
                        continue;
                    }
                    if (replaced.add(use.imei + use.durationDate.substring(0, 10))) {
                        db.deleteAppUsageByDate(use.durationDate, use.imei);
                    }
                    db.insertAppUsage(use, null);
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
