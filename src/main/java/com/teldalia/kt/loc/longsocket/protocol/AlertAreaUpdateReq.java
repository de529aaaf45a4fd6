/*
 * Builds the request that updates an alert area as one polygon, sent as the id
 * SOCKET_UPDATE_ALERT_AREA_ID and a JSON object holding name, area ID, wearer ID and geometry.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketConstant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertAreaUpdateReq extends Packet {

    public static final String CMD = "U_ALERT_AREA";
    private String wearID;
    private String name;
    private List<List<Double>> coordinates;
    private String areaID;

    public AlertAreaUpdateReq() {
        super(SocketConstant.SOCKET_UPDATE_ALERT_AREA_ID, CMD);
    }

    public AlertAreaUpdateReq(String wearID, String areaId, String name, List<List<Double>> points) {
        super(SocketConstant.SOCKET_UPDATE_ALERT_AREA_ID, CMD);
        this.wearID = wearID;
        this.name = name;
        coordinates = points;
        areaID = areaId;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        JSONObject args = new JSONObject();
        try {
            args.put("name", name);
            args.put("id", areaID);
            args.put("wearerId", wearID);
            // type is fixed at 0, and the single geometry has shape "PG" and repeats the area ID.
            args.put("type", 0);

            JSONObject temps = new JSONObject();
            // coordinates holds one inner list per point, for example [[1.0, 2.0], [3.0, 4.0]].
            temps.put("coordinates", coordinates);
            temps.put("shape", "PG");
            temps.put("id", areaID);

            JSONArray geometries = new JSONArray();
            geometries.put(temps);
            args.put("geometries", geometries);

        } catch (JSONException e) {
        }
        // unquote the serialized coordinate lists
        return String.format("&%s&%s", SocketConstant.SOCKET_UPDATE_ALERT_AREA_ID, args)
                .replace("]\"", "]").replace("\"[", "[");
    }

}
