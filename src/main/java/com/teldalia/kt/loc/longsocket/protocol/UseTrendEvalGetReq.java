/*
 * Request for usage-trend and rating data under QUERY_X2_APP_DESCRIBE. It carries three integer
 * selectors that encodeArgs sends as a JSON object after a time id.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item: 获取使用趋势和评级数据
 */

public class UseTrendEvalGetReq extends Packet {

    public final static String CMD = "QUERY_X2_APP_DESCRIBE";
    private int type;
    private int subType;
    private int minType;

    /**
     * This constructor leaves type, subType and minType at 0.
     */
    public UseTrendEvalGetReq() {
        super(CMD);
    }
    public UseTrendEvalGetReq(int type,int subType,int minType) {
        super(CMD);
        this.type = type;
        this.subType = subType;
        this.minType = minType;
    }


    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("type",type);
            jsonObject.put("subType",subType);
            jsonObject.put("minType",minType);
        }catch (JSONException e){
        }
        // The result has the form "&<id>&<json>"; for example, selectors 1, 2, 3 give a JSON
        // object with type 1, subType 2 and minType 3 after the id from Utils.getDalayTimeId().
        return String.format("&%s&%s", Utils.getDalayTimeId(),jsonObject.toString());
    }

}
