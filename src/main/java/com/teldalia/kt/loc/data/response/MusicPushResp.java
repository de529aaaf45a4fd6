/*
 * Wraps a single music push record along with the inherited status fields.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.MusicPushData;

public class MusicPushResp extends JSONResponseData {
    public MusicPushData data;
}
