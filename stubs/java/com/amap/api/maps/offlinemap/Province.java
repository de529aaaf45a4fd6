// Stand-in for the AMap SDK class of this name: a province entry of the offline map catalogue.
package com.amap.api.maps.offlinemap;

public class Province {

    private String provinceName = "";

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }
}
