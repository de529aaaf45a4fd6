/*
 * Holds one friend entry for a device: id, IMEI, picture index, name and mobile number; the
 * constructor leaves the pic string null.
 */
package com.teldalia.kt.loc.data;

public class TrackerBluFriendsData {
    public String id;
    public String imei;
    public int picId;
    public String pic;
    public String name;
    public String friendMobile;


    public TrackerBluFriendsData(String id, String imei, int picId, String name, String friendMobile) {
        super();
        this.imei = imei;
        this.picId = picId;
        this.id = id;
        this.name = name;
        this.friendMobile = friendMobile;

    }
}
