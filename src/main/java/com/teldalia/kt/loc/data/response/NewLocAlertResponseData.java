/*
 * Carries home and school alert data for one device: location entries, their time entries, the
 * alert log and a pushNewHomeSchool string, along with the inherited status fields.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.LocAlertLogData;
import com.teldalia.kt.loc.data.NewLocalertData;
import com.teldalia.kt.loc.data.NewLocalertTimeData;

import java.util.List;

/**
 * @description：家和校园
 **/
public class NewLocAlertResponseData extends JSONResponseData {

    public List<NewLocalertData> locationInfos;
    public List<NewLocalertTimeData> locationTimes;
    public String imei;
    public List<LocAlertLogData> alertLogs;
    public String pushNewHomeSchool;
}
