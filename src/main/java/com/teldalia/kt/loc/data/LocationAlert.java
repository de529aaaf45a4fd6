/*
 * Holds home and school positions for a watch with addresses, times and a switch value. Each
 * constructor fills a different set of fields and builds the matching LatLng objects once from the
 * coordinates it was given; there are setters only for the two addresses, so changing a latitude
 * or longitude field later leaves the LatLng out of step.
 */
package com.teldalia.kt.loc.data;

import com.amap.api.maps.model.LatLng;

public class LocationAlert {
    public double homeLat, homeLon;
    public double schoolLat, schoolLon;
    public String wearID;
    public String imei;//手表IMEI
    public String jxtxID1, jxtxID2;//家校通讯录id
    public String homeAddresss;
    public String noticeTrigger;
    public String schoolAddress;
    public String inHomeTime;
    public String inSchoolTime, outSchoolTime;
    public String lastUpdateTime;
    public LatLng homeLatLng, schoolLatLng;
    public int switcher; //开关
    public int deviation;
    public int status;

    /**
     * Home-only form: schoolLatLng stays null and the school coordinates stay 0.
     */
    public LocationAlert(String jxtxID1, String wearID, String imei, double homeLat, double homeLon,
                         String homeAddresss, String inHomeTime, int switcher, String fenceParams) {
        this.wearID = wearID;
        this.imei = imei;
        this.jxtxID1 = jxtxID1;
        this.homeLat = homeLat;
        this.homeLon = homeLon;
        this.homeAddresss = homeAddresss;
        this.inHomeTime = inHomeTime;
        this.switcher = switcher;
        homeLatLng = new LatLng(this.homeLat, this.homeLon);
    }

    /**
     * School-only form: no wearID, imei or home data, and homeLatLng stays null.
     */
    public LocationAlert(double schoolLat, double schoolLon,
                         String schoolAddress, String inSchoolTime, String outSchoolTime) {

        this.schoolLat = schoolLat;
        this.schoolLon = schoolLon;
        this.schoolAddress = schoolAddress;
        this.inSchoolTime = inSchoolTime;
        this.outSchoolTime = outSchoolTime;
        schoolLatLng = new LatLng(this.schoolLat, this.schoolLon);
    }

    /**
     * Full form: sets both positions and builds both LatLng objects after all fields are assigned,
     * since LatLng takes its values at construction.
     */
    public LocationAlert(String wearID, String imei, double homeLat, double homeLon, double schoolLat, double schoolLon,
                         String noticeTrigger, String homeAddresss, String inHomeTime, String schoolAddress,
                         String inSchoolTime, String outSchoolTime, int switcher) {
        this.wearID = wearID;
        this.imei = imei;
        this.homeLat = homeLat;
        this.homeLon = homeLon;
        this.schoolLat = schoolLat;
        this.schoolLon = schoolLon;
        this.noticeTrigger = noticeTrigger;
        this.homeAddresss = homeAddresss;
        this.inHomeTime = inHomeTime;
        this.schoolAddress = schoolAddress;
        this.inSchoolTime = inSchoolTime;
        this.outSchoolTime = outSchoolTime;
        this.switcher = switcher;

        homeLatLng = new LatLng(this.homeLat, this.homeLon);
        schoolLatLng = new LatLng(this.schoolLat, this.schoolLon);
    }

    /**
     * Writes the field spelled homeAddresss; only the address text changes, not the home
     * coordinates.
     */
    public void setHomeAddress(String homeAddress) {
        this.homeAddresss = homeAddress;
    }

    public void setSchoolAddress(String schoolAddress) {
        this.schoolAddress = schoolAddress;
    }
}
