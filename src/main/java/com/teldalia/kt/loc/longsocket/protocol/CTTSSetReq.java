/*
 * Serialises a watch's full contact list into the MS_CTTS body, copying seven fields of each entry
 * into a ctts array placed under the imei.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.NewFamilyNumData;
import com.teldalia.kt.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the contact list of a watch: "&<order id>&{"imei","ctts":[...]}".
 */
public class CTTSSetReq extends Packet {
    public static final String CMD = "MS_CTTS";

    private String imei;
    private List<NewFamilyNumData> numbers;

    public CTTSSetReq(String imei, List<NewFamilyNumData> numbers) {
        super(CMD);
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
            // A null list is sent as an empty ctts array, the same as an empty list.
            if (numbers != null) {
                for (NewFamilyNumData data : numbers) {
                    JSONObject item = new JSONObject();
                    // Only these seven fields are written; friendImei, which CTTSQueryRes sets on
                    // friend entries, is not sent.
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
            obj.put("ctts", array);
        } catch (JSONException e) {
        }
        // The order id comes from Utils.getDalayTimeId when the request is encoded, not when it is
        // constructed.
        return String.format("&%s&%s", Utils.getDalayTimeId(), obj);
    }
}
