/*
 * Carries one device's contacts for a user. Both fns and ctts hold NewFamilyNumData, friends holds
 * TrackerBluFriendsData entries, and imageServer comes with them.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.NewFamilyNumData;
import com.teldalia.kt.loc.data.TrackerBluFriendsData;

import java.util.List;

public class NewFamilyNumResponseData extends JSONResponseData {
    public String userId;
    public String userName;
    public String imei;
    public String lut;
    public List<NewFamilyNumData> fns;
    public List<NewFamilyNumData> ctts;
    public List<TrackerBluFriendsData> friends;
    public String imageServer;
}
