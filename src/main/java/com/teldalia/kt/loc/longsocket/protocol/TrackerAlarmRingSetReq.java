/*
 * Sends S_ALARM_RING with id 9007 to set a device's alarm rings. The constructor keeps the imei
 * and the AlarmRing list. encodeArgs hands both to a helper that renders them as JSON, placed
 * after the getDalayTimeId value.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.AlarmRing;
import com.teldalia.kt.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闹钟铃声设置请求
 */
public class TrackerAlarmRingSetReq extends Packet {

    public static final String CMD = "S_ALARM_RING";

    private String imei;
    private List<AlarmRing> mAlarmRings;

    public TrackerAlarmRingSetReq() {
        super(9007, CMD);
    }

    public TrackerAlarmRingSetReq(String imei, List<AlarmRing> rings) {
        super(9007, CMD);
        this.imei = imei;
        this.mAlarmRings = rings;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        return String.format("&%s&%s", Utils.getDalayTimeId(), getSetQuiteMessageForLongsocket(this.imei, this.mAlarmRings));
    }

    /**
     * Produces {"imei":..., "ars":[...]}, with one object per ring holding its time, enabled,
     * ringType and week in list order, so two rings give two entries. rings must be non-null
     * because the loop walks it directly. A JSONException is printed and the object built so far
     * is still returned, possibly without "ars".
     */
    private String getSetQuiteMessageForLongsocket(String imei, List<AlarmRing> rings) {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        try {
            jo.put("imei", imei);
            for (AlarmRing r : rings) {
                JSONObject jo1 = new JSONObject();
                jo1.put("time", r.time);
                jo1.put("enabled", r.enabled);
                jo1.put("ringType", r.ringType);
                jo1.put("week", r.week);
                ja.put(jo1);
            }
            jo.put("ars", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
}
