/*
 * Carries a device's family number list with the owning user's ID and name, the imei and lut,
 * along with the inherited status fields.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.FamilyNumber;

import java.util.List;

/**
 * 功能描述：家庭号码本响应实体类
 */
public class FamilyNumberQueryResponseData extends JSONResponseData {
    public String userId;
    public String userName;
    public String imei;
    public String lut;
    public List<FamilyNumber> fns;
}
