/*
 * Holds one city's identifiers and coordinates. Unlike most responses here, it does not extend
 * JSONResponseData and has no status fields.
 */
package com.teldalia.kt.loc.data.response;

public class CitySetResponseData {
    public String city;
    public String cityId;
    public String cnty;
    public String prov;
    public String imei;
    public double lat;
    public double lon;

    /**
     * Sets every field except imei, which stays null until it is assigned directly.
     */
    public CitySetResponseData(String city, String cityId, String cnty, String prov, double lat, double lon)
    {
        this.city = city;
        this.cityId = cityId;
        this.cnty = cnty;
        this.prov = prov;
        this.lat = lat;
        this.lon = lon;
    }
}
