/*
 * Maps the reply of the update check, with everything under data. Callers compare isUpdate, and
 * may use versionCode, link and desc for the prompt.
 */
package com.teldalia.kt.loc.data;

/**
 * Reply of the app update check; isUpdate is 1 when a newer version is published.
 */
public class CheckUpdateBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Fields without setters are filled by a reflective JSON mapper; a missing isUpdate reads
         * as 0.
         */
        private int isUpdate;
        private int versionCode;
        private String link;
        private String desc;

        public int getIsUpdate() {
            return isUpdate;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getLink() {
            return link;
        }

        public String getDesc() {
            return desc;
        }
    }
}
