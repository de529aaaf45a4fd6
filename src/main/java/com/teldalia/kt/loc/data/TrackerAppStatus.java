/*
 * Lists, for one IMEI and mode, the status code of each apk entry; the accessors get or replace
 * the list itself.
 */
package com.teldalia.kt.loc.data;

import java.util.List;

public class TrackerAppStatus {
    public String imei;
    public int mode;
    public List<AppStatusBean> appStatus;

    public List<AppStatusBean> getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(List<AppStatusBean> appStatus) {
        this.appStatus = appStatus;
    }

    public static class AppStatusBean {
        public String apk;
        public int status;
    }
}
