/*
 * Builds the theme-setting request under id 9007: the device imei, the theme id and each theme
 * detail's number, url and size go into one JSON object, sent after a value from
 * Utils.getDalayTimeId.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.ThemeData;
import com.teldalia.kt.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackerThemeSetReq extends Packet {
    public final static String CMD = "M_SET_THEME";
    private String imei;
    private ThemeData theme;

    public TrackerThemeSetReq() {
        super(9007, CMD);
    }

    public TrackerThemeSetReq(String imei, ThemeData theme) {
        super(9007, CMD);
        this.imei = imei;
        this.theme = theme;
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected String encodeArgs() {
        return String.format("&%s&%s", Utils.getDalayTimeId(), getSetQuiteMessageForLongsocket(imei, theme));
    }
    /**
     * Requires theme and theme.listDetail to be non-null, since only JSONException is caught; on
     * that exception the stack trace is printed and the keys put so far are still returned, so
     * listDetail may be absent.
     */
    private String getSetQuiteMessageForLongsocket(String imei, ThemeData theme) {

        JSONObject jo = new JSONObject();
        JSONArray jarr = new JSONArray();
        try {
            jo.put("imei", imei);
            jo.put("themeId", theme.id);

            for (ThemeData.ThemeDetail detail : theme.listDetail) {
                JSONObject joDetail = new JSONObject();
                joDetail.put("no", detail.no);
                joDetail.put("url", detail.url);
                joDetail.put("size", detail.size);
                jarr.put(joDetail);
            }
            jo.put("listDetail", jarr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
}
