/*
 * Carries a list of APPData entries along with the inherited status fields.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.APPData;

import java.util.List;

public class AppDataResponse extends JSONResponseData{
    public List<APPData> data;
}
