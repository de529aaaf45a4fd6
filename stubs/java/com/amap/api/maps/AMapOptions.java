// Stand-in for the AMap SDK class of this name: the logo position constant.
package com.amap.api.maps;

public class AMapOptions {

    public static final int LOGO_POSITION_BOTTOM_LEFT = 0;
}
