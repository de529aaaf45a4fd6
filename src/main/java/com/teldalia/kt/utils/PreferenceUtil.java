/*
 * Reads and writes a few app settings in the default SharedPreferences, and passes through to
 * Utils for the server host. The battery-warning flags are keyed per account and per watch, so
 * each pair keeps its own "already warned" state.
 */
package com.teldalia.kt.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Small settings kept in the default preferences.
 */
public class PreferenceUtil {

    private static final String KEY_EXIT_STATE = "key_exit_state";
    private static final String KEY_GAME_DURATION = "key_game_duration";
    private static final String KEY_POWER_LOWER_10 = "key_power_lower10_";
    private static final String KEY_POWER_LOWER_20 = "key_power_lower20_";

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 用户是否已退出登录
     */
    public static boolean getExitState(Context context) {
        return getPreferences(context).getBoolean(KEY_EXIT_STATE, false);
    }

    public static void setExitState(Context context, boolean exit) {
        // commit writes synchronously and returns after the value is stored, so a read right
        // afterwards sees it; a caller on the main thread waits for the write.
        getPreferences(context).edit().putBoolean(KEY_EXIT_STATE, exit).commit();
    }

    /**
     * 小游戏时长（分钟），默认 5
     */
    public static int getGameDuration(Context context) {
        // getInt expects an int under this key; a value stored as another type makes it throw.
        return getPreferences(context).getInt(KEY_GAME_DURATION, 5);
    }

    /**
     * Whether the "power below 10%" notice was given for this watch; kept per account, the
     * account being the value stored under userKey (e.g. "key_nameex").
     */
    public static boolean getPowerLower10Percent(Context context, String imei, String userKey) {
        return getPreferences(context).getBoolean(powerKey(context, KEY_POWER_LOWER_10, imei, userKey), false);
    }

    public static void setPowerLower10Percent(Context context, boolean value, String imei, String userKey) {
        getPreferences(context).edit().putBoolean(powerKey(context, KEY_POWER_LOWER_10, imei, userKey), value).commit();
    }

    public static boolean getPowerLower20Percent(Context context, String imei, String userKey) {
        return getPreferences(context).getBoolean(powerKey(context, KEY_POWER_LOWER_20, imei, userKey), false);
    }

    public static void setPowerLower20Percent(Context context, boolean value, String imei, String userKey) {
        getPreferences(context).edit().putBoolean(powerKey(context, KEY_POWER_LOWER_20, imei, userKey), value).commit();
    }

    private static String powerKey(Context context, String prefix, String imei, String userKey) {
        // Example: prefix "key_power_lower10_", stored account "u1" and imei "123" give
        // "key_power_lower10_u1_123", so switching account or watch starts again with the flag
        // false.
        return prefix + Utils.getStringSharedPreferences(context, userKey, 0) + "_" + imei;
    }

    /**
     * 长连接服务器地址
     */
    public static String getUrl(Context context) {
        // The host comes from Utils.getHostStr rather than from this class's preferences.
        return Utils.getHostStr(context);
    }

    public static String getValue(Context context, String key, String defValue) {
        // Raw read of any string key in the default preferences; a non-string value under that key
        // makes getString throw.
        return getPreferences(context).getString(key, defValue);
    }
}
