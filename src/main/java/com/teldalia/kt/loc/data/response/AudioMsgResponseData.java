/*
 * Describes one audio message for a device by its ID, the device imei and a play time.
 */
package com.teldalia.kt.loc.data.response;

public class AudioMsgResponseData extends JSONResponseData{
    public int playTime;
    public String audioID;
    public String imei;
}
