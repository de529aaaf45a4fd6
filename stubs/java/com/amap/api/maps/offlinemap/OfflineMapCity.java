// Stand-in for the AMap SDK class of this name: an offline map city with its download state.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity extends City {

    private int state = 6; // the SDK state of a map not downloaded
    private long size;

    public OfflineMapCity() {
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Dropped here; the SDK keeps the value for getcompleteCode.
     */
    public void setCompleteCode(int completeCode) {
    }

    public void setUrl(String url) {
    }
}
