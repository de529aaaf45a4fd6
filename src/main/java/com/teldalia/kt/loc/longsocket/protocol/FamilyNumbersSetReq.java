/*
 * Encodes the S_FN request for a watch's family numbers: an id from
 * SocketConstant.SOCKET_SET_FAMILYNUMBER_ID, then a JSON object with the imei and an fns array of
 * no/mobile pairs.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.FamilyNumber;
import com.teldalia.kt.loc.longsocket.SocketConstant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the family numbers of a watch: "&9004&{"imei","fns":[{"no","mobile"}]}".
 */
public class FamilyNumbersSetReq extends Packet {
    public static final String CMD = "S_FN";

    private String imei;
    private List<FamilyNumber> numbers;

    public FamilyNumbersSetReq() {
        super(SocketConstant.SOCKET_SET_FAMILYNUMBER_ID, CMD);
    }

    /**
     * The list is kept by reference and read only when encodeArgs runs, so changes the caller
     * makes before encoding show up in the body.
     */
    public FamilyNumbersSetReq(String imei, List<FamilyNumber> numbers) {
        super(SocketConstant.SOCKET_SET_FAMILYNUMBER_ID, CMD);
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
        JSONArray fns = new JSONArray();
        try {
            obj.put("imei", imei);
            // A null list still sends an empty fns array, since fns is put after this block either
            // way.
            if (numbers != null) {
                for (FamilyNumber number : numbers) {
                    JSONObject item = new JSONObject();
                    item.put("no", number.no);
                    item.put("mobile", number.mobile);
                    fns.put(item);
                }
            }
            obj.put("fns", fns);
        } catch (JSONException e) {
        }
        return String.format("&%s&%s", SocketConstant.SOCKET_SET_FAMILYNUMBER_ID, obj);
    }
}
