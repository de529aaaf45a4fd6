/*
 * Holds a count, a URL and a list of music push items. It does not extend JSONResponseData, so it
 * has no status fields.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.MusicPushItem;

import java.util.List;

public class MusicPushListResp {
    public int count;
    public String url;
    public List<MusicPushItem> data;
}
