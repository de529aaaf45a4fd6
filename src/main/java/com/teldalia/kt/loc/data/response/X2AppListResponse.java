/*
 * Lists XDD entries (name, package and duration), X2AppData entries in tpaList, and a Setting. It
 * does not extend JSONResponseData.
 */
package com.teldalia.kt.loc.data.response;

import com.teldalia.kt.loc.data.X2AppData;

import java.util.List;

public class X2AppListResponse{

    public Setting setting;
    public List<XDD> xddList;
    public List<X2AppData> tpaList;

    public static class XDD {
        public String appName;
        public String packageName;
        public int duration;
    }

    public static class Setting {
        /**
         * Both switches default to 0 until they are assigned.
         */
        public int enabledDownApp = 0;
        public int enabledDurationApp = 0;
    }
}
