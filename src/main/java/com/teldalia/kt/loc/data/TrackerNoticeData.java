/*
 * Holds one watch notice, turning the text columns of a database row into numbers.
 */
package com.teldalia.kt.loc.data;

/**
 * A notice of a watch to the family member memberId; unread is 0 until the notice is read.
 * operationTime is in ms.
 */
public class TrackerNoticeData {
    /**
     * id is boxed, yet the constructor always sets it from an int, so it is never null after
     * construction.
     */
    public Integer id;
    public String imei;
    public String memberId;
    public String functionName;
    public String title;
    public String content;
    public long operationTime;
    public double latitude;
    public double longitude;
    public int type;
    public int unread;

    /**
     * Built from a database row, where time and coordinates are stored as text.
     */
    public TrackerNoticeData(int id, String imei, String memberId, String functionName, String title,
                             String content, String operationTime, String latitude, String longitude, int type,
                             int unread) {
        this.id = id;
        this.imei = imei;
        this.memberId = memberId;
        this.functionName = functionName;
        this.title = title;
        this.content = content;
        // A null or non-numeric time leaves operationTime at 0 instead of failing the whole row.
        try {
            this.operationTime = Long.parseLong(operationTime);
        } catch (Exception e) {
        }
        // Both coordinates share one try, so if latitude fails, longitude is not parsed and both
        // stay 0.0; if only longitude fails, latitude keeps its parsed value.
        try {
            this.latitude = Double.parseDouble(latitude);
            this.longitude = Double.parseDouble(longitude);
        } catch (Exception e) {
        }
        this.type = type;
        this.unread = unread;
    }
}
