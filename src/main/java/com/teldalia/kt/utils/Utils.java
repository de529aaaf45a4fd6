/*
 * Holds the app's process-wide settings and shared helpers as static members: server addresses all
 * built on one local HTTP base, client and version flags, the storage directory layout, and
 * wrappers over one SharedPreferences file. The path fields get defaults from the static
 * initializer and are replaced by initPaths, so code reading them should run after initPaths has
 * been given a Context. mContext must be assigned before get3DesCode, getMapType, isScreenOn or
 * phoneIsInUse run, since they read preferences or system services through it. The typed
 * preference getters accept values stored with their own type or as strings, so values written by
 * either setSharedPreferencesAll overload read back.
 */
package com.teldalia.kt.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.teldalia.kt.loc.common.Constant;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全局设置与常用方法。服务器地址、端口都是设置，指向本机。
 */
public class Utils {

    /* ---------------- 服务器设置 ---------------- */

    /** HTTP 服务基地址（端口可用系统属性 kt.http.port 改） */
    private static final String HTTP_BASE = "http://localhost:" + Integer.getInteger("kt.http.port", 18080) + "/";

    /** 长连接（TLS）服务器列表，按顺序轮换 */
    public static String[] KT_HOSTS = {"localhost"};
    /** 长连接（TLS）端口（可用系统属性 kt.socket.port 改） */
    public static int LONG_SOCKET_POOT = Integer.getInteger("kt.socket.port", 18888);
    /** 长连接协议版本，"1.0.2" 为明文帧 */
    public static String PROTOCAL_VERSION = "1.0.2";

    /**
     * Upload endpoint. Like the other URL fields it is built on HTTP_BASE, so setting the
     * kt.http.port system property before this class loads moves all of them together.
     */
    public static String URL_PIC_UPLOAD = HTTP_BASE + "upload";
    /** 图片下载地址前缀，服务器可在祝福消息中改写 */
    public static String URL_PIC_DOWNLOAD = HTTP_BASE + "pic/";
    /** 地理编码（查当前城市）地址 */
    public static String URL_GEOCODE = HTTP_BASE + "maps/api/geocode/json";

    /** RSA 公钥（十进制），由 getRsaPublicKey 接口更新 */
    public static String MODULUS = "";
    public static String PUBLIC_EXPONENT = "";

    /* ---------------- 版本与客户端信息 ---------------- */

    public static boolean IS_FOREIGN_VERSION = false;
    public static boolean isODM = false;
    public static boolean IS_SDK = false;
    public static boolean isPhone = true;
    /** 产品号 */
    public static String currentProducts = "kt01s";
    /** 产品号（小写）对应的功能串 */
    public static Map<String, String> mFunMap = new HashMap<String, String>();

    public static String OS = Build.VERSION.RELEASE;
    /** 应用版本名，启动时设置 */
    public static String mAppVersion = "1.0";
    public static String SDK_KEY = "";
    public static String clientId = "abardeen";

    /* ---------------- 运行状态 ---------------- */

    public static Context mContext;
    public static boolean thread_flag = false;
    public static boolean login_ok = false;
    public static boolean is_login_state = false;
    /**
     * Open activities kept by callers; this class only holds the list and never adds or removes
     * entries.
     */
    public static List<Activity> activityList = new ArrayList<Activity>();

    /* ---------------- 目录（以 / 结尾） ---------------- */

    public static String PATH_ROOT;
    public static String AMR_PATH;
    public static String HEAD_PATH;
    public static String IMAGE_SAVE;
    public static String IMAGE_BLUFRIE;
    public static String IMAGE_TEMP;
    public static String UPDATA_PATH;
    public static String ZIP_PATH;
    public static String EXPRESS_PATH;
    public static String EXPRESS_MOBILE_PATH;
    public static String EXPRESS_TRACKER_PATH;
    public static String MAP_PATH;

    static {
        // Gives every path field a value at class load, so none is null before initPaths runs;
        // this default sits under kt/ in the shared external storage root.
        setRootPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/kt/");
    }

    /**
     * Seeded from the clock modulo 100000000, so ids differ between launches. Because the seed is
     * below 10^8, incrementAndGet has about 2.04 billion steps before it wraps to negative
     * numbers.
     */
    private static final AtomicInteger sDelayTimeId = new AtomicInteger((int) (System.currentTimeMillis() % 100000000L));

    /**
     * Puts every directory under the app's external files dir (internal files dir when there is
     * no external storage) and creates them.
     */
    public static void initPaths(Context context) {
        // getExternalFilesDir(null) returns null when shared storage is unavailable, hence the
        // fallback to the internal files dir.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        // The trailing slash matters: every path field is built by plain string concatenation onto
        // this root.
        setRootPath(root.getAbsolutePath() + "/");
        // The array is read after setRootPath, so the new locations are created and not the
        // static-initializer defaults.
        String[] dirs = {PATH_ROOT, AMR_PATH, HEAD_PATH, IMAGE_SAVE, IMAGE_BLUFRIE, IMAGE_TEMP, UPDATA_PATH,
                ZIP_PATH, EXPRESS_PATH, EXPRESS_MOBILE_PATH, EXPRESS_TRACKER_PATH, MAP_PATH};
        for (String dir : dirs) {
            // mkdirs also creates missing parents and just returns false for a directory that
            // already exists, so calling initPaths again changes nothing on disk.
            new File(dir).mkdirs();
        }
    }

    /**
     * Derives every directory from one root so they all move together. EXPRESS_MOBILE_PATH and
     * EXPRESS_TRACKER_PATH nest under EXPRESS_PATH, which must therefore be assigned first. For
     * root "/data/x/", HEAD_PATH becomes "/data/x/head/".
     */
    private static void setRootPath(String root) {
        PATH_ROOT = root;
        AMR_PATH = root + "amr/";
        HEAD_PATH = root + "head/";
        IMAGE_SAVE = root + "image/";
        IMAGE_BLUFRIE = root + "blufriends/";
        IMAGE_TEMP = root + "temp/";
        UPDATA_PATH = root + "update/";
        ZIP_PATH = root + "zip/";
        EXPRESS_PATH = root + "express/";
        EXPRESS_MOBILE_PATH = EXPRESS_PATH + "mobile/";
        EXPRESS_TRACKER_PATH = EXPRESS_PATH + "tracker/";
        MAP_PATH = root + "map/";
    }

    /* ---------------- 服务器地址 ---------------- */

    public static String getHostStr(Context context) {
        // Always the first entry of KT_HOSTS, so replacing or reordering that array changes which
        // host is returned.
        return KT_HOSTS[0];
    }

    /** HTTP 接口（*Message）默认基地址 */
    public static String getUrlStr() {
        // getUrlStr, getUrl2Str and getTmsUrlStr all return the same HTTP_BASE, which ends in a
        // slash, so callers can append a relative path directly.
        return HTTP_BASE;
    }

    public static String getUrl2Str() {
        return HTTP_BASE;
    }

    public static String getTmsUrlStr() {
        return HTTP_BASE;
    }

    /* ---------------- 客户端标识 ---------------- */

    public static String getRegisterId() {
        // Returns clientId as it stands, so assigning that field changes the id reported by every
        // later call.
        return clientId;
    }

    /**
     * Push device token stored under "device_token"; the Android id when none is stored.
     */
    public static String getDeviceToken(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. TextUtils.isEmpty treats a missing token and an empty
        // one alike.
        String token = getStringSharedPreferences(context, Constant.Preferences.KEY_DEVICE_TOKEN, 0);
        if (TextUtils.isEmpty(token)) {
            // ANDROID_ID can itself be null; the return below turns that into "" so callers never
            // receive null.
            token = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return token == null ? "" : token;
    }

    /**
     * The 24-character 3DES key of the socket; made once with SCHK.getKeyString() and kept under
     * "key_3des_code".
     */
    public static synchronized String get3DesCode() {
        // synchronized makes the check and the store one step, so two threads calling for the
        // first time cannot create and save different keys. mContext must be set beforehand.
        String code = getStringSharedPreferences(mContext, Constant.Preferences.KEY_3DES, 0);
        if (TextUtils.isEmpty(code)) {
            // The new key is saved at once, so every later call returns this same value.
            code = SCHK.getKeyString();
            setSharedPreferencesAll(mContext, code, Constant.Preferences.KEY_3DES, 0);
        }
        return code;
    }

    /**
     * A new numeric order id for a socket request (fits an int).
     */
    public static String getDalayTimeId() {
        // incrementAndGet is atomic, so each call gets a distinct value. For example, a seed of
        // 12345678 gives "12345679" and then "12345680".
        return String.valueOf(sDelayTimeId.incrementAndGet());
    }

    public static String getAppVersion(Context context) {
        try {
            // versionName may be null, and that case returns "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            // Only reached if the lookup of this app's own package name fails; callers then get
            // "".
            return "";
        }
    }

    /** 语言，如 zh_CN */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        // Joins language and country with an underscore; a locale with no country gives, for
        // example, "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }

    /** 地图类型：0 高德，1 谷歌 */
    public static String getMapType() {
        // The foreign version always reports 1, whatever is stored. Otherwise the stored
        // "key_maptype" is read through mContext, and 0 is used when it is absent.
        if (IS_FOREIGN_VERSION) {
            return "1";
        }
        return String.valueOf(getIntSharedPreferences(mContext, "key_maptype", 0, 0));
    }

    /**
     * Whether a reply status means the watch is offline.
     */
    public static boolean isNotOnLine(String status) {
        // Any of the three codes counts as offline. A null status gives false, because equals is
        // called on the literals.
        return "2".equals(status) || "W001".equals(status) || "SGIP:24".equals(status);
    }

    /* ---------------- 偏好设置 ---------------- */

    private static SharedPreferences getPreferences(Context context, int mode) {
        // All helpers share the one preferences file named by
        // Constant.Preferences.SHARED_PREFERENCES. Every call in this class passes mode 0.
        return context.getSharedPreferences(Constant.Preferences.SHARED_PREFERENCES, mode);
    }

    /**
     * Stores value under key: String, Integer, Long, Boolean and Float keep their type, anything
     * else is stored as its string.
     */
    public static void setSharedPreferencesAll(Context context, Object value, String key, int mode) {
        SharedPreferences.Editor editor = getPreferences(context, mode).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value goes through putString(null), which the editor treats as removing the
            // key, so later getters fall back to their defaults.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // commit writes to disk synchronously on the calling thread before returning.
        editor.commit();
    }

    /**
     * Stores datas[i] under keys[i].
     */
    public static void setSharedPreferencesAll(Context context, String[] datas, String[] keys, int mode) {
        SharedPreferences.Editor editor = getPreferences(context, mode).edit();
        // Stops at the shorter array, so extra keys or extra values are dropped without any error.
        for (int i = 0; i < keys.length && i < datas.length; i++) {
            editor.putString(keys[i], datas[i]);
        }
        editor.commit();
    }

    private static Object getValue(Context context, String key, int mode) {
        // getAll returns the raw stored object whatever its type. This lets the typed getters
        // convert between numbers and strings instead of throwing ClassCastException, as the typed
        // SharedPreferences getters would.
        return getPreferences(context, mode).getAll().get(key);
    }

    /**
     * The value under key as a string; "" when there is none.
     */
    public static String getStringSharedPreferences(Context context, String key, int mode) {
        return getStringSharedPreferences(context, key, "", mode);
    }

    public static String getStringSharedPreferences(Context context, String key, String defValue, int mode) {
        Object value = getValue(context, key, mode);
        // Any stored type is turned into text; for example, an int 5 gives "5" and a boolean true
        // gives "true".
        return value == null ? defValue : String.valueOf(value);
    }

    public static int getIntSharedPreferences(Context context, String key, int defValue, int mode) {
        Object value = getValue(context, key, mode);
        // A stored Long or Float is narrowed by intValue, so 3.9f becomes 3. A string such as " 42
        // " is trimmed and parsed to 42, and text that cannot be parsed falls through to defValue.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
            }
        }
        return defValue;
    }

    public static long getLongSharedPreferences(Context context, String key, long defValue, int mode) {
        Object value = getValue(context, key, mode);
        // Same conversions as the int getter but to long, so a number beyond int range that was
        // stored as a string still reads correctly.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
            }
        }
        return defValue;
    }

    /**
     * The value under key as a boolean; false when there is none.
     */
    public static boolean getBooleanSharedPreferences(Context context, String key, int mode) {
        Object value = getValue(context, key, mode);
        // Boolean.parseBoolean ignores case and is true only for "true". Any other stored type,
        // such as an int 1, reads as false.
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return false;
    }

    /**
     * Shortcut flags of a wearer, stored by the shortcut screen under "key_shortcut_" + name as
     * "1,1,0,...,"; the default set when nothing is stored.
     */
    public static int[] getFunctionList(Context context, String wearerName) {
        String saved = getStringSharedPreferences(context, "key_shortcut_" + wearerName, 0);
        if (TextUtils.isEmpty(saved)) {
            // The default turns the first five shortcuts on and the other eight off, thirteen in
            // all.
            return new int[]{1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0};
        }
        // String.split drops trailing empty strings, so "1,1,0," yields three entries, not four.
        // The array length follows the saved text, not the default's thirteen.
        String[] parts = saved.split(",");
        int[] flags = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                flags[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                // A part that is not a number counts as off instead of failing the whole list.
                flags[i] = 0;
            }
        }
        return flags;
    }

    /**
     * The list of {imei: imei + state} maps kept for a wearer under key + wearerId (a JSON
     * array); an empty list when nothing is stored.
     */
    public static List<Map<String, String>> getPositionInfo(Context context, String wearerId, String key) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // The preference key is plain concatenation: key "pos_" and wearerId "7" give "pos_7".
        String saved = getStringSharedPreferences(context, key + wearerId, 0);
        if (TextUtils.isEmpty(saved)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws when an element is not an object; that ends parsing there,
                // and the entries already read are still returned.
                JSONObject object = array.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String name = keys.next();
                    // optString turns every value into text, so a numeric JSON value comes back as
                    // a string.
                    map.put(name, object.optString(name));
                }
                list.add(map);
            }
        } catch (Exception e) {
            // Malformed JSON is only logged; the caller gets whatever was parsed before the error
            // and never an exception.
            Log.e("Utils", "getPositionInfo " + e);
        }
        return list;
    }

    public static void savePositionInfo(Context context, String wearerId, List<Map<String, String>> list, String key) {
        // A null list is saved as "[]", which getPositionInfo reads back as an empty list.
        JSONArray array = new JSONArray();
        if (list != null) {
            for (Map<String, String> map : list) {
                // Each map becomes one JSON object, which is the shape getPositionInfo parses.
                array.put(new JSONObject(map));
            }
        }
        setSharedPreferencesAll(context, array.toString(), key + wearerId, 0);
    }

    /**
     * State digit(s) saved for imei in entry index of the wearer's list (the value is imei followed
     * by the state, e.g. "8600001" for state 1); 0 when nothing is saved.
     */
    public static int getPositionkey(Context context, String wearerId, String imei, int index, String key) {
        List<Map<String, String>> list = getPositionInfo(context, wearerId, key);
        // A null imei or an index outside the stored list gives 0 instead of an
        // IndexOutOfBoundsException.
        if (imei == null || index < 0 || index >= list.size()) {
            return 0;
        }
        String value = list.get(index).get(imei);
        // The value must begin with the imei and have at least one more character. For imei
        // "860000" and value "8600001", the remainder is "1", so the result is 1.
        if (value == null || !value.startsWith(imei) || value.length() == imei.length()) {
            return 0;
        }
        try {
            // A remainder that is not a number, or is beyond int range, gives 0.
            return Integer.parseInt(value.substring(imei.length()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /* ---------------- 文件 ---------------- */

    /** 录音文件：PATH_ROOT + user/voice/name.amr */
    public static File getRecorderFile(String user, String name) {
        // user becomes a path segment under PATH_ROOT, so the file moves with initPaths once that
        // has run.
        return newFile(PATH_ROOT + user + "/voice/", name + ".amr");
    }

    /** 视频文件：PATH_ROOT + user/video/name.mp4 */
    public static File getVideoFile(String user, String name) {
        return newFile(PATH_ROOT + user + "/video/", name + ".mp4");
    }

    /** 图片文件：PATH_ROOT + user/image/imei/name.jpg */
    public static File getImageFilePath(String user, String name, String imei) {
        return newFile(PATH_ROOT + user + "/image/" + imei + "/", name + ".jpg");
    }

    /**
     * Creates only the parent directories; the returned File itself is not created and may not
     * exist yet.
     */
    private static File newFile(String dir, String name) {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return new File(dirFile, name);
    }

    /* ---------------- 时间 ---------------- */

    /** 当前时间 yyMMddHHmmss */
    public static String getCurrentTime() {
        // Each call makes a new SimpleDateFormat because that class is not thread-safe. Locale.US
        // keeps the digits ASCII whatever the device locale.
        return new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date());
    }

    /** 当前时分 HHmm */
    public static String getHourMinute() {
        return new SimpleDateFormat("HHmm", Locale.US).format(new Date());
    }

    /** HH:mm */
    public static String getFormartTime(int hour, int minute) {
        // Pads both fields with zeros: hour 7 and minute 5 give "07:05". Values are not
        // range-checked, so hour 25 stays "25".
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" of a time in milliseconds.
     */
    public static String getTimeFromSec(long time) {
        // time is epoch milliseconds, not seconds; it is formatted in the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * "MM-dd" of a yyyy-MM-dd date; the text itself when it is not such a date.
     */
    public static String getFormatDate(String date) {
        try {
            // parse reads only a leading yyyy-MM-dd and ignores trailing text such as a time. It
            // is lenient by default, so an out-of-range month rolls over instead of failing. Null
            // or unparsable input is returned as it came.
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return new SimpleDateFormat("MM-dd", Locale.US).format(d);
        } catch (Exception e) {
            return date;
        }
    }

    /** 今天 MM-dd */
    public static String getTodayDate() {
        return new SimpleDateFormat("MM-dd", Locale.US).format(new Date());
    }

    /**
     * Day of week of a yyyy-MM-dd date: 日, 一, 二, 三, 四, 五, 六; "" when it is not such a date.
     */
    public static String getWeekDate(Context context, String date) {
        String[] weeks = {"日", "一", "二", "三", "四", "五", "六"};
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
            // array from 日.
            return weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            return "";
        } catch (NullPointerException e) {
            // A null date makes parse throw NullPointerException, which ends here with "".
            return "";
        }
    }

    /* ---------------- 界面与设备 ---------------- */

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 1.5 gives 15, and 3dp gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Dialog width as a share of the screen width.
     */
    public static void setParams(WindowManager.LayoutParams lp, Context context, double widthScale) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Only the width changes. A widthScale of 0.8 on a screen 1080 pixels wide gives 864.
        lp.width = (int) (dm.widthPixels * widthScale);
    }

    /**
     * Dialog height and width as shares of the screen height and width.
     */
    public static void setParams(WindowManager.LayoutParams lp, Context context, double heightScale, double widthScale) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The int casts truncate fractions toward zero.
        lp.height = (int) (dm.heightPixels * heightScale);
        lp.width = (int) (dm.widthPixels * widthScale);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network; both that and a network
        // that is not connected count as offline.
        return info != null && info.isConnected();
    }

    /**
     * Shows the "network error" dialog when there is no network; true when it was shown.
     */
    public static boolean showNetErrDialog(Activity activity) {
        // When the network is up, it returns at once and shows nothing. The dialog's single OK
        // button only dismisses it.
        if (isNetworkConnected(activity)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage(com.teldalia.kt.R.string.err_network)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }

    public static boolean isHasBleSystemFeature(Context context) {
        // Bluetooth LE needs API 18 (JELLY_BEAN_MR2). The version test runs first, so the feature
        // is only checked on such devices.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isHasBleSystemFeatureNoDialog(Context context) {
        // Gives the same result as isHasBleSystemFeature; neither method shows a dialog.
        return isHasBleSystemFeature(context);
    }

    public static boolean isScreenOn() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // Reads the power service through mContext, so that must be set first; a null service
        // counts as screen off.
        return pm != null && pm.isInteractive();
    }

    /**
     * Whether a phone call is ringing or going on.
     */
    public static boolean phoneIsInUse() {
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Both ringing and off-hook differ from CALL_STATE_IDLE, so either one counts as in
            // use.
            return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e) {
            // Without permission to read the phone state this call can throw SecurityException;
            // that case reports false.
            return false;
        }
    }
}
