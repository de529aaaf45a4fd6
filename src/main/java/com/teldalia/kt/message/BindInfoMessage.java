/*
 * Posts a wearer's profile as a UTF-8 JSON body to the watch bind address built in getURL. On a
 * non-null response it saves a per-IMEI upload flag in shared preferences. The two-argument
 * constructor builds the body and switches the request to POST, while the no-argument one leaves
 * both unset.
 */
package com.teldalia.kt.message;

import android.content.Context;

import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.network.KtMessage;
import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindInfoMessage extends KtMessage{
    private Wearer wear;

    public BindInfoMessage(){
    }
    public BindInfoMessage(Context context, Wearer wear){
    	this.wear = wear;
        JSONObject object = new JSONObject();
        try {
        	// A null wearer leaves the body and request method unset.
        	if(wear != null){
	        	object.put("nickname", wear.name);
	        	object.put("height",(int)wear.height);
	        	object.put("weight",(int)wear.weight);
	            // Gender 0 is sent as 2, and any other value passes through, so 1 stays 1.
	            object.put("gender",wear.gender==0?2:wear.gender);
	            object.put("birth",wear.dob);
	            object.put("imei",wear.imei);
	            object.put("watch_phone", wear.mobile);
	            object.put("phone", wear.userMobile);
	            object.put("relation", wear.relationshipName);
	            setRequestMethod("POST");
	            setPostData(object.toString().getBytes("utf-8"));
           }
        }catch (Exception e){
            ;
        }
    }

    @Override
    public String getRequestInfo() {
        return "";
    }

    @Override
    public String getOpt() {
        return "";
    }

    @Override
    protected void parseJSON(JSONObject jsonObject) throws JSONException {
    	if(jsonObject != null){
    		// Writes Integer 1 with the key "key_uploadinfo" plus the IMEI, e.g.
    		// "key_uploadinfo123", which needs wear to have been set by the two-argument
    		// constructor.
    		Utils.setSharedPreferencesAll(Utils.mContext, Integer.valueOf(1), "key_uploadinfo"+wear.imei, 0);
    	}
    }
    @Override
    public String getInterfaceName() {
        return "";
    }
    @Override
    public String getURL() {
        return Utils.getUrl2Str() + "skyloveS/watch/bind.do";
    }
}
