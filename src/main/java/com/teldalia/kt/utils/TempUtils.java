/*
 * Holds a boolean flag set to false and an action string constant.
 */
package com.teldalia.kt.utils;

public class TempUtils {
    public static final boolean SHOW_TEMP = false;
    public static final String ACTION_GET_TEMP_DEVICE = "com.teldalia.get.temp.device";
}
