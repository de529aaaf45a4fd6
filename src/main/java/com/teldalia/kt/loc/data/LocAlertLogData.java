/*
 * Holds one alert log entry for a watch. The five-argument constructor derives wearerId from imei;
 * the empty one leaves all fields at defaults.
 */
package com.teldalia.kt.loc.data;

import com.teldalia.kt.loc.LoveSdk;

public class LocAlertLogData {
    public long id;//数据库id
    public String imei;
    public long wearerId; //手表ID
    public String occurrenceTime;//时间
    public String locationTimeUpdate;
    public long lastUpdatedTime;//最后更新时间
    public String time;
    public String tldTime;
    public String content;
    public int type; //警告类型
    public int alertMsgCode;
    public int alertMsgSubcode;
    public String msg;

    //接收推送标识
    public String pushFrom;
    public int result;
    public long memberId;

    public LocAlertLogData(String imei,String tldTime,String content,int alertMsgCode,int alertMsgSubcode){
        this.imei = imei;
        // Looks the wearer id up through LoveSdk and converts it with Long.valueOf, so building an
        // entry this way always calls into LoveSdk.
        this.wearerId = Long.valueOf(LoveSdk.getLoveSdk().getWearerRecordId(imei));
        this.tldTime = tldTime;
        this.content = content;
        this.alertMsgCode = alertMsgCode;
        this.alertMsgSubcode = alertMsgSubcode;
    }

    public LocAlertLogData() {
    }

    /**
     * setMainStatus and getMainStatus, like the part-status pair, are other names for alertMsgCode
     * and alertMsgSubcode.
     */
    public void setMainStatus(int alertMsgCode){
        this.alertMsgCode = alertMsgCode;
    }

    public int getMainStatus(){
        return alertMsgCode;
    }

    public void setPartStatus(int alertMsgSubcode){
        this.alertMsgSubcode = alertMsgSubcode;
    }

    public int getPartStatus(){
        return alertMsgSubcode;
    }

    /**
     * Writes tldTime, not the separate time field, and getTime reads tldTime too.
     */
    public void setTime(String time){
        this.tldTime = time;
    }

    public String getTime(){
        return this.tldTime;
    }
}
