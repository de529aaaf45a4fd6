package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.utils.Utils;

import java.util.Locale;

/**
 * Request that reports the latest tracker location; it shares code 9047 with its response.
 */
public class TrackerLocUpdateReq extends Packet {
    public static final String CMD = "U_TRACKER_LATEST_LOCATION";

    private String imei;
    private double lon;
    private double lat;
    private int mapType;

    public TrackerLocUpdateReq() {
        super(SocketConstant.SOCKET_TRACKER_LOC_UPDATE_ID, CMD);
    }

    public TrackerLocUpdateReq(String imei, double lon, double lat, int mapType) {
        super(SocketConstant.SOCKET_TRACKER_LOC_UPDATE_ID, CMD);
        this.imei = imei;
        this.lon = lon;
        this.lat = lat;
        this.mapType = mapType;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        // The payload is a timestamp-style id followed by a JSON object; the numbers are written
        // with a decimal point whatever the phone's language.
        return String.format(Locale.US, "&%s&{\"imei\":\"%s\",\"longitude\":%f,\"latitude\":%f,\"mapType\":%d}", Utils.getDalayTimeId(), imei, lon, lat, mapType);
    }
}
