/*
 * Holds the request a subclass describes and the reply NetTask feeds back: the subclass supplies
 * the interface name, opt and request info, postData turns them into a UTF-8 POST body, and after
 * the request parseInputStream sets resCode and resDesc before handing the whole object to
 * parseJSON. NetTask reads only the URL, method and post data, so a request goes out as POST only
 * after postData or setRequestMethod was called.
 */
package com.teldalia.kt.network;

import android.content.Context;

import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request and its reply. A subclass fills requestParameters (sent as a JSON body) or
 * calls postData (the "opt" envelope), and reads its own fields in parseJSON. The reply is a
 * JSON object with "code" (0 = success) and "desc"; "error"/"msg" are read when those are
 * missing.
 */
public abstract class KtMessage {

    private static final String TAG = "KtMessage";

    /** 广告/资讯服务基地址 */
    protected static final String AD_HTTP = Utils.getUrlStr();

    /** POST 参数，toString() 为 JSON */
    protected Map<String, Object> requestParameters = new LinkedHashMap<String, Object>() {
        @Override
        public String toString() {
            return new JSONObject(this).toString();
        }
    };

    private String requestMethod = "GET";
    private byte[] postData;
    private int resCode = 0;
    private String resDesc = "";

    public abstract String getRequestInfo();

    public abstract String getOpt();

    protected abstract void parseJSON(JSONObject jsonObject) throws JSONException;

    public abstract String getInterfaceName();

    public String getURL() {
        // A null interface name gives the bare base address from Utils.getUrlStr().
        return Utils.getUrlStr() + (getInterfaceName() == null ? "" : getInterfaceName());
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    String getRequestMethod() {
        return requestMethod;
    }

    public void setPostData(byte[] postData) {
        this.postData = postData;
    }

    byte[] getPostData() {
        return postData;
    }

    /**
     * POSTs the envelope {"opt", "uid", "type", "clientId", "requestInfo"}: uid is the member id
     * ("-1" before login), type the account type ("1" own account, else the third-party type),
     * requestInfo the JSON of getRequestInfo().
     */
    public void postData(Context context, String uid, String type) {
        try {
            JSONObject envelope = new JSONObject();
            envelope.put("opt", getOpt());
            envelope.put("uid", uid);
            envelope.put("type", type);
            envelope.put("clientId", Utils.clientId);
            // getRequestInfo() must return JSON object text; otherwise the exception is logged
            // before the method and body are set, so the message keeps GET and has no body.
            envelope.put("requestInfo", new JSONObject(getRequestInfo()));
            setRequestMethod("POST");
            setPostData(envelope.toString().getBytes("utf-8"));
        } catch (Exception e) {
            Log.e(TAG, "postData " + e);
        }
    }

    /**
     * Reads the reply text as JSON, takes code and description and hands the object to
     * parseJSON. A reply that is not JSON gives code -1.
     */
    public void parseInputStream(InputStream is) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            String text = new String(out.toByteArray(), "utf-8");
            Log.i(TAG, getURL() + " <- " + text);
            JSONObject json = new JSONObject(text);
            // A reply with "code" uses it, falling back to -1 if it is not a number; one without
            // takes "error", defaulting to 0. So {"error":3,"msg":"busy"} gives code 3 and desc
            // "busy", and {} gives 0 and an empty desc.
            resCode = json.has("code") ? json.optInt("code", -1) : json.optInt("error", 0);
            resDesc = json.has("desc") ? json.optString("desc") : json.optString("msg", "");
            // Code and desc are already set here, so a JSONException from parseJSON turns the code
            // to -1 but keeps the server's desc.
            parseJSON(json);
        } catch (JSONException e) {
            Log.e(TAG, "parseInputStream " + e);
            resCode = -1;
        } catch (IOException e) {
            Log.e(TAG, "parseInputStream " + e);
            resCode = -1;
        }
    }

    public int getResCode() {
        return resCode;
    }

    public String getResDesc() {
        return resDesc;
    }
}
