/*
 * Builds the request that creates location marks. encodeArgs turns each LocationAlertData into a
 * JSON object with wearer, name, coordinates, mark type, a fixed coordinate type 4 and a nested
 * notice object. It then appends the resulting array after the id prefix.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.LocationAlertData;
import com.teldalia.kt.loc.longsocket.SocketConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocAlertSetReq extends Packet {
    public static final String CMD = "C_LOC_MARK";
    /**
     * Defaults to an empty list, and the list-taking constructor replaces it with the caller's
     * list as given, including null.
     */
    private List<LocationAlertData> locAlert = new ArrayList<>();

    public LocAlertSetReq() {
        super(SocketConstant.SOCKET_SET_LOCATIONALERT_ID, CMD);
    }

    public LocAlertSetReq(List<LocationAlertData> locAlert) {
        super(SocketConstant.SOCKET_SET_LOCATIONALERT_ID, CMD);
        this.locAlert = locAlert;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs(){
        JSONArray alertDatas = new JSONArray();
        try {
            // A null or empty list sends an empty array, as in &<id>&[].
            if (locAlert != null && locAlert.size() > 0){
                for (int i=0; i<locAlert.size(); i++){
                    JSONObject object = new JSONObject();
                    // Unlike the update request, no id or address is written for a mark.
                    object.put("wearerId", locAlert.get(i).wearID);
                    object.put("name", locAlert.get(i).name);
                    object.put("lat", locAlert.get(i).lat);
                    object.put("lon", locAlert.get(i).lon);
                    object.put("locationType", locAlert.get(i).markType);
                    object.put("coordinateType", 4);

                    JSONObject notice = new JSONObject();
                    notice.put("enabled", locAlert.get(i).notice.enabled);
                    notice.put("inTime", locAlert.get(i).notice.inTime);
                    // outTime is included only for mark type 2. Other types carry enabled, inTime
                    // and noticeTrigger only.
                    if (locAlert.get(i).markType == 2){
                        notice.put("outTime", locAlert.get(i).notice.outTime);
                    }
                    notice.put("noticeTrigger", locAlert.get(i).notice.noticeTrigger);
                    object.put("notice", notice);

                    alertDatas.put(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // JSONArray renders compact text, such as &<id>&[{"wearerId":…,"notice":{…}}].
        return String.format( "&%s&%s", SocketConstant.SOCKET_SET_LOCATIONALERT_ID, alertDatas);
    }
}
