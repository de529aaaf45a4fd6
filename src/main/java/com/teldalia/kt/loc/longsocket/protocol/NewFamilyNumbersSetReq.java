/*
 * Encodes the S_FN_EX request that sets a watch's family numbers as NewFamilyNumData entries: the
 * set id from SocketConstant, then the imei and an fns array.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.NewFamilyNumData;
import com.teldalia.kt.loc.longsocket.SocketConstant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the new family numbers of a watch: "&9067&{"imei","fns":[...]}".
 */
public class NewFamilyNumbersSetReq extends Packet {
    public static final String CMD = "S_FN_EX";

    private String imei;
    private List<NewFamilyNumData> numbers;

    public NewFamilyNumbersSetReq() {
        super(SocketConstant.SOCKET_SET_NEWFAMILYNUMBER_ID, CMD);
    }

    /**
     * The list is held by reference and read only at encode time.
     */
    public NewFamilyNumbersSetReq(String imei, List<NewFamilyNumData> numbers) {
        super(SocketConstant.SOCKET_SET_NEWFAMILYNUMBER_ID, CMD);
        this.imei = imei;
        this.numbers = numbers;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        JSONObject obj = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            obj.put("imei", imei);
            // A null list sends an empty fns array; entries go out in list order.
            if (numbers != null) {
                for (NewFamilyNumData data : numbers) {
                    JSONObject item = new JSONObject();
                    // Each entry copies its seven fields one to one under the same key names, so a
                    // field that is null is simply left out of that entry.
                    item.put("id", data.id);
                    item.put("name", data.name);
                    item.put("mobile", data.mobile);
                    item.put("familyMobile", data.familyMobile);
                    item.put("source", data.source);
                    item.put("picId", data.picId);
                    item.put("avatar", data.avatar);
                    array.put(item);
                }
            }
            obj.put("fns", array);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", SocketConstant.SOCKET_SET_NEWFAMILYNUMBER_ID, obj);
    }
}
