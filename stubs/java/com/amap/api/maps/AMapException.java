// Stand-in for the AMap SDK class of this name: the checked error of the map SDK.
package com.amap.api.maps;

public class AMapException extends Exception {

    public AMapException(String errorMessage) {
        super(errorMessage);
    }
}
