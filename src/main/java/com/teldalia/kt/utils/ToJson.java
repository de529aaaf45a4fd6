/*
 * Pulls single string fields out of JSON text: the top-level cmd, or the status inside the para
 * object. Both methods return null when the text does not parse or a key is missing, because the
 * JSONException is caught.
 */
package com.teldalia.kt.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ToJson {
    private static String TAG = "ToJson";

    public static String getCMDFromString(String message) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject(message);
            result = jsonObject.getString("cmd");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getStatusFromString(String message) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONObject para = jsonObject.getJSONObject("para");
            result = para.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
