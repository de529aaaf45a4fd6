// Stand-in for the UMeng share class of this name: logs through android.util.Log.
package com.umeng.socialize.utils;

public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
