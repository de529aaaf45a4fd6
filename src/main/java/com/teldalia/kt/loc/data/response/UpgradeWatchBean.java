/*
 * Wraps the firmware reply in a data object holding the version code, name, description and
 * publish time.
 */
package com.teldalia.kt.loc.data.response;

/**
 * Reply of the watch firmware check; publishedTime is in seconds.
 */
public class UpgradeWatchBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int versionCode;
        private String versionName;
        private String description;
        private long publishedTime;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getDescription() {
            return description;
        }

        /**
         * The value is in seconds, so it must be multiplied by 1000 to make a millisecond time;
         * e.g. 1000 s becomes 1000000 ms.
         */
        public long getPublishedTime() {
            return publishedTime;
        }
    }
}
