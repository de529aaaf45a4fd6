// Stand-in for the AMap SDK class of this name: holds the offline map folder the app sets.
package com.amap.api.maps;

public final class MapsInitializer {

    public static String sdcardDir = "";
}
