/*
 * Builds the request that updates existing location marks. Each mark becomes a JSON object that
 * includes its id and address, a fixed coordinate type 4 and a full notice object. The array is
 * sent after the id prefix.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.LocationAlertData;
import com.teldalia.kt.loc.longsocket.SocketConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocAlertUpdateReq extends Packet {
    public static final String CMD = "U_LOC_MARK";
    /**
     * Starts empty, and the list-taking constructor stores the caller's list itself, which may be
     * null.
     */
    private List<LocationAlertData> locAlert = new ArrayList<>();

    public LocAlertUpdateReq() {
        super(SocketConstant.SOCKET_UPDATE_LOCATIONALERT_ID, CMD);
    }

    public LocAlertUpdateReq(List<LocationAlertData> locAlert) {
        super(SocketConstant.SOCKET_UPDATE_LOCATIONALERT_ID, CMD);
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
            // A null or empty list produces an empty array body.
            if (locAlert != null && locAlert.size() > 0){
                for (int i=0; i<locAlert.size(); i++){
                    JSONObject object = new JSONObject();
                    // The id and address are written here, which the create request leaves out.
                    object.put("id", locAlert.get(i).id);
                    object.put("wearerId", locAlert.get(i).wearID);
                    object.put("name", locAlert.get(i).name);
                    object.put("lat", locAlert.get(i).lat);
                    object.put("lon", locAlert.get(i).lon);
                    object.put("locationType", locAlert.get(i).markType);
                    object.put("address", locAlert.get(i).address);
                    object.put("coordinateType", 4);

                    JSONObject notice = new JSONObject();
                    notice.put("enabled", locAlert.get(i).notice.enabled);
                    notice.put("inTime", locAlert.get(i).notice.inTime);
                    // Unlike the create request, outTime is sent for every mark type.
                    notice.put("outTime", locAlert.get(i).notice.outTime);
                    notice.put("noticeTrigger", locAlert.get(i).notice.noticeTrigger);
                    object.put("notice", notice);

                    alertDatas.put(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With two marks this yields &<id>&[{"id":…},{"id":…}], each object carrying all the
        // fields above.
        return String.format( "&%s&%s", SocketConstant.SOCKET_UPDATE_LOCATIONALERT_ID, alertDatas);
    }
}
