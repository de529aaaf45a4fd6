/*
 * Groups the app's shared constant values into nested interfaces by use: feature codes, product
 * variant ids, preference file names and keys, watch parameter keys and a delay id. Every member
 * is implicitly public, static and final. Members set from a literal are compile-time constants
 * that the compiler copies into each class reading them, so changing such a value needs a rebuild
 * of every user. The three preference file names are different: they are built from fields of
 * Utils.
 */
package com.teldalia.kt.loc.common;

import com.teldalia.kt.utils.Utils;

public interface Constant {

    /**
     * Plain int literals, so these four can also serve as switch case labels.
     */
    public static final int FN_KT3_COUNT = 8;
    public static final int FN_KT4_COUNT = 60;
    public static final int INPUT_FILTER_LENGTH_ZH = 4;
    public static final int INPUT_FILTER_LENGTH_EN = 20;

    /**
     * The feature codes 101 to 105 are all distinct, so they can act as switch labels or map keys;
     * a new code must use an unused value to stay distinguishable.
     */
    public static interface FunAvailable {
        public final static int FUN_AUDIO = 101;//语音监听
        public final static int FUN_GAME = 102;//小游戏
        public final static int FUN_POSITIONTO = 103;//导航到手表位置
        public final static int FUN_INSURANCE = 104;//保险
        public final static int FUN_SPORT = 105;//运动
    }

    /**
     * Values are case-sensitive strings: String.equals tells the value of KT01S_MONGOLIA apart
     * from an all-lower-case spelling of the same word.
     */
    public static interface SeriesProduct {

        //系列机bundle id
        public static final String PRODUCTS_KT01S = "kt01s";
        public static final String PRODUCTS_18BC = "C006";
        public static final String PRODUCTS_DZXY = "C001";
        public static final String PRODUCTS_JINGFENG= "C003";
        public static final String PRODUCTS_KT01S_EN = "kt01s_en";
        public static final String PRODUCTS_KT01L = "kt01";
        public static final String PRODUCTS_KT04 = "kt04";
        public static final String PRODUCTS_KT01N = "kt01n";
        public static final String PRODUCTS_AMOI = "amoi";
        public static final String PRODUCTS_MALAKE = "malake";
        public static final String PRODUCTS_KT01W = "kt01w";
        public static final String PRODUCTS_KT01W_EN = "kt01w_en";
        public static final String PRODUCTS_HOOT = "hoot";
        public static final String PRODUCTS_ALOES= "aloes";
        public static final String PRODUCTS_ABOARD = "aboard";
        public static final String PRODUCTS_QCLOUD = "qcloud";
        public static final String PRODUCTS_QUANJIA = "quanjia";
        /**
         * Holds the same string as KT01S_TAILAND below, so an equals test cannot tell these two
         * constants apart, and a switch on strings cannot list both as case labels.
         */
        public static final String PRODUCTS_THAILAND = "tailand";//泰国版
        public static final String PRODUCTS_RUSSIA = "russia";//俄罗斯
        public static final String PRODUCTS_HAIPAI = "haipai";

        /**
         * The release, ODM and test values share one string space with the product ids above, so
         * each must differ from all of them to be told apart.
         */
        public static final String PRODUCTS_RELEASE = "guanwang";//官网
        public static final String PRODUCTS_ODM = "odm";//ODM
        public static final String PRODUCTS_TEST = "test";//测试

        public static final String KT01L_ZHUHAIYUNXUN = "zhuhaiyunxun";
        public static final String KT01L_WK = "ktwangK";
        public static final String KT01S_ZHONGXING= "nologo";//中性
        public static final String KT01S_FUSHIKANG = "fushikang";
        public static final String KT01S_FUSHIKANG_EN = "fushikang_en";
        public static final String KT01S_GREECE = "greece";//希腊
        public static final String KT01S_ROMANIA = "romania";//罗马尼亚
        public static final String KT01S_TAILAND = "tailand";//泰国
        public static final String KT01S_MONGOLIA = "Mongolia";//蒙古
        public static final String KT01S_LEBANON = "lebanon";//黎巴嫩
        public static final String KT01W_COOLPAD = "coolpad";
    }

    public static interface Preferences {
        /**
         * Built by concatenating Utils fields, so the name depends on how Utils is set: with
         * IS_SDK true and currentProducts "kt04" it is "com.example.load.utils.kt04", and with
         * IS_SDK false it is "com.example.load.utils" alone. As a static final field it never
         * changes once set, so a later change to Utils.currentProducts does not rename the file.
         * The next two names follow the same rule.
         */
        public static final String SHARED_PREFERENCES = "com.example.load.utils" + (Utils.IS_SDK? ("." + Utils.currentProducts):"");
        public static final String SHARED_PREFERENCES_PROMP = "com.example.prompt" + (Utils.IS_SDK? ("." + Utils.currentProducts):"");
        public static final String SHARED_PREFERENCES_THIRD  = "com.example.load.utils3" + (Utils.IS_SDK? ("." + Utils.currentProducts):"");

        public static final String KEY_SOURCE = "source";

        public static final String KEY_IMEI = "imei";

        public static final String KEY_STORY_MESSAGE = "key_story_massage";

        public static final String KEY_RECORD = "key_record";

        public static final String KEY_SMSCONNECT_SEND_TIME = "key_smsconnect_sendt";

        public static final String KEY_POSITION_ON = "key_position_on";

        public static final String KEY_TAKEPICTURE_ON = "key_takepicture_on";

        public static final String KEY_AREA_ON = "key_area_on";

        public static final String KEY_PHOTOLOC_ON = "key_photoloc_on";

        public static final String KEY_POSITION_MAC = "key_position_mac";

        public static final String KEY_CURRENT_IMEI = "current_imei";

        public static final String KEY_MAPTYPE = "key_maptype";

        public static final String KEY_IS_SATELLITE = "key_is_satellite";

        public static final String KEY_APPLICATION_SERVICE_END = "key_applictiond_service_end";


        public static final String KEY_REMINDER = "key_reminder";

        public static final String KEY_CILL = "key_cill";
        public static final String KEY_BLU = "key_blu";
        public static final String KEY_GAME = "key_game";
        public static final String KEY_KOT = "key_kot";
        public static final String KEY_BLU_DIS = "key_blu_dis";
        public static final String KEY_DROP = "key_drop";
        public static final String KEY_ABARDEEN = "key_abardeen";

        public static final String KEY_UPLOADINFO = "key_uploadinfo";

        public static final String CHANGE_USER = "changeloginName";

        public static final String CHANGE_OLD_PASSWORD = "changeoldpassword";

        public static final String CHANGE_NEW_PASSWORD = "changenewpassword";

        public static final String KEY_SHORTCUT = "key_shortcut";

        public static final String KEY_3DES = "key_3des_code";

        public static final String KEY_TARIFF_S = "KEY_TARIFF_S";

        public static final String KEY_TARIFF_Q = "KEY_TARIFF_Q";

        /**
         * These values equal the standard HTTP header names Accept and Cookie; KEY_JSESSIONID
         * holds the header name Cookie itself, not a session value.
         */
        public static final String KEY_ACCEPT = "Accept";
        public static final String KEY_JSESSIONID = "Cookie";

        public static final String KEY_NO_USE_TIP = "key_no_use_tip";//首次安装，不显示定位不可用提示

        public static final String KEY_AVATAR_LUT = "KEY_AVATAR_LUT";

        public static final String KEY_LAST_ADD = "lastAdd";

        public static final String KEY_USER = "key_nameex";

        public static final String KEY_NAME = "name";
        public static final String KEY_PASS = "password";
        public static final String KEY_PASSCON = "confirmPassword";
        public static final String KEY_EMAIL = "email";

        public static final String KEY_LON = "LongitudeE6";
        public static final String KEY_LAT = "LatitudeE6";

        public static final String KEY_TOKEN = "key_token";

        public static final String KEY_DEVICE_TOKEN = "device_token";

        public static final String KEY_LOGIN_NAME = "loginName";

        public static final String KEY_USER_SOCKET_PASS = "socket_pass";

        public static final String KEY_USER_ID = "userID";

        public static final String KEY_CLIENT_ID = "clientId";

        public static final String KEY_STORY_STATUS = "key_story_status";

        public static final String KEY_SPLASH_VER = "key_splash_ver";

        public static final String KEY_EMOTION_VER = "key_emotion_ver";

        public static final String KEY_QUERY_CODE = "key_query_code";

        public static final String KEY_HELP = "lovearound_help";

        public static final String KEY_HELP2 = "lovearound_help2";

        public static final String KEY_HELP3 = "lovearound_help3";

        public static final String KEY_OFFLINE_MAPS_SET = "key_offline_maps_set";

        public static final String KEY_WISHES_UPDATETIME = "key_wishes_updatetime";

        public static final String KEY_NEWS_UPDATETIME = "key_news_updatetime";

        public static final String KEY_WISHES_READTIME = "key_wishes_readtime";

        public static final String KEY_TUCAO_LEASTID = "key_tucao_leastid";

        public static final String KEY_UUID = "key_uuid";

        public static final String NOTIFY_OUT_OF_AREA = "outofarea";//手表超出关注区域进行通知
        public static final String KEY_OUT_WEARN = "key_out_area";//安全区域告警的标记

        public static final String KEY_INDEX = "index";
        public static final String KEY_WEARER_INDEX = "key_wearer_index";

        public static final String KEY_WZ = "wzkaiqi";
    }

    /**
     * Unlike the snake_case keys in Preferences, these values are camelCase, such as "locInterval"
     * for KEY_LOCINTERVAL, and they compare case-sensitively.
     */
    public static interface WearerPara {

        public static final String KEY_BLUESWH = "blueSwh";
        public static final String KEY_BELTSWH = "beltSwh";
        public static final String KEY_TIMEMODE = "timeMode";
        public static final String KEY_RINGMODE = "ringMode";
        public static final String KEY_CILLSWH = "cillSwh";
        public static final String KEY_CILLLEVEL = "cillLevel";
        public static final String KEY_SMSLOCSWH = "smslocSwh";
        public static final String KEY_LOCSWH = "locSwh";
        public static final String KEY_FENCESWH = "fenceSwh";
        public static final String KEY_AUTOANSWER = "autoAnswer";
        public static final String KEY_SLEEPPERIOD = "sleepPeriod";
        public static final String KEY_LOCINTERVAL = "locInterval";
        public static final String KEY_LOCMODE = "locMode";
        public static final String KEY_WHITELIST = "whiteList";
        public static final String KEY_CONNECTMODE = "connectMode";

    }

    /**
     * The id is a string of digits rather than an int, so comparing it with a number needs parsing
     * or String.valueOf first.
     */
    public static interface DelayIds {

        public static final String NEW_LOC_ALERT_DELAY_ID = "10001";
    }
}
