/*
 * Holds a wearer's profile and the watch they wear. setWearer fills the profile fields, and the
 * constructor only delegates to it, so both paths set the same thirteen fields. The
 * fourteen-argument setWearer runs the same assignments and then adds oldUserMobile.
 */
package com.teldalia.kt.loc.data;

import java.util.List;

/**
 * A child wearing a watch. id is the server record id of the wearer, imei the watch,
 * mobile the number of the watch SIM and userMobile the guardian's number.
 */
public class Wearer {
    public String id;
    /**
     * wearerId is a separate field from id, and no constructor or setter in this class sets it.
     */
    public String wearerId;
    public String imei;
    public String name;
    public int gender; //1 男孩，0 女孩
    public float height;
    public float weight;
    public String dob; //生日 yyyyMMdd
    public String mobile;
    public String userMobile;
    /**
     * The guardian number the update replaces; empty when it stays unchanged.
     */
    public String oldUserMobile;
    public int markPicID;
    public int relationship;
    public int relationshipPic;
    public String relationshipName;
    public String avatarFn;
    public String avatarLut;
    public String imageServer;
    public int isAdmin;
    public List<Areas> areas;
    public VersionData versionData;
    public Member member;

    public Wearer(String id, String name, int gender, float height, float weight, String dob, String mobile,
                  String userMobile, String imei, int markPicID, int relationship, int relationshipPic,
                  String relationshipName) {
        // After construction, oldUserMobile, wearerId, areas, versionData and member are null and
        // isAdmin is 0 until assigned directly.
        setWearer(id, name, gender, height, weight, dob, mobile, userMobile, imei, markPicID, relationship,
                relationshipPic, relationshipName);
    }

    public void setWearer(String id, String name, int gender, float height, float weight, String dob, String mobile,
                          String userMobile, String imei, int markPicID, int relationship, int relationshipPic,
                          String relationshipName) {
        // Overwrites every profile field but leaves oldUserMobile alone, so a value from an
        // earlier call stays.
        this.id = id;
        this.name = name;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
        this.dob = dob;
        this.mobile = mobile;
        this.userMobile = userMobile;
        this.imei = imei;
        this.markPicID = markPicID;
        this.relationship = relationship;
        this.relationshipPic = relationshipPic;
        this.relationshipName = relationshipName;
    }

    /**
     * Same as above, also setting the guardian number that userMobile replaces.
     */
    public void setWearer(String id, String name, int gender, float height, float weight, String dob, String mobile,
                          String userMobile, String oldUserMobile, String imei, int markPicID, int relationship,
                          int relationshipPic, String relationshipName) {
        // Reuses the shorter setWearer so both share one list of assignments; a change there
        // applies here too.
        setWearer(id, name, gender, height, weight, dob, mobile, userMobile, imei, markPicID, relationship,
                relationshipPic, relationshipName);
        this.oldUserMobile = oldUserMobile;
    }

    /**
     * Returns id, the server record id, not the wearerId field.
     */
    public String getWearerId() {
        return id;
    }

    public String getWearerName() {
        return name;
    }

    /**
     * Version info of the server the watch talks to.
     */
    public static class VersionData {
        public String versionServer;
    }

    /**
     * The family member a binding belongs to.
     */
    public static class Member {
        public String id;
    }
}
