// Stand-in for the AMap SDK class of this name: a city entry of the offline map catalogue.
package com.amap.api.maps.offlinemap;

public class City {

    private String city = "";

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
