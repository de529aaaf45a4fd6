/*
 * Pairs a name with a miss count and a connection count; the constructor widens its int arguments
 * to long.
 */
package com.teldalia.kt.loc.data;

public class BleData {

    public String mBleName;
    public long missCount;
    public long connCount;


    public BleData(String bleName, int i, int j) {
        this.mBleName = bleName;
        this.missCount = i;
        this.connCount = j;
    }
}
