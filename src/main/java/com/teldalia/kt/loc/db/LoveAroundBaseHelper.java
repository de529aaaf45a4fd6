/*
 * Defines the app's SQLite database: its file name, its schema version, and the table and column
 * names that other code uses. SQLiteOpenHelper calls onCreate for a missing file and onUpgrade
 * when the stored version is below DATABASE_VERSION. onCreate builds the voice, notice and
 * app-usage tables and then runs onUpgrade from version 0, so a fresh file also passes through
 * every upgrade step. onUpgrade is a chain of independent version checks that drop retired tables
 * and rebuild or extend current ones, and hasColumn guards the column additions that may already
 * exist.
 */
package com.teldalia.kt.loc.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;

public class LoveAroundBaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "LoveAroundBaseHelper";
    /**
     * SQLiteOpenHelper stores this number in the file and compares it on open. Raising it calls
     * onUpgrade with the old stored value, so each new step needs an oldVersion check below the
     * new number.
     */
    private static final int DATABASE_VERSION = 16;
    private static final String DATABASE_NAME = "lovearound.db";

    public LoveAroundBaseHelper(Context context) {
        // The file name is whatever Utils.getStringSharedPreferences returns for key_nameex (given
        // SocketManager.loginMethod as third argument), followed by lovearound.db with no
        // separator. A returned abc opens abclovearound.db, so each distinct value gets its own
        // database file.
        super(context, Utils.getStringSharedPreferences(context, "key_nameex", SocketManager.loginMethod) + DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // v_id is INTEGER PRIMARY KEY, so SQLite fills it when an insert omits it. v_imei, v_user
        // and v_time are NOT NULL with no default and must be given on every insert; the other
        // columns fall back to their defaults.
        db.execSQL("CREATE TABLE " + TABLE_VOICE_NAME + " ("
                + V_ID + " INTEGER PRIMARY KEY," + V_IMEI
                + " TEXT NOT NULL," + V_USER + " TEXT  NOT NUll," + V_PALY
                + " INTEGER  default 0," + V_SOURCE_ID + " TEXT  default '0'," + V_RECORDETIME + " INTEGER  default 0,"
                +  V_SOURCE+ " INTEGER  default 0,"+  V_SOURCE_TYPE+ " INTEGER  default 0,"+  V_SOURCE_STATE+ " INTEGER  default 0,"+  V_DEL_AUTO+ " INTEGER default 0," + V_TIME + " INTEGER  NOT NUll," + V_FILE_TYPE + " INTEGER  default 0," + V_EXPRESS_INDEX + " TEXT  default '' "+ ");");
        //增加地址字段，经纬度字段和地址描述字段
        String sql = "ALTER TABLE "+TABLE_VOICE_NAME+" ADD COLUMN "+V_PO_ADDRESS +" TEXT";
        db.execSQL(sql);
        String sql_lat = "ALTER TABLE "+TABLE_VOICE_NAME+" ADD COLUMN "+V_PO_LAT +" TEXT";
        db.execSQL(sql_lat);
        String sql_lon = "ALTER TABLE "+TABLE_VOICE_NAME+" ADD COLUMN "+V_PO_LON +" TEXT";
        db.execSQL(sql_lon);
        String sql_po_content = "ALTER TABLE "+TABLE_VOICE_NAME+" ADD COLUMN "+V_PO_CONTENT +" TEXT";
        db.execSQL(sql_po_content);
        String sql_po_type = "ALTER TABLE "+TABLE_VOICE_NAME+" ADD COLUMN "+V_PO_TYPE +" INTEGER";
        db.execSQL(sql_po_type);
        // n_imei, n_user_id, n_fun_name, n_title and n_op_time are NOT NULL, while n_content, both
        // position columns, n_type and n_unread may be null.
        db.execSQL("CREATE TABLE " + TABLE_NOTICE_NAME + " ("
                + N_ID + " INTEGER PRIMARY KEY," + N_IMEI
                + " TEXT NOT NULL," + N_USER_ID + " TEXT NOT NULL," + N_FUN_NAME
                + " TEXT NOT NUll," + N_TITLE + " TEXT NOT NUll," + N_CONTENT
                + " TEXT," + N_OP_TIME + " TEXT  NOT NUll," + N_PO_LAT + " TEXT," + N_PO_LON
                + " TEXT,"+N_TYPE+" INTEGER,"+N_UNREAD
                + " INTEGER);");
        
        // The date and time columns are TEXT. The two position columns use DOUBLE, which SQLite
        // gives REAL affinity.
        db.execSQL("CREATE TABLE " + TABLE_APP_USAGE_DETAIL + " ("
        		+ APP_ID + " INTEGER PRIMARY KEY," + APP_NAME
        		+ " TEXT NOT NULL," + APP_PKG_NAME + " TEXT NOT NULL," + APP_IMEI
        		+ " TEXT NOT NUll," + APP_URL + " TEXT, " + APP_USE_TIME
        		+ " INTEGER,"+APP_TYPE+" INTEGER,"+APP_DURATION+" INTEGER,"+APP_DURATION_COUNT+" INTEGER,"+APP_DURATION_DATE+" TEXT,"+APP_DURATION_DETAIL+" TEXT,"+APP_CREATE_TIME+" TEXT,"
        		+APP_START_TIME+" TEXT,"+ APP_END_TIME+ " TEXT,"+APP_LAT+" DOUBLE,"
        		+ APP_LON+" DOUBLE);" );
        
        // With oldVersion 0 every block in onUpgrade runs. The voice table built above is dropped
        // and rebuilt with base columns. Address and coordinates are re-added at < 13, the notice
        // table is rebuilt at < 14, content and type return at < 15 via hasColumn, and app usage
        // is rebuilt at < 16.
        onUpgrade(db, 0, DATABASE_VERSION);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This is logged at error level on every call, including the call from onCreate where
        // oldVersion is 0.
        Log.e(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // The blocks are plain ifs, not else-ifs, so an old database runs every later step in
        // order. For example, oldVersion 13 runs the < 14, < 15 and < 16 blocks and skips the
        // rest.
        if(oldVersion < 2){
            // IF EXISTS keeps a drop from failing when the table was never created. It also makes
            // the repeated drops of lovearound_last at the < 4, < 6 and < 12 steps harmless.
            db.execSQL("DROP TABLE IF EXISTS  "  + TABLE_BLE_UPDATA_NAME);
        }
        if(oldVersion < 3){ //上课模式
            db.execSQL("DROP TABLE IF EXISTS  "  + TABLE_WORK_MODE_NAME);
        }
        if(oldVersion < 4){//推送消息,wifi/基站,最后一个位置
            db.execSQL("DROP TABLE IF EXISTS  "  + TABLE_PUSH_MESSAGE);
            db.execSQL("DROP TABLE IF EXISTS  "  + TABLE_WIFI);
            db.execSQL("DROP TABLE IF EXISTS  "  + TABLE_LAST_NAME);

        }
        if(oldVersion < 5){//问答游戏
            db.execSQL("DROP TABLE IF EXISTS  "  + TABLE_GAME);
        }
        if(oldVersion < 6){//最后位置
            db.execSQL("DROP TABLE IF EXISTS  "  + TABLE_LAST_NAME);
        }
        if(oldVersion < 12){
            // Upgrading from below 12 discards every table listed here, including all stored voice
            // rows. Only the voice table is recreated in this block.
            db.execSQL("DROP TABLE IF EXISTS  "  + TABLE_DATA_NAME);
            db.execSQL("DROP TABLE IF EXISTS  "  + TABLE_STATE_NAME);
            db.execSQL("DROP TABLE IF EXISTS  "  + TABLE_HIT_NAME);
            db.execSQL("DROP TABLE IF EXISTS  "  + TABLE_LAST_NAME);
            db.execSQL("DROP TABLE IF EXISTS  "  + TABLE_STEP_NAME);
            db.execSQL("DROP TABLE IF EXISTS  "  + TABLE_AREA_NAME);
            db.execSQL("DROP TABLE IF EXISTS  "  + TABLE_MES_NAME);
            db.execSQL("DROP TABLE IF EXISTS  "  + TABLE_FAM_NAME);
            db.execSQL("DROP TABLE IF EXISTS  "  + TABLE_QUIET_NAME);
            db.execSQL("DROP TABLE IF EXISTS  "  + TABLE_LOCATION_NAME);
            db.execSQL("DROP TABLE IF EXISTS  "  + TABLE_ALARM_NAME);
            db.execSQL("DROP TABLE IF EXISTS  "  + TABLE_VOICE_NAME);
            // The rebuilt voice table has only its base columns. The position and content columns
            // come back in the < 13 and < 15 blocks, so those must stay after this one.
            db.execSQL("CREATE TABLE " + TABLE_VOICE_NAME + " ("
                    + V_ID + " INTEGER PRIMARY KEY," + V_IMEI
                    + " TEXT NOT NULL," + V_USER + " TEXT  NOT NUll," + V_PALY
                    + " INTEGER  default 0," + V_SOURCE_ID + " TEXT  default '0'," + V_RECORDETIME + " INTEGER  default 0,"
                    + V_SOURCE+ " INTEGER  default 0,"+  V_SOURCE_TYPE+ " INTEGER  default 0,"+  V_SOURCE_STATE+ " INTEGER  default 0,"+  V_DEL_AUTO+ " INTEGER default 0," + V_TIME + " INTEGER  NOT NUll," + V_FILE_TYPE + " INTEGER  default 0," + V_EXPRESS_INDEX + " TEXT  default '' "+ ");");
        }
        if(oldVersion < 13){
            //增加地址字段，经纬度字段
            String sql = "ALTER TABLE "+TABLE_VOICE_NAME+" ADD COLUMN "+V_PO_ADDRESS +" TEXT";
            // These ALTERs have no hasColumn check, so this step needs a voice table that lacks
            // all three columns. SQLite rejects adding a column that already exists.
            db.execSQL(sql);
            String sql_lat = "ALTER TABLE "+TABLE_VOICE_NAME+" ADD COLUMN "+V_PO_LAT +" TEXT";
            db.execSQL(sql_lat);
            String sql_lon = "ALTER TABLE "+TABLE_VOICE_NAME+" ADD COLUMN "+V_PO_LON +" TEXT";
            db.execSQL(sql_lon);
        }
        if(oldVersion < 14){//增加消息中心
            // Dropping before recreating loses every notice row stored under a version below 14.
            db.execSQL("DROP TABLE IF EXISTS  "  + TABLE_NOTICE_NAME);
            db.execSQL("CREATE TABLE " + TABLE_NOTICE_NAME + " ("
                    + N_ID + " INTEGER PRIMARY KEY," + N_IMEI
                    + " TEXT NOT NULL," + N_USER_ID + " TEXT NOT NULL," + N_FUN_NAME
                    + " TEXT NOT NUll," + N_TITLE + " TEXT NOT NUll," + N_CONTENT
                    + " TEXT," + N_OP_TIME + " TEXT  NOT NUll," + N_PO_LAT + " TEXT," + N_PO_LON
                    + " TEXT,"+N_TYPE+" INTEGER,"+N_UNREAD
                    + " INTEGER);");
        }
        if (oldVersion < 15) {
            // hasColumn makes each addition conditional, so this step can meet a table that
            // already has either column without the duplicate-column error.
            if (!hasColumn(db, TABLE_VOICE_NAME, V_PO_CONTENT)) {
                String sql_po_content = "ALTER TABLE " + TABLE_VOICE_NAME + " ADD COLUMN " + V_PO_CONTENT + " TEXT";
                db.execSQL(sql_po_content);
            }
            if (!hasColumn(db, TABLE_VOICE_NAME, V_PO_TYPE)) {
                String sql_po_type = "ALTER TABLE " + TABLE_VOICE_NAME + " ADD COLUMN " + V_PO_TYPE + " INTEGER";
                db.execSQL(sql_po_type);
            }
        }
		 if(oldVersion < 16){//手表使用时长
            // Usage rows from versions below 16 are discarded. The column list repeats the one in
            // onCreate, and the two must be edited together to stay alike.
            db.execSQL("DROP TABLE IF EXISTS  "  + TABLE_APP_USAGE_DETAIL);
            db.execSQL("CREATE TABLE " + TABLE_APP_USAGE_DETAIL + " ("
                    + APP_ID + " INTEGER PRIMARY KEY," + APP_NAME
                    + " TEXT NOT NULL," + APP_PKG_NAME + " TEXT NOT NULL," + APP_IMEI
                    + " TEXT NOT NUll," + APP_URL + " TEXT, " + APP_USE_TIME
                    + " INTEGER,"+APP_TYPE+" INTEGER,"+APP_DURATION+" INTEGER,"+APP_DURATION_COUNT+" INTEGER,"+APP_DURATION_DATE+" TEXT,"+APP_DURATION_DETAIL+" TEXT,"+APP_CREATE_TIME+" TEXT,"
                    +APP_START_TIME+" TEXT,"+ APP_END_TIME+ " TEXT,"+APP_LAT+" DOUBLE,"
                    + APP_LON+" DOUBLE);" );
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public synchronized void close() {
        // Adds nothing beyond delegating; synchronized matches the base method.
        super.close();
    }

    /**
     * 检查表中是否存在指定列。
     */
    public boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        // result stays false on any exception, such as a missing table, because the catch block
        // swallows it.
        boolean result  = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows, but the cursor still reports the table's column names,
            // which is all this check reads.
            String sql = "SELECT * FROM " + tableName + " LIMIT 0";
            // tableName is concatenated unquoted, so callers pass a bare table name such as this
            // class's constants.
            cursor = db.rawQuery(sql, null);
            // getColumnIndex returns -1 for an absent name, which leaves result false.
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                result = true;
            }
        } catch(Exception e) {
        } finally {
            // Closing in finally releases the cursor whether the query returned or threw.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    //voice db
    public static final String TABLE_VOICE_NAME = "lovearound_voice";
    //主键imei区分，用户来源id，录音id，播放状态，(source)语音消息来源：0-->自行录音  1-->TTS录音,(sourtype)语音类型：0-->聊天语音消息  1-->走失协寻语音消息,
    // (sourstate) 消息状态：0-->正常    1-->撤销联系人或走失协寻消息
    //V_FILE_TYPE：0,录音/TTS   1-从定位报表发起的语音通话V_EXPRESS_INDEX：描述
    public static final String V_ID = "v_id";
    public static final String V_TIME = "v_time";
    public static final String V_IMEI = "v_imei";
    public static final String V_USER = "v_user";
    public static final String V_PALY = "v_paly";
    /**
     * Stored as TEXT with default '0', unlike the integer source, type and state columns.
     */
    public static final String V_SOURCE_ID = "v_sourid";
    public static final String V_RECORDETIME = "v_recordetime";
    public static final String V_SOURCE = "v_source";
    public static final String V_SOURCE_TYPE = "v_sourtype";
    public static final String V_SOURCE_STATE = "v_sourstate";
    /**
     * The constant name and the column name differ; the column is v_del_source, INTEGER default 0.
     */
    public static final String V_DEL_AUTO = "v_del_source";
    public static final String V_FILE_TYPE = "v_file_type";
    public static final String V_EXPRESS_INDEX = "v_express_index";
    /**
     * The five V_PO columns are not in the CREATE statement. They are added by ALTER TABLE with no
     * default, so rows inserted without them read null.
     */
    public static final String V_PO_ADDRESS = "v_position_addr";
    public static final String V_PO_LAT = "v_po_lat";
    public static final String V_PO_LON = "v_po_lon";
    public static final String V_PO_CONTENT = "v_po_content";
    public static final String V_PO_TYPE = "v_po_type";

    //TABLE_NOTICE_NAME，消息中心字段
    public static final String TABLE_NOTICE_NAME = "lovearound_notice";
    public static final String N_ID = "n_id";
    public static final String N_TYPE = "n_type";
    public static final String N_IMEI = "n_imei";
    public static final String N_USER_ID = "n_user_id";
    public static final String N_FUN_NAME = "n_fun_name";
    public static final String N_TITLE = "n_title";
    public static final String N_CONTENT = "n_content";
    public static final String N_OP_TIME = "n_op_time";
    public static final String N_PO_LAT = "n_po_lat";
    public static final String N_PO_LON = "n_po_lon";
    public static final String N_UNREAD = "n_unread";


    //录音、TTS表
    public static final String TABLE_STATE_NAME = "lovearound_state";
    //定位报表
    public static final String TABLE_LOCATION_NAME = "lovearound_location";

    //alarm表（走失协寻）
    public static final String TABLE_ALARM_NAME = "lovearound_alarm";

    //数据库
    public static final String TABLE_DATA_NAME = "lovearound_data";

    //击掌
    public static final String TABLE_HIT_NAME = "lovearound_hit";

    //最后位置
    public static final String TABLE_LAST_NAME = "lovearound_last";

    //步数
    public static final String TABLE_STEP_NAME = "lovearound_step";


    //电子围栏
    public static final String TABLE_AREA_NAME = "lovearound_area";
    //留言
    public static final String TABLE_MES_NAME = "lovearound_mes";
    //亲情号码
    public static final String TABLE_FAM_NAME = "lovearound_fam";
    //安静时间段
    public static final String TABLE_QUIET_NAME = "lovearound_qui";

    //BLE motion 升级版本
    public static final String TABLE_BLE_UPDATA_NAME = "lovearound_ble";

    //work mode上课请勿打扰和跟随模式
    public static final String TABLE_WORK_MODE_NAME = "lovearound_work_mode";

    //推送消息，wifi基站和主动申请
    public static final String TABLE_PUSH_MESSAGE = "lovearound_push_msg";
    /**
     * This name appears in this class only in DROP statements of onUpgrade, as do the other table
     * names from lovearound_state on and lovearound_game. No CREATE here builds any of them.
     */
    public static final String TABLE_WIFI = "lovearound_wifi";
    
    //监听应用使用时长和使用次数
    public static final String TABLE_APP_USAGE_DETAIL = "lovearound_app_usage";
    //问答游戏
    public static final String TABLE_GAME = "lovearound_game";
    /**
     * The primary-key column is named id, and INTEGER PRIMARY KEY lets SQLite assign it.
     */
    public static final String APP_ID = "id";
    public static final String APP_NAME = "app_name";
    public static final String APP_PKG_NAME = "app_package_name";
    public static final String APP_USE_TIME = "app_use_time";
    public static final String APP_IMEI = "app_imei";
    public static final String APP_URL = "app_url";
    public static final String APP_TYPE = "app_type";
    public static final String APP_DURATION = "app_duration";
    public static final String APP_DURATION_COUNT = "app_duration_count";
    public static final String APP_DURATION_DATE = "app_duration_date";
    public static final String APP_DURATION_DETAIL = "app_duration_detail";
    public static final String APP_LAT = "app_lat";
    public static final String APP_LON = "app_lon";
    public static final String APP_CREATE_TIME = "create_time";
    public static final String APP_START_TIME = "app_start_time";
    public static final String APP_END_TIME = "app_end_time";

    //公共的IMEI字段
    public static final String _IMEI = "imei";
}
