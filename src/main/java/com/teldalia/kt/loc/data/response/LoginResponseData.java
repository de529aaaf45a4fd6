/*
 * Gathers the login results into one object: session data such as memberID and token, version
 * strings, and lists of latest positions, wearers, settings, alert areas and location marks. It
 * also nests the family number and quiet time state.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.AlertArea;
import com.teldalia.kt.loc.data.FamilyNumber;
import com.teldalia.kt.loc.data.LocationMark;
import com.teldalia.kt.loc.data.QuietTime;
import com.teldalia.kt.loc.data.TrackerLeastData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WearerPara;

import java.util.List;

/**
 * 功能描述：登录实体响应数据实体类
 */
public class LoginResponseData extends JSONResponseData {

    public List<TrackerLeastData> latestTrackerDatas;
    public String memberID;
    public String token;
    public String sVer;
    public String fVer;
    public String bVer;
    public String online;
    public List<Wearer> wearers;
    public List<WearerPara> sets;
    public List<AlertArea> alertAreas;
    public List<LocationMark> locationMarks;
    public String productId;
    public String imei;
    /**
     * 心跳间隔
     */
    public int beatPeriod;
    public MrStatus mrStatus;
    public FnStatus fnStatus;

    /**
     * Has the same shape as FamilyNumberQueryResponseData but carries no status fields, because it
     * is embedded in the login response rather than sent alone.
     */
    public static class FnStatus {
        public String userId;
        public String userName;
        public String imei;
        public String lut;
        public List<FamilyNumber> fns;
    }

    /**
     * Holds the quiet time list with its user, like QuietTimeQueryResponseData without imei, lut
     * or the status fields.
     */
    public static class MrStatus {
        public String userId;
        public String userName;
        public List<QuietTime> mrs;
    }
}
