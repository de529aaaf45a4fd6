/*
 * A singleton data-access layer over the SQLite database that LoveAroundBaseHelper opens, working
 * on three tables: the message records in lovearound_voice (keyed by user, imei and v_time), the
 * notices in lovearound_notice, and the per-app usage rows in lovearound_app_usage. Each method
 * gets a readable or writable database from the shared static helper, runs one statement or a
 * short loop of them, and hands the database to closeDatabase before it returns. Writers report
 * through an InotifyDBhasChange callback, with onChange after the work and err when a caught
 * exception stops it. Readers map cursor columns into ChatBean, TrackerNoticeData, X2AppData and
 * the trend beans and return them in new lists. Most public methods are synchronized on the one
 * instance, so only one of them uses the helper at a time.
 */
package com.teldalia.kt.loc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.loc.data.DayUseInfoData;
import com.teldalia.kt.loc.data.TrackerNoticeData;
import com.teldalia.kt.loc.data.UseTrendAppData;
import com.teldalia.kt.loc.data.UseTrendData;
import com.teldalia.kt.loc.data.UseTrendTimeData;
import com.teldalia.kt.loc.data.X2AppData;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Only one instance exists between getInstance and closeDatabaseHelper. Because the helper is
 * static, every method works on the same underlying database file, whichever caller holds the
 * reference.
 */
public class LoveAroundDataBase {
    /**
     * No-op callback for callers that want no notification. Several writers, such as deleteVoice,
     * insertVoice and markVoicesPlayed, call onChange or err without first checking for null, so
     * callers of those methods must pass a non-null object like this one.
     */
    public static InotifyDBhasChange nullDBChange = new InotifyDBhasChange() {
        @Override
        public void onChange(Object... obj) {
        }

        @Override
        public void err(int... code) {
        }
    };

    /**
     * Callback through which writers report their result. Inserts pass the stored object as the
     * single argument: insertVoice passes the ChatBean with its new row id set, insertNotice
     * passes the notice and insertAppUsage passes the app data. Every other writer calls onChange
     * with no arguments, and this class calls err with no codes.
     */
    public interface InotifyDBhasChange {
        void onChange(Object... obj);

        void err(int... code);

        int CODE_ERR_REPET = 0;
    }

    private final static String TAG = "LoveAroundDataBase";
    /**
     * Lazily created in getInstance and reset to null by closeDatabaseHelper, which makes the next
     * getInstance build a fresh instance and helper.
     */
    private static LoveAroundDataBase loveAroundDBase;
    /**
     * Static and shared by every method. It is replaced whenever the constructor runs and set to
     * null by closeDatabaseHelper, so after that call getInstance has to run again before any
     * other method is used.
     */
    private static LoveAroundBaseHelper databaseHelper;

    /**
     * Private so that instances come only from getInstance. The context goes straight to the
     * helper, which opens the database on demand.
     */
    private LoveAroundDataBase(Context context) {
        databaseHelper = new LoveAroundBaseHelper(context);
    }

    /**
     * Returns the cached instance. The context argument is used only when no instance exists yet,
     * either on the first call or after closeDatabaseHelper; later calls ignore it.
     */
    public static LoveAroundDataBase getInstance(Context context) {
        if (loveAroundDBase == null) {
            loveAroundDBase = new LoveAroundDataBase(context);
        }
        return loveAroundDBase;
    }

    /**
     * Generic delete. The column and the table are pasted into the statement text, so they must be
     * real identifiers, while val is bound as the single argument. For example, column "n_id", val
     * "12" and table "lovearound_notice" give "delete from lovearound_notice where n_id=?" with
     * ["12"], which removes every row that matches, not just the first one.
     */
    synchronized public void deleteRowsByColumn(final String column,final String val, final String table, final InotifyDBhasChange change) {
        Log.i("LoveAroundDataBase", "queryInfo----------database-------");
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();

        try {
            // The number of deleted rows is not checked, so a value that matches nothing still
            // ends in onChange.
            db.delete(table, column+"=?", new String[]{val});
        } catch (Exception e) {
            // On failure err is called and the method returns. The finally block still runs before
            // that return, so the database is closed on both paths. Unlike the success path below,
            // this call is not guarded against a null change.
            change.err();
            return;
        } finally {
            closeDatabase(db);
        }
        if (change != null){
            change.onChange();
        }
    }

    /**
     * delete the row according by the row info ,if Exec error the callback "error"
     * will be call
     */
    synchronized public void deleteVoice(final ChatBean voice, final InotifyDBhasChange change) {
        Log.i("LoveAroundDataBase", "queryInfo----------database-------");
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();

        try {
            // The user and the imei are bound as arguments, but the record time is appended as a
            // number literal. With getTime() returning 123456, the clause becomes "v_user = ? and
            // v_imei = ? and v_time = 123456", and every row of that user and imei with that exact
            // time is deleted.
            String sql = "v_user = ? and v_imei = ? and v_time = " + voice.getTime();
            db.delete("lovearound_voice", sql,
                    new String[]{voice.getUser(), voice.getImei()});
        } catch (Exception e) {
            change.err();
            return;
        } finally {
            closeDatabase(db);
        }
        // Reached only when the delete did not throw; whether any row matched is not checked.
        change.onChange();
    }

    /**
     * Writes voice.getDelAuto() into v_del_source for the rows identified by user, imei and time.
     * The paged readers use this column: they skip rows whose v_del_source is 2, and
     * countUnreadVoice counts only rows where it is 0.
     */
    synchronized public void updateVoiceDelAuto(final ChatBean voice, final InotifyDBhasChange change) {
        Log.i("LoveAroundDataBase", "queryInfo----------database-------");
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("v_del_source", voice.getDelAuto());
            String sql = "v_user = ? and v_imei = ? and v_time = " + voice.getTime();
            // The update count is ignored, so onChange fires even when no row had that user, imei
            // and time.
            db.update("lovearound_voice", values, sql,
                    new String[]{voice.getUser(), voice.getImei()});

        } catch (Exception e) {
            change.err();
            return;
        } finally {
            closeDatabase(db);
        }
        change.onChange();
    }
    /**
     * Batch form of updateVoiceDelAuto, run in one transaction. Either every record's v_del_source
     * is committed, or none is: an exception skips setTransactionSuccessful, and endTransaction in
     * the finally block then rolls the batch back. An empty list commits nothing and still calls
     * onChange.
     */
    synchronized public void updateVoiceDelAutoBatch(final ArrayList<ChatBean> voices, final InotifyDBhasChange change) {
        Log.i("LoveAroundDataBase", "queryInfo----------database-------");
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();

        try {
            db.beginTransaction();
            // One ContentValues object is reused for the whole loop. It is safe to reuse because
            // each pass puts the same single key, which replaces the previous record's value.
            ContentValues values = new ContentValues();
            for(ChatBean voice:voices) {
                values.put("v_del_source", voice.getDelAuto());
                String sql = "v_user = ? and v_imei = ? and v_time = " + voice.getTime();
                db.update("lovearound_voice", values, sql,
                        new String[]{voice.getUser(), voice.getImei()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            change.err();
            return;
        } finally {
            // The transaction has to end before the connection is closed. This runs on the success
            // path, on the failure path, and on the early return.
            db.endTransaction();
            closeDatabase(db);
        }
        change.onChange();
    }

    /**
     * Empties lovearound_voice for every user and imei. Failures are swallowed and no callback is
     * made, so callers cannot tell whether anything was removed.
     */
    synchronized public void deleteAllVoice(){
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            db.delete("lovearound_voice",null,null);
        }catch (Exception e){

        }finally {
            closeDatabase(db);
        }
    }

    /**
     * insert a voice record into the voice table; when the user/device pair already
     * has more than 250 records the oldest one (and its audio file) is removed first
     */
    synchronized public void insertVoice(Context context,final ChatBean voice, final InotifyDBhasChange change) {
        // Nothing in this method is wrapped in try, so a failing query or insert throws straight
        // to the caller.
        ContentValues values = new ContentValues();
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
            // Sorting by v_time ascending puts the oldest record of this user and imei first,
            // which is the one the trimming step removes.
            Cursor cursor = db.query("lovearound_voice", null,
                    "v_user = ? and v_imei = ? ", new String[]{voice.getUser(), voice.getImei()}, null, null, "v_time");
            // Only one row is removed per call. A pair with 251 stored rows loses its oldest and
            // gains the new one, ending at 251 again. A pair with exactly 250 rows is not trimmed
            // and reaches 251. So once the count is past 250 it stays at 251 rather than growing.
            if (cursor.getCount() > 250) {
                if (cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndex("v_id");
                    int createDateIndex = cursor.getColumnIndex("v_time");
                    int sourceSendIndex = cursor.getColumnIndex("v_source");
                    int hasReadIndex = cursor.getColumnIndex("v_paly");
                    int recordeIndex = cursor.getColumnIndex("v_recordetime");
                    int typeFileIndex = cursor.getColumnIndex("v_file_type");

                    // The oldest row is rebuilt as a ChatBean only so that getRecordeFile can find
                    // its file. The imei and user are taken from the new record because the query
                    // already restricted the rows to that pair.
                    ChatBean voice1 = new ChatBean(cursor.getInt(idIndex), voice.getImei(),
                            voice.getUser(), cursor.getInt(sourceSendIndex),
                            cursor.getLong(recordeIndex), cursor.getLong(createDateIndex),
                            cursor.getInt(hasReadIndex), cursor.getInt(typeFileIndex));
                    cursor.close();
                    //删除音频文件
                    if(voice1.getFileType() == 0) {
                        File recordeFile = voice1.getRecordeFile(context);
                        if (recordeFile.exists()) {
                            recordeFile.delete();
                        }
                    }
                    // The oldest row is matched by its time rather than by its v_id, so other rows
                    // of the pair that share the same time are deleted with it.
                    String sql = "v_user = ? and v_imei = ? and v_time = " + voice1.getTime();
                    db.delete("lovearound_voice", sql,
                            new String[]{voice1.getUser(), voice1.getImei()});
                }
            }
            cursor.close();
            cursor = db.query("lovearound_voice", new String[]{"v_id"},
                    "v_user = ? and v_imei = ? and v_time = " + voice.getTime(), new String[]{voice.getUser(), voice.getImei()}, null, null, null);
            cursor.moveToNext();
            cursor.close();
            // From here the values for the new row are gathered. Each column is copied from the
            // same-named getter on the bean.
            values.put("v_paly", voice.getHasRead());
            values.put("v_recordetime", voice.getRecordeTime());
            values.put("v_source", voice.getSourceSend());
            // v_sourid is written only when getSourceSend() is 0. For any other source, this
            // insert leaves the column unset.
            if (voice.getSourceSend() == 0) {
                values.put("v_sourid", voice.getSourceID());
            }
            values.put("v_sourstate", voice.getSendState());

            values.put("v_sourtype", voice.getVoiceType());
            Log.e("tag","LoveAroundBaseHelper.V_SOURCE_TYPE:" + voice.getVoiceType());
            values.put("v_time", voice.getTime());
            values.put("v_del_source", voice.getDelAuto());
            values.put("v_file_type", voice.getFileType());
            values.put("v_express_index", voice.getExpressIndex());
            values.put("v_position_addr", voice.getPositionAddr());
            values.put("v_po_lat", voice.getPositionLat());
            values.put("v_po_lon", voice.getPositionLon());
            values.put("v_po_content", voice.getContent());
            values.put("v_po_type", voice.getContentType());


        values.put("v_imei", voice.getImei());
            values.put("v_user", voice.getUser());

            // The row id returned by insert is not used. The id is read back below instead.
            db.insert("lovearound_voice", null,
                    values);
        //获取插入成功后返回的id
        cursor = db.rawQuery("select last_insert_rowid() from lovearound_voice",null);
        int row = -1;
        if (cursor.moveToFirst()){
            row = cursor.getInt(0);
            // The new row id is stored on the caller's bean, and that bean is the object onChange
            // receives.
            voice.setId(row);
            Log.e("tag","row id:" + row);
        }
        cursor.close();
        closeDatabase(db);
        change.onChange(voice);
    }

    /**
     * Insert-or-update for a list of records, with the same per-pair trimming as insertVoice.
     * There is no transaction around the loop, so each record is committed as soon as it is
     * written. An exception part way through propagates to the caller, leaving earlier records
     * saved and skipping onChange. The database is closed once, after the last record.
     */
    synchronized public void saveVoiceList(Context context,final List<ChatBean> voiceList, final InotifyDBhasChange change) {
        ContentValues values = new ContentValues();
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // For each record, the steps run in this order: trim the oldest row when the pair holds
        // more than 250, look for a stored row with the same user, imei and time, then update that
        // row or insert a new one.
        for (ChatBean voice : voiceList
                ) {

            Cursor cursor = db.query("lovearound_voice", null,
                    "v_user = ? and v_imei = ? ", new String[]{voice.getUser(), voice.getImei()}, null, null, "v_time");
            // Same trimming rule as insertVoice: at most one oldest row is deleted per record, and
            // its file is deleted only when its v_file_type is 0.
            if (cursor.getCount() > 250) {
                if (cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndex("v_id");
                    int createDateIndex = cursor.getColumnIndex("v_time");
                    int sourceSendIndex = cursor.getColumnIndex("v_source");
                    int hasReadIndex = cursor.getColumnIndex("v_paly");
                    int recordeIndex = cursor.getColumnIndex("v_recordetime");
                    int typeFileIndex = cursor.getColumnIndex("v_file_type");

                    ChatBean voice1 = new ChatBean(cursor.getInt(idIndex), voice.getImei(),
                            voice.getUser(), cursor.getInt(sourceSendIndex),
                            cursor.getLong(recordeIndex), cursor.getLong(createDateIndex),
                            cursor.getInt(hasReadIndex), cursor.getInt(typeFileIndex));
                    cursor.close();
                    //删除音频文件
                    if(voice1.getFileType() == 0) {
                        File recordeFile = voice1.getRecordeFile(context);
                        if (recordeFile.exists()) {
                            recordeFile.delete();
                        }
                    }
                    String sql = "v_user = ? and v_imei = ? and v_time = " + voice1.getTime();
                    db.delete("lovearound_voice", sql,
                            new String[]{voice1.getUser(), voice1.getImei()});
                }
            }
            cursor.close();
            // This lookup decides between insert and update. If it finds a row, that row's v_id is
            // kept in idIndex; otherwise idIndex stays -1.
            cursor = db.query("lovearound_voice", new String[]{"v_id"},
                    "v_user = ? and v_imei = ? and v_time = " + voice.getTime(), new String[]{voice.getUser(), voice.getImei()}, null, null, null);
            int idIndex = -1;
            if (cursor.moveToNext()) {
                idIndex = cursor.getInt(cursor.getColumnIndex("v_id"));
            }
            cursor.close();
            // Only these columns are written, which is fewer than insertVoice writes. The send
            // state, delete flag and position or content columns are not set by this method.
            values.put("v_paly", voice.getHasRead());
            values.put("v_recordetime", voice.getRecordeTime());
            values.put("v_source", voice.getSourceSend());
            if (voice.getSourceSend() == 0) {
                values.put("v_sourid", voice.getSourceID());
            }
            values.put("v_sourtype", voice.getVoiceType());
            values.put("v_time", voice.getTime());
            values.put("v_file_type", voice.getFileType());
            values.put("v_express_index", voice.getExpressIndex());
            // No stored row has this user, imei and time, so the record is inserted. It then gets
            // its row id through last_insert_rowid, in the same way as insertVoice.
            if (idIndex == -1) {
                values.put("v_imei", voice.getImei());
                values.put("v_user", voice.getUser());
                db.insert("lovearound_voice", null,
                        values);
                //获取插入成功后返回的id
                cursor = db.rawQuery("select last_insert_rowid() from lovearound_voice",null);
                int row = -1;
                if (cursor.moveToFirst()){
                    row = cursor.getInt(0);
                    voice.setId(row);
                    Log.e("tag","row id:" + row);
                }
                cursor.close();
            } else {
                // A stored row with this user, imei and time already exists, so it is updated in
                // place, and the caller's bean takes that row's existing v_id.
                String sql = "v_user = ? and v_imei = ? and v_time = " + voice.getTime();
                db.update("lovearound_voice", values, sql,
                        new String[]{voice.getUser(), voice.getImei()});
                voice.setId(idIndex);
            }
        }
        closeDatabase(db);
        change.onChange();
    }

    /**
     * Returns every record of the user, across all imei values, where v_source is 0 or v_sourtype
     * is 4. The list is sorted oldest first and has no limit. The imei comes from each row, and
     * the delete flag and position columns are not read.
     */
    synchronized public ArrayList<ChatBean> getVoiceList(final String user) {
        ArrayList<ChatBean> voicesList = new ArrayList<>();
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query("lovearound_voice", null,
                "v_user = ? and (" +
                        "v_source = 0 or v_sourtype = 4" +
                        " )", new String[]{user}, null, null, "v_time", null);
        // The cursor and the database are closed only inside this branch.
        if (cursor != null) {
            int imeiIndex = cursor.getColumnIndex("v_imei");
            int createDateIndex = cursor.getColumnIndex("v_time");
            int sourceSendIndex = cursor.getColumnIndex("v_source");
            int hasReadIndex = cursor.getColumnIndex("v_paly");
            int recordeIndex = cursor.getColumnIndex("v_recordetime");
            int idIndex = cursor.getColumnIndex("v_id");
            int sourIDIndex = cursor.getColumnIndex("v_sourid");
            int sourTypeIndex = cursor.getColumnIndex("v_sourtype");
            int sendStateIndex = cursor.getColumnIndex("v_sourstate");
            int typeFileIndex = cursor.getColumnIndex("v_file_type");
            int expressInde = cursor.getColumnIndex("v_express_index");
            while (cursor.moveToNext()) {
                // This eight-argument constructor receives the row id, imei, user, source,
                // recorded time, time, read flag and file type. The remaining fields are filled in
                // by setters.
                ChatBean voice = new ChatBean(cursor.getInt(idIndex), cursor.getString(imeiIndex), user,
                        cursor.getInt(sourceSendIndex), cursor.getLong(recordeIndex),
                        cursor.getLong(createDateIndex), cursor.getInt(hasReadIndex), cursor.getInt(typeFileIndex));
                voice.setSourceID(cursor.getString(sourIDIndex));
                voice.setVoiceType(cursor.getInt(sourTypeIndex));
                Log.e("tag","bean.getVoiceType=" + voice.getVoiceType());
                voice.setSendState(cursor.getInt(sendStateIndex));
                voice.setExpressIndex(cursor.getString(expressInde));
                voicesList.add(voice);
            }
            cursor.close();
            closeDatabase(db);
        }
        return voicesList;
    }

    /**
     * Counts the pair's unread incoming rows, meaning v_source 0, v_del_source 0 and v_paly 0,
     * among the types getPagedOtherVoices lists; types 6, 7, 9 and 10 have their own counters
     * below. Any exception leaves num at 0, so a failed query looks like zero unread rows.
     */
    synchronized public int countUnreadVoice(final String user, final String imei) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        int num = 0;
        try{
            db.beginTransaction();
            // count(*) always returns exactly one row, even when nothing matches, so moveToFirst
            // succeeds and column 0 holds the count.
            Cursor cursor = db.rawQuery("select count(*) from lovearound_voice where v_user = ? and " +
                    "v_source = 0 and v_imei = ?  and v_sourtype != 6 and v_sourtype != 7 and v_sourtype != 10 and v_sourtype != 9 and v_del_source = 0 and v_paly = 0",
                    new String[]{user,imei
            });
            cursor.moveToFirst();
            num = (int) cursor.getLong(0);
            cursor.close();
            db.setTransactionSuccessful();
        }catch (Exception e){

        }finally {
            // endTransaction and close are wrapped in their own try so that a failure while
            // cleaning up cannot replace the count that was already read.
            try {
                db.endTransaction();
                closeDatabase(db);
            }catch (Exception e){}
        }
        return num;
    }
    /**
     * Unread counter for v_sourtype 9 with the same source, delete-flag and v_paly filter.
     * markType9Played sets v_paly to 1 on those rows, which brings this count to 0.
     */
    synchronized public int countUnreadType9(final String user, final String imei) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        int num = 0;
        try{
            db.beginTransaction();
            Cursor cursor = db.rawQuery("select count(*) from lovearound_voice where v_user = ? and " +
                            "v_source = 0 and v_imei = ?  and v_sourtype = 9 and v_del_source = 0 and v_paly = 0",
                    new String[]{user,imei
                    });
            cursor.moveToFirst();
            num = (int) cursor.getLong(0);
            cursor.close();
            db.setTransactionSuccessful();
        }catch (Exception e){

        }finally {
            try {
                db.endTransaction();
                closeDatabase(db);
            }catch (Exception e){}
        }
        return num;
    }
    /**
     * Unread counter for v_sourtype 6. It uses the same filter and has the same result of 0 on
     * failure as the other counters.
     */
    synchronized public int countUnreadType6(final String user, final String imei) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        int num = 0;
        try{
            db.beginTransaction();
            Cursor cursor = db.rawQuery("select count(*) from lovearound_voice where v_user = ? and " +
            "v_source = 0 and v_imei = ?  and v_del_source = 0 and v_paly = 0 and v_sourtype = 6",
                    new String[]{user,imei
            });
            cursor.moveToFirst();
            num = (int) cursor.getLong(0);
            cursor.close();
            db.setTransactionSuccessful();
        }catch (Exception e){

        }finally {
            try{
                db.endTransaction();
                closeDatabase(db);
            }catch (Exception e){}
        }
        return num;
    }
    /**
     * Unread counter for v_sourtype 10, built the same way as the type 6 counter with only the
     * type value changed.
     */
    synchronized public int countUnreadType10(final String user, final String imei) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        int num = 0;
        try{
            db.beginTransaction();
            Cursor cursor = db.rawQuery("select count(*) from lovearound_voice where v_user = ? and " +
            "v_source = 0 and v_imei = ?  and v_del_source = 0 and v_paly = 0 and v_sourtype = 10",
                    new String[]{user,imei
            });
            cursor.moveToFirst();
            num = (int) cursor.getLong(0);
            cursor.close();
            db.setTransactionSuccessful();
        }catch (Exception e){

        }finally {
            try {
                db.endTransaction();
                closeDatabase(db);
            }catch (Exception e){}
        }
        return num;
    }
    /**
     * Unread counter for v_sourtype 7. Rows leave the count when markVoicePlayed sets their
     * v_paly, or when they are deleted.
     */
    synchronized public int countUnreadType7(final String user, final String imei) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        int num = 0;
        try{
            db.beginTransaction();
            Cursor cursor = db.rawQuery("select count(*) from lovearound_voice where v_user = ? and " +
            "v_source = 0 and v_imei = ?  and v_del_source = 0 and v_paly = 0 and v_sourtype = 7",
                    new String[]{user,imei
            });
            cursor.moveToFirst();
            num = (int) cursor.getLong(0);
            cursor.close();
            db.setTransactionSuccessful();
        }catch (Exception e){

        }finally {
            try{
                db.endTransaction();
                closeDatabase(db);
            }catch (Exception e){}
        }
        return num;
    }
    //分页查询vtype=6消息
    synchronized public ArrayList<ChatBean> getPagedVoiceType6(final String user, final String imei, final int startIndex[]) {
        ArrayList<ChatBean> voicesList = new ArrayList<>();
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query("lovearound_voice", null,
                "v_user = ? and v_imei = ? and v_del_source != ? and " +
                        " v_sourtype = 6", new String[]{user,imei,"2"}, null, null, "v_time desc ", startIndex[0]+ "," + startIndex[1]);
        if (cursor != null) {
            int timeIndex = cursor.getColumnIndex("v_time");
            int sourceSendIndex = cursor.getColumnIndex("v_source");
            int hasReadIndex = cursor.getColumnIndex("v_paly");
            int recordeIndex = cursor.getColumnIndex("v_recordetime");
            int idIndex = cursor.getColumnIndex("v_id");
            int sourIDIndex = cursor.getColumnIndex("v_sourid");
            int sourTypeIndex = cursor.getColumnIndex("v_sourtype");
            int sendStateIndex = cursor.getColumnIndex("v_sourstate");
            int delAutoIndex = cursor.getColumnIndex("v_del_source");
            int typeFileIndex = cursor.getColumnIndex("v_file_type");// type of file
            int expressIndex = cursor.getColumnIndex("v_express_index");
            int idxAddr = cursor.getColumnIndex("v_position_addr");
            int idxLat = cursor.getColumnIndex("v_po_lat");
            int idxLon = cursor.getColumnIndex("v_po_lon");
            int idxContent = cursor.getColumnIndex("v_po_content");
            int idxContentType = cursor.getColumnIndex("v_po_type");
            // Unlike getVoiceList, the paged readers also copy the delete flag and the position
            // and content columns onto each bean.
            while (cursor.moveToNext()) {
                ChatBean voice = new ChatBean(cursor.getInt(idIndex), imei, user,
                        cursor.getInt(sourceSendIndex), cursor.getLong(recordeIndex),
                        cursor.getLong(timeIndex), cursor.getInt(hasReadIndex), cursor.getInt(typeFileIndex));
                voice.setSourceID(cursor.getString(sourIDIndex));
                voice.setVoiceType(cursor.getInt(sourTypeIndex));
                voice.setSendState(cursor.getInt(sendStateIndex));
                voice.setDelAuto(cursor.getInt(delAutoIndex));
                voice.setExpressIndex(cursor.getString(expressIndex));
                voice.setPositionAddr(cursor.getString(idxAddr));
                voice.setPositionLat(cursor.getString(idxLat));
                voice.setPositionLon(cursor.getString(idxLon));
                voice.setContent(cursor.getString(idxContent));
                voice.setContentType(cursor.getInt(idxContentType));
                voicesList.add(voice);
            }
            cursor.close();
            closeDatabase(db);
        }
        return voicesList;
    }
    //分页查询vtype=7消息
    synchronized public ArrayList<ChatBean> getPagedVoiceType7(final String user, final String imei, final int startIndex[]) {
        ArrayList<ChatBean> voicesList = new ArrayList<>();
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query("lovearound_voice", null,
                "v_user = ? and v_imei = ? and v_del_source != ? and " +
                        " v_sourtype = 7", new String[]{user,imei,"2"}, null, null, "v_time desc ", startIndex[0]+ "," + startIndex[1]);
        if (cursor != null) {
            int timeIndex = cursor.getColumnIndex("v_time");
            int sourceSendIndex = cursor.getColumnIndex("v_source");
            int hasReadIndex = cursor.getColumnIndex("v_paly");
            int recordeIndex = cursor.getColumnIndex("v_recordetime");
            int idIndex = cursor.getColumnIndex("v_id");
            int sourIDIndex = cursor.getColumnIndex("v_sourid");
            int sourTypeIndex = cursor.getColumnIndex("v_sourtype");
            int sendStateIndex = cursor.getColumnIndex("v_sourstate");
            int delAutoIndex = cursor.getColumnIndex("v_del_source");
            int typeFileIndex = cursor.getColumnIndex("v_file_type");// type of file
            int expressIndex = cursor.getColumnIndex("v_express_index");
            int idxAddr = cursor.getColumnIndex("v_position_addr");
            int idxLat = cursor.getColumnIndex("v_po_lat");
            int idxLon = cursor.getColumnIndex("v_po_lon");
            int idxContent = cursor.getColumnIndex("v_po_content");
            int idxContentType = cursor.getColumnIndex("v_po_type");
            while (cursor.moveToNext()) {
                ChatBean voice = new ChatBean(cursor.getInt(idIndex), imei, user,
                        cursor.getInt(sourceSendIndex), cursor.getLong(recordeIndex),
                        cursor.getLong(timeIndex), cursor.getInt(hasReadIndex), cursor.getInt(typeFileIndex));
                voice.setSourceID(cursor.getString(sourIDIndex));
                voice.setVoiceType(cursor.getInt(sourTypeIndex));
                voice.setSendState(cursor.getInt(sendStateIndex));
                voice.setDelAuto(cursor.getInt(delAutoIndex));
                voice.setExpressIndex(cursor.getString(expressIndex));
                voice.setPositionAddr(cursor.getString(idxAddr));
                voice.setPositionLat(cursor.getString(idxLat));
                voice.setPositionLon(cursor.getString(idxLon));
                voice.setContent(cursor.getString(idxContent));
                voice.setContentType(cursor.getInt(idxContentType));
                voicesList.add(voice);
            }
            cursor.close();
            closeDatabase(db);
        }
        return voicesList;
    }
    //分页查询vtype=10消息
    synchronized public ArrayList<ChatBean> getPagedVoiceType10(final String user, final String imei, final int startIndex[]) {
        ArrayList<ChatBean> voicesList = new ArrayList<>();
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query("lovearound_voice", null,
                "v_user = ? and v_imei = ? and v_del_source != ? and " +
                        " v_sourtype = 10", new String[]{user,imei,"2"}, null, null, "v_time desc ", startIndex[0]+ "," + startIndex[1]);
        if (cursor != null) {
            int timeIndex = cursor.getColumnIndex("v_time");
            int sourceSendIndex = cursor.getColumnIndex("v_source");
            int hasReadIndex = cursor.getColumnIndex("v_paly");
            int recordeIndex = cursor.getColumnIndex("v_recordetime");
            int idIndex = cursor.getColumnIndex("v_id");
            int sourIDIndex = cursor.getColumnIndex("v_sourid");
            int sourTypeIndex = cursor.getColumnIndex("v_sourtype");
            int sendStateIndex = cursor.getColumnIndex("v_sourstate");
            int delAutoIndex = cursor.getColumnIndex("v_del_source");
            int typeFileIndex = cursor.getColumnIndex("v_file_type");// type of file
            int expressIndex = cursor.getColumnIndex("v_express_index");
            int idxAddr = cursor.getColumnIndex("v_position_addr");
            int idxLat = cursor.getColumnIndex("v_po_lat");
            int idxLon = cursor.getColumnIndex("v_po_lon");
            int idxContent = cursor.getColumnIndex("v_po_content");
            int idxContentType = cursor.getColumnIndex("v_po_type");
            while (cursor.moveToNext()) {
                ChatBean voice = new ChatBean(cursor.getInt(idIndex), imei, user,
                        cursor.getInt(sourceSendIndex), cursor.getLong(recordeIndex),
                        cursor.getLong(timeIndex), cursor.getInt(hasReadIndex), cursor.getInt(typeFileIndex));
                voice.setSourceID(cursor.getString(sourIDIndex));
                voice.setVoiceType(cursor.getInt(sourTypeIndex));
                voice.setSendState(cursor.getInt(sendStateIndex));
                voice.setDelAuto(cursor.getInt(delAutoIndex));
                voice.setExpressIndex(cursor.getString(expressIndex));
                voice.setPositionAddr(cursor.getString(idxAddr));
                voice.setPositionLat(cursor.getString(idxLat));
                voice.setPositionLon(cursor.getString(idxLon));
                voice.setContent(cursor.getString(idxContent));
                voice.setContentType(cursor.getInt(idxContentType));
                voicesList.add(voice);
            }
            cursor.close();
            closeDatabase(db);
        }
        return voicesList;
    }

    //根据时间删除vtype=6某条消息
    synchronized public void deleteType6ByTime(final String user, final String imei, final String createTime) {
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            db.delete("lovearound_voice", "v_user = ? and v_imei = ? and v_time = ? and " +
                    "v_del_source != ? and " +
                    " v_sourtype = 6", new String[]{user, imei, createTime, "2"});

        } catch (Exception e) {
            return;
        } finally {
            closeDatabase(db);
        }
    }

    //根据时间删除vtype=10某条消息
    synchronized public void deleteType10ByTime(final String user, final String imei, final String createTime) {
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            db.delete("lovearound_voice", "v_user = ? and v_imei = ? and v_time = ? and " +
                    "v_del_source != ? and " +
                    " v_sourtype = 10", new String[]{user, imei, createTime, "2"});

        } catch (Exception e) {
            return;
        } finally {
            closeDatabase(db);
        }
    }
    //一键清除所有vtype=10消息
    synchronized public void deleteAllType10(final String user, final String imei,final InotifyDBhasChange change) {
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            db.delete("lovearound_voice",  "v_user = ? and v_imei = ? and " +
                    "v_del_source != ? and " +
                    " v_sourtype = 10", new String[]{user, imei, "2"});

        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
       if (change !=null){
           change.onChange();
       }
    }
    //一键清除所有vtype=6消息
    synchronized public void deleteAllType6(final String user, final String imei, final InotifyDBhasChange change) {
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            db.delete("lovearound_voice", "v_user = ? and v_imei = ? and " +
                    "v_del_source != ? and " +
                    " v_sourtype = 6", new String[]{user, imei, "2"});

        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
        if (change !=null){
            change.onChange();
        }
    }
    //根据时间删除vtype=7某条消息
    synchronized public void deleteType7ByTime(final String user, final String imei, final String createTime) {
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            db.delete("lovearound_voice", "v_user = ? and v_imei = ? and v_time = ? and " +
                    "v_del_source != ? and " +
                    " v_sourtype = 7", new String[]{user, imei, createTime, "2"});

        } catch (Exception e) {
            return;
        } finally {
            closeDatabase(db);
        }
    }
    //一键清除所有vtype=7消息
    synchronized public void deleteAllType7(final String user, final String imei, final InotifyDBhasChange change) {
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            db.delete("lovearound_voice", "v_user = ? and v_imei = ? and " +
                    "v_del_source != ? and " +
                    " v_sourtype = 7", new String[]{user, imei, "2"});

        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
        if (change !=null){
            change.onChange();
        }
    }


    //标记消息为已读
    synchronized public void markVoicePlayed(final String user,final String imei, final String voicesID, final InotifyDBhasChange change) {
        // Sets v_paly to 1 on the matched rows. This is the value the unread counters treat as
        // read, since they count only v_paly 0.
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("v_paly", 1);
        int num = 0;
        try {
            // voicesID comes in two forms. An id that starts with "SG" carries a time: "SG123456"
            // becomes 123456 and matches by user, imei and v_time. Any other string is taken as a
            // v_id. A non-numeric remainder makes parseLong throw NumberFormatException, which
            // leads to err.
            if (voicesID.startsWith("SG")) {
                // replace removes every occurrence of "SG", not only the prefix.
                String vTime = voicesID.replace("SG","");
                String sql = "v_user = ? and v_imei = ? and v_time = " + Long.parseLong(vTime);
                num = db.update("lovearound_voice", values,sql,
                         new String[]{user,imei});
            } else {
                String sql = "v_user = ? and v_imei = ? and v_id = ? ";
                num = db.update("lovearound_voice", values,sql,
                         new String[]{user, imei,voicesID});
            }

        }catch (Exception e){
            change.err();
            return;
        } finally {
            closeDatabase(db);
        }
        Log.e("tag", "更新语音已播放信息的条数：" + num);
        // onChange fires only if at least one row changed. A valid id that matches nothing
        // produces no callback at all, neither onChange nor err.
        if (num > 0 && change !=null){
            change.onChange();
        }
    }
    //一键标记已读vtype=9消息
    synchronized public void markType9Played(final String user,final String imei) {
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("v_paly", 1);
        try {
                String sql = "v_user = ? and v_imei = ? and v_sourtype =  9";
                db.update("lovearound_voice", values,sql,
                         new String[]{user, imei});
        }catch (Exception e){
           return;
        } finally {
            closeDatabase(db);
        }

    }
    //一键标记已读
    synchronized public void markVoicesPlayed(final String user, final String imei, ArrayList<ChatBean> already,final InotifyDBhasChange change) {
        // Updates each bean's row by its v_id, one statement per bean and with no transaction. If
        // a statement fails, the earlier beans stay marked and err is called. A null list throws
        // inside the try and also ends in err. An empty list goes straight to onChange.
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("v_paly", 1);
        try {
            int len = already.size();

            for(int i=0;i<len;i++) {

                    String sql = "v_user = ? and v_imei = ? and v_id = ? ";
                    db.update("lovearound_voice", values,sql,
                             new String[]{user, imei,String.valueOf(already.get(i).getId())});

            }
        }catch (Exception e){
            change.err();
            return;
        } finally {
            closeDatabase(db);
        }
        change.onChange();
    }
    /**
     * update  the voice send state from the "id" to the "newState"
     */
    synchronized public void updateVoiceSendState(final String user,final String imei, final String voiceid,
                                                  final int newState,final InotifyDBhasChange change) {
        // Writes newState into v_sourstate. That column is read back as the bean's send state by
        // getVoiceList and the paged readers.
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int num = 0;
        ContentValues values = new ContentValues();
        values.put("v_sourstate", newState);

        try {

            // The "SG" form matches by user and time only, without the imei. For example,
            // "SG123456" updates every row of the user at time 123456 on any imei. The plain form
            // matches v_id together with the user and imei.
            if (voiceid.startsWith("SG")) {
                String vTime = voiceid.replace("SG","");
                String sql = "v_user = ? and v_time = " + Long.parseLong(vTime);
                num = db.update("lovearound_voice", values,sql,
                        new String[]{user});
                Log.e("tag","V_time：" + vTime);
            } else {
                String sql = "v_user = ? and v_imei = ? and v_id = ? ";
                Log.e("tag", "更新语音已播放信息的条数：" + user + ";" + imei + ";" +voiceid);
                num = db.update("lovearound_voice", values,sql,
                        new String[]{user, imei,voiceid});
            }
        }catch (Exception e){
            change.err();
            return;
        } finally {
            closeDatabase(db);
        }
        Log.e("tag", "更新语音已播放信息的条数：" + num);
        // As in markVoicePlayed, a successful update that matches no row reports nothing.
        if (num > 0 && change !=null){
            change.onChange();
        }
    }
    /**
     * query a page of voice records except those of type 6, 7, 9 and 10
     */
    synchronized public ArrayList<ChatBean> getPagedOtherVoices(final String user, final String imei, final int startIndex[]) {
        ArrayList<ChatBean> voicesList = new ArrayList<>();
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query("lovearound_voice", null,
                "v_user = ? and v_imei = ? and v_sourtype != 6 and v_sourtype != 7 and v_sourtype != 10 and v_sourtype != 9 and v_del_source != ? "
                , new String[]{user,imei,"2"}, null, null, "v_time desc ", startIndex[0] + "," + startIndex[1]);
        if (cursor != null) {
            int timeIndex = cursor.getColumnIndex("v_time");
            int sourceSendIndex = cursor.getColumnIndex("v_source");
            int hasReadIndex = cursor.getColumnIndex("v_paly");
            int recordeIndex = cursor.getColumnIndex("v_recordetime");
            int idIndex = cursor.getColumnIndex("v_id");
            int sourIDIndex = cursor.getColumnIndex("v_sourid");
            int sourTypeIndex = cursor.getColumnIndex("v_sourtype");
            int sendStateIndex = cursor.getColumnIndex("v_sourstate");
            int delAutoIndex = cursor.getColumnIndex("v_del_source");
            int typeFileIndex = cursor.getColumnIndex("v_file_type");// type of file
            int expressIndex = cursor.getColumnIndex("v_express_index");
            int idxAddr = cursor.getColumnIndex("v_position_addr");
            int idxLat = cursor.getColumnIndex("v_po_lat");
            int idxLon = cursor.getColumnIndex("v_po_lon");
            int idxContent = cursor.getColumnIndex("v_po_content");
            int idxContentType = cursor.getColumnIndex("v_po_type");
            while (cursor.moveToNext()) {
                ChatBean voice = new ChatBean(cursor.getInt(idIndex), imei, user,
                        cursor.getInt(sourceSendIndex), cursor.getLong(recordeIndex),
                        cursor.getLong(timeIndex), cursor.getInt(hasReadIndex), cursor.getInt(typeFileIndex));
                voice.setSourceID(cursor.getString(sourIDIndex));
                voice.setVoiceType(cursor.getInt(sourTypeIndex));
                voice.setSendState(cursor.getInt(sendStateIndex));
                voice.setDelAuto(cursor.getInt(delAutoIndex));
                voice.setExpressIndex(cursor.getString(expressIndex));
                voice.setPositionAddr(cursor.getString(idxAddr));
                voice.setPositionLat(cursor.getString(idxLat));
                voice.setPositionLon(cursor.getString(idxLon));
                voice.setContent(cursor.getString(idxContent));
                voice.setContentType(cursor.getInt(idxContentType));
                voicesList.add(voice);
            }
            cursor.close();
            closeDatabase(db);
        }
        return voicesList;
    }

    /**
     * Filters on v_file_type 9, not on v_sourtype 9. It excludes only v_sourtype 6, 7 and 10, so
     * rows with v_sourtype 9 appear whenever their file type is 9. Paging and the v_del_source 2
     * exclusion work as in the other readers.
     */
    synchronized public ArrayList<ChatBean> getPagedVoiceFileType9(final String user, final String imei, final int startIndex[]) {
        ArrayList<ChatBean> voicesList = new ArrayList<>();
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query("lovearound_voice", null,
                "v_user = ? and v_imei = ? and v_sourtype != 6 and v_sourtype != 7 and v_sourtype != 10 " +
                        "and v_file_type = 9 and v_del_source != ? "
                , new String[]{user,imei,"2"}, null, null, "v_time desc ", startIndex[0] + "," + startIndex[1]);
        if (cursor != null) {
            int timeIndex = cursor.getColumnIndex("v_time");
            int sourceSendIndex = cursor.getColumnIndex("v_source");
            int hasReadIndex = cursor.getColumnIndex("v_paly");
            int recordeIndex = cursor.getColumnIndex("v_recordetime");
            int idIndex = cursor.getColumnIndex("v_id");
            int sourIDIndex = cursor.getColumnIndex("v_sourid");
            int sourTypeIndex = cursor.getColumnIndex("v_sourtype");
            int sendStateIndex = cursor.getColumnIndex("v_sourstate");
            int delAutoIndex = cursor.getColumnIndex("v_del_source");
            int typeFileIndex = cursor.getColumnIndex("v_file_type");// type of file
            int expressIndex = cursor.getColumnIndex("v_express_index");
            int idxAddr = cursor.getColumnIndex("v_position_addr");
            int idxLat = cursor.getColumnIndex("v_po_lat");
            int idxLon = cursor.getColumnIndex("v_po_lon");
            int idxContent = cursor.getColumnIndex("v_po_content");
            int idxContentType = cursor.getColumnIndex("v_po_type");
            while (cursor.moveToNext()) {
                ChatBean voice = new ChatBean(cursor.getInt(idIndex), imei, user,
                        cursor.getInt(sourceSendIndex), cursor.getLong(recordeIndex),
                        cursor.getLong(timeIndex), cursor.getInt(hasReadIndex), cursor.getInt(typeFileIndex));
                voice.setSourceID(cursor.getString(sourIDIndex));
                voice.setVoiceType(cursor.getInt(sourTypeIndex));
                voice.setSendState(cursor.getInt(sendStateIndex));
                voice.setDelAuto(cursor.getInt(delAutoIndex));
                voice.setExpressIndex(cursor.getString(expressIndex));
                voice.setPositionAddr(cursor.getString(idxAddr));
                voice.setPositionLat(cursor.getString(idxLat));
                voice.setPositionLon(cursor.getString(idxLon));
                voice.setContent(cursor.getString(idxContent));
                voice.setContentType(cursor.getInt(idxContentType));
                voicesList.add(voice);
            }
            cursor.close();
            closeDatabase(db);
        }
        return voicesList;
    }

    //跟踪器通知
    /**
     * insert a notice into the notice table as unread, then call back with the notice
     */
    synchronized public void insertNotice(Context context,final TrackerNoticeData notice, final InotifyDBhasChange change) {
        // Nothing here is inside try, so an insert failure that throws reaches the caller and
        // skips both the close and the callback.
        ContentValues values = new ContentValues();
        final SQLiteDatabase db;
        db = databaseHelper.getWritableDatabase();
            values.put("n_imei", notice.imei);
            values.put("n_user_id", notice.memberId);
            values.put("n_fun_name", notice.functionName);
            values.put("n_title", notice.title);
            values.put("n_content", notice.content);
            // The operation time, latitude and longitude are stored as text through string
            // concatenation. getNoticePage reads them back as strings.
            values.put("n_op_time", "" + notice.operationTime);
            values.put("n_type", notice.type);
            values.put("n_po_lat", "" + notice.latitude);
            values.put("n_po_lon", "" + notice.longitude);
            // A new notice starts with n_unread 0, which is the value countUnreadNotices counts.
            // markNoticeUnread and markAllNoticesUnread change it to 1, which removes the notice
            // from that count.
            values.put("n_unread", 0);
            db.insert("lovearound_notice", null,
                    values);
        closeDatabase(db);
        // The same notice object is passed back. The insert's row id is not read, so the notice's
        // own id is not updated here.
        change.onChange(notice);
    }

    /**
     * query a page of 30 notices of the user, newest first
     */
    synchronized public ArrayList<TrackerNoticeData> getNoticePage(final String id,final String user,final int page) {
        // Only the user filters the rows; the id argument does not narrow the query.
        ArrayList<TrackerNoticeData> noticeList = new ArrayList<TrackerNoticeData>();
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // LIMIT and OFFSET are attached to the order-by string, and page is used directly as the
        // row offset. So page 1 skips just one notice. To get the second block of 30, pass 30,
        // which yields "n_id desc LIMIT 30 OFFSET 30" and returns the 31st to 60th newest notices.
        String order = "n_id desc LIMIT 30 OFFSET " + page;
        db.beginTransaction();
        Cursor cursor = db.query("lovearound_notice", null, "n_user_id = ?", new String[]{user}, null, null, order, null);
        if (cursor != null) {
            int idIndex = cursor.getColumnIndex("n_id");
            int idImei = cursor.getColumnIndex("n_imei");
            int idUser = cursor.getColumnIndex("n_user_id");
            int idFun = cursor.getColumnIndex("n_fun_name");
            int idTitle = cursor.getColumnIndex("n_title");
            int idContent = cursor.getColumnIndex("n_content");
            int idOpTime = cursor.getColumnIndex("n_op_time");
            int idLat = cursor.getColumnIndex("n_po_lat");
            int idLon = cursor.getColumnIndex("n_po_lon");
            int idType = cursor.getColumnIndex("n_type");
            int idUnread = cursor.getColumnIndex("n_unread");
            while (cursor.moveToNext()) {
                TrackerNoticeData notice = new TrackerNoticeData(
                        cursor.getInt(idIndex),
                        cursor.getString(idImei),
                        user,
                        cursor.getString(idFun),
                        cursor.getString(idTitle),
                        cursor.getString(idContent),
                        cursor.getString(idOpTime),
                        cursor.getString(idLat),
                        cursor.getString(idLon),
                        cursor.getInt(idType),
                        cursor.getInt(idUnread));
                noticeList.add(notice);
            }
            // The transaction is ended, and the cursor and database closed, only in this branch,
            // after every row has been read.
            db.setTransactionSuccessful();
            db.endTransaction();
            cursor.close();
            closeDatabase(db);
        }
        return noticeList;
    }

    /**
     * Counts the user's notices still at n_unread 0 across every imei. Any exception returns 0.
     */
    synchronized public int countUnreadNotices(String user) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        int num = 0;
        try {
            db.beginTransaction();
            String sql = "select count(*) from lovearound_notice where n_user_id = ?  and n_unread = 0";
            Cursor cursor = db.rawQuery(sql,
                    new String[]{user});
            cursor.moveToFirst();
            num = (int) cursor.getLong(0);
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            try {
                db.endTransaction();
                closeDatabase(db);
            } catch (Exception e) {
            }
        }
        return num;
    }

    /**
     * set the "n_unread" field to 1 where n_id = id
     */
    synchronized public void markNoticeUnread(final String user, final String imei, final String id, final InotifyDBhasChange change) {
        // The row is matched by n_id alone; the user and imei do not narrow the update. If no row
        // changes, no callback is made. On an exception, err is called without a null check.
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count = 0;
        ContentValues values = new ContentValues();
        values.put("n_unread", 1);
        try {
            String sql = "n_id = ? ";
            count = db.update("lovearound_notice", values, sql, new String[]{id});
        } catch (Exception e) {
            change.err();
            return;
        } finally {
            closeDatabase(db);
        }
        if (count > 0 && change != null) {
            change.onChange();
        }
    }

    /**
     * Does nothing at all, not even a callback, for a null or empty list. Each id is appended to
     * the where clause as an integer, so "n_id=7" deletes notice 7.
     */
    public void deleteNoticesByIds(List<Integer> idList, final InotifyDBhasChange change) {
        synchronized (this) {
            if (idList == null || idList.size() < 1) {
                return;
            }
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            // A failure on one id is swallowed and the loop goes on, so the other ids are still
            // deleted, and onChange runs even if some deletes failed.
            for (int id : idList){
                try {
                    // Java monitors are reentrant, so taking this lock again inside the outer
                    // block on the same object does not block.
                    synchronized (this) {
                        db.delete("lovearound_notice", "n_id=" + id, null);
                    }
                } catch (Exception e) {
                }
            }
            closeDatabase(db);
            if (change != null) {
                change.onChange();
            }
        }
    }

    /**
     * Sets n_unread to 1 on every notice of the user in one transaction, which brings
     * countUnreadNotices to 0 for that user.
     */
    public synchronized void markAllNoticesUnread(final String user,final String imei, final InotifyDBhasChange change) {
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();

        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("n_unread", 1);
            String sql = "n_user_id = ?";
            db.update("lovearound_notice", values, sql,
                    new String[]{user});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            change.err();
            return;
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }
        change.onChange();
    }
    //app 使用统计

    public synchronized void insertAppUsage(final X2AppData appData,final InotifyDBhasChange change) {
        // Each field of appData is copied into the same-named column. create_time is set here from
        // the current clock rather than taken from appData.
        ContentValues values = new ContentValues();
        final SQLiteDatabase db;
        db = databaseHelper.getWritableDatabase();
        try {
            values.put("app_name", appData.appName);
            values.put("app_package_name", appData.packageName);
            values.put("app_imei", appData.imei);
            values.put("app_use_time", appData.useTime);
            values.put("app_url", appData.url);
            values.put("app_type", appData.appType);
            values.put("app_duration", appData.duration);
            values.put("app_duration_count", appData.durationCount);
            values.put("app_duration_date", appData.durationDate);
            values.put("app_duration_detail", appData.durationDetail);
            // create_time is read back through SQLite's datetime() in getLatestUsageTime, so the
            // string produced here has to be in a form datetime() can parse; otherwise that
            // function yields NULL for the row.
            values.put("create_time", Utils.getTimeFromSec(System.currentTimeMillis()));
            values.put("app_start_time", appData.startTime);
            values.put("app_end_time", appData.endTime);
            values.put("app_lon", appData.longitude);
            values.put("app_lat", appData.latitude);
            db.insert("lovearound_app_usage", null,
                    values);
        }catch (Exception e){
            e.getCause();
        } finally {
            closeDatabase(db);
        }
        // The catch only reads the cause, so a failed insert still reaches this callback with the
        // app data.
        if (change != null) {
            change.onChange(appData);
        }

    }

    /**
     * Returns the latest create_time for the imei, normalised by datetime(). When the imei has no
     * rows, max() yields NULL and getString returns null. A failure returns an empty string
     * instead, so callers see three different results: a time, null, or "".
     */
    public synchronized String getLatestUsageTime(final String imei) {
        String endTime = null;
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        try {
            db.beginTransaction();
            String sql = "select max(datetime(create_time)) from lovearound_app_usage where app_imei = ? ";
            Cursor cursor = db.rawQuery(sql,
                    new String[]{imei});
            cursor.moveToFirst();
            endTime = cursor.getString(0);
            cursor.close();
            db.setTransactionSuccessful();
        }catch (Exception e){
            endTime = "";
        } finally {
            try {
                db.endTransaction();
                closeDatabase(db);
            }catch (Exception e){}
        }
        return endTime;
    }
    /**查询top app 5*/
    public synchronized ArrayList<X2AppData> getTopAppUsage(final String imei, final String date) {
        // Returns at most 5 rows for the imei and day. date is compared against
        // date(app_duration_date), so it has to be in the form date() returns. Rows are grouped by
        // package, so each package appears once.
        ArrayList<X2AppData> dataArrayList = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        try {
            db.beginTransaction();
            // Grouping without an aggregate means SQLite takes the name, duration and start time
            // of each package from one of that package's rows. The groups are then ordered by
            // app_duration_date, descending.
            Cursor cursor = db.query("lovearound_app_usage", null,
                    "app_imei = ? and date(app_duration_date) = ?", new String[]{imei,date}, "app_package_name", null, "app_duration_date desc", "5");
            if (cursor == null){
                // Returning from inside try still runs finally, which ends the transaction and
                // closes the database. Because the transaction was not marked successful it rolls
                // back, which changes nothing for a read.
                return dataArrayList;
            }
            int idxImei = cursor.getColumnIndex("app_imei");
            int idxName = cursor.getColumnIndex("app_name");
            int idxPkName = cursor.getColumnIndex("app_package_name");
            int idxUsageTime = cursor.getColumnIndex("app_use_time");
            int idxUrl = cursor.getColumnIndex("app_url");
            int idxDuration = cursor.getColumnIndex("app_duration");
            int idxStartTime = cursor.getColumnIndex("app_start_time");
            while (cursor.moveToNext()){
                X2AppData data = new X2AppData(cursor.getString(idxImei),
                        cursor.getString(idxName),
                        cursor.getString(idxPkName),
                        cursor.getString(idxUrl),
                        cursor.getInt(idxUsageTime),
                        cursor.getInt(idxDuration),
                        cursor.getString(idxStartTime));
                dataArrayList.add(data);

            }
            db.setTransactionSuccessful();
            cursor.close();
            return dataArrayList;
        }catch (Exception e){
            e.getCause();
            return dataArrayList;
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }


    }
    //查询APP 统计
    public synchronized ArrayList<X2AppData> getTopAppSummary(final String imei, final String date) {
        // Top five packages by total use on one day. Aliasing the sum as app_duration lets the
        // same getColumnIndex lookup as the other readers find it. For example, a package with
        // rows of 10 and 20 becomes one entry with app_duration 30. Other columns come from one
        // row of that package's group.
        ArrayList<X2AppData> dataArrayList = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        try {
            db.beginTransaction();
            Cursor cursor = db.query("lovearound_app_usage", new String[]{"app_imei",
                            "app_name",
                            "app_package_name",
                            "app_url",
                            "app_use_time",
                            "sum(app_duration) as app_duration",
                            "app_start_time",

                    },
                    "app_imei = ? and date(app_duration_date) = ?", new String[]{imei,date}, "app_package_name", null, "sum(app_duration) desc", "5");
            if (cursor == null) {
                return dataArrayList;
            }
            int idxImei = cursor.getColumnIndex("app_imei");
            int idxName = cursor.getColumnIndex("app_name");
            int idxPkName = cursor.getColumnIndex("app_package_name");
            int idxUrl = cursor.getColumnIndex("app_url");
            int idxUsageTime = cursor.getColumnIndex("app_use_time");
            int idxDuration = cursor.getColumnIndex("app_duration");
            int idxStartTime = cursor.getColumnIndex("app_start_time");
            while (cursor.moveToNext()) {
                X2AppData data = new X2AppData(cursor.getString(idxImei),
                        cursor.getString(idxName),
                        cursor.getString(idxPkName),
                        cursor.getString(idxUrl),
                        cursor.getInt(idxUsageTime),
                        cursor.getInt(idxDuration),
                        cursor.getString(idxStartTime));
                dataArrayList.add(data); 
            }
            db.setTransactionSuccessful();
            cursor.close();
            return dataArrayList;
        }catch (Exception e){
            e.getCause();
            return dataArrayList;
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }

    }

    //app统计查询
    public synchronized ArrayList<X2AppData> getAppUsageList(final String imei, final String date) {
        // Returns every usage row of the imei on the given day, one X2AppData per row, in no
        // defined order and without grouping.
        ArrayList<X2AppData> dataArrayList = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        try {
            db.beginTransaction();
            Cursor cursor = db.query("lovearound_app_usage",
                    new String[]{"app_imei",
                            "app_name",
                            "app_package_name",
                            "app_url",
                            "app_use_time",
                            "app_duration",
                            "app_duration_count",
                            "app_start_time"
                    },
                    "app_imei = ? and date(app_duration_date) = ?",
                    new String[]{imei,date}, null, null, null, null);
            if (cursor == null){
                return dataArrayList;
            }
            int idxImei = cursor.getColumnIndex("app_imei");
            int idxName = cursor.getColumnIndex("app_name");
            int idxPkName = cursor.getColumnIndex("app_package_name");
            int idxUrl = cursor.getColumnIndex("app_url");
            int idxUsageTime = cursor.getColumnIndex("app_use_time");
            int idxDuration = cursor.getColumnIndex("app_duration");
            int idxCount = cursor.getColumnIndex("app_duration_count");
            int idxStartTime = cursor.getColumnIndex("app_start_time");
            while (cursor.moveToNext()){
                // In this fifteen-argument constructor, the positions this query does not supply
                // are filled with 0, empty strings or 0.0. The positions that are filled are the
                // imei, name, package, url, use time, duration, count and start time.
                X2AppData data = new X2AppData(cursor.getString(idxImei),
                        cursor.getString(idxName),
                        cursor.getString(idxPkName),
                        cursor.getString(idxUrl),
                        cursor.getInt(idxUsageTime),
                        0,
                        cursor.getInt(idxDuration),
                        cursor.getInt(idxCount),
                        "",
                        "",
                        "",
                        cursor.getString(idxStartTime),
                        "",
                        0.0,
                        0.0);
                dataArrayList.add(data);

            }
            db.setTransactionSuccessful();
            cursor.close();
            return dataArrayList;
        }catch (Exception e){
            e.getCause();
            return dataArrayList;
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }
    }

    //按应用包名查询
    public synchronized ArrayList<X2AppData> getAppUsageByPackage(final String imei, final String date, final String packageName) {
        // Sums the durations and counts of one package on one day. The query has aggregates and no
        // group by, so it returns exactly one row even when nothing matches. In that case the row
        // holds NULLs: getString gives null and getInt gives 0.
        ArrayList<X2AppData> dataArrayList = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        try {
            db.beginTransaction();
            Cursor cursor = db.query("lovearound_app_usage",
                    new String[]{"app_imei",
                            "app_name",
                            "app_package_name",
                            "app_url",
                            "app_use_time",
                            "sum(app_duration) as app_duration",
                            "sum(app_duration_count) as app_duration_count",
                            "app_start_time"
                    },
                    "app_imei = ? and date(app_duration_date) = ? and app_package_name = ? ",
                    new String[]{imei,date,packageName}, null, null, null, null);
            if (cursor == null){
                return dataArrayList;
            }
            int idxImei = cursor.getColumnIndex("app_imei");
            int idxName = cursor.getColumnIndex("app_name");
            int idxPkName = cursor.getColumnIndex("app_package_name");
            int idxUrl = cursor.getColumnIndex("app_url");
            int idxUsageTime = cursor.getColumnIndex("app_use_time");
            int idxDuration = cursor.getColumnIndex("app_duration");
            int idxCount = cursor.getColumnIndex("app_duration_count");
            int idxStartTime = cursor.getColumnIndex("app_start_time");
            while (cursor.moveToNext()){
                X2AppData data = new X2AppData(cursor.getString(idxImei),
                        cursor.getString(idxName),
                        cursor.getString(idxPkName),
                        cursor.getString(idxUrl),
                        cursor.getInt(idxUsageTime),
                        0,
                        cursor.getInt(idxDuration),
                        cursor.getInt(idxCount),
                        "",
                        "",
                        "",
                        cursor.getString(idxStartTime),
                        "",
                        0.0,
                        0.0);
                dataArrayList.add(data);

            }
            db.setTransactionSuccessful();
            cursor.close();
            return dataArrayList;
        }catch (Exception e){
            e.getCause();
            return dataArrayList;
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }
    }

    //按应用包名和日期查询详情
    public synchronized ArrayList<DayUseInfoData> getDayUseInfoByPackage(final String imei, final String date, final String packageName) {
        // One entry per stored row of the package on that day, with its latitude, longitude,
        // duration and start time. This gives the places and times of each use.
        ArrayList<DayUseInfoData> dataArrayList = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        try {
            db.beginTransaction();
            Cursor cursor = db.query("lovearound_app_usage",
                    null,
                    "app_imei = ? and date(app_duration_date) = ? and app_package_name = ? ",
                    new String[]{imei,date,packageName}, null, null, null, null);
            if (cursor == null){
                return dataArrayList;
            }
            int idxDuration = cursor.getColumnIndex("app_duration");
            int idxStartTime = cursor.getColumnIndex("app_start_time");
            int idxLat = cursor.getColumnIndex("app_lat");
            int idxLon = cursor.getColumnIndex("app_lon");
            while (cursor.moveToNext()){
                DayUseInfoData data = new DayUseInfoData(cursor.getDouble(idxLat),
                        cursor.getDouble(idxLon),
                        cursor.getInt(idxDuration),
                        cursor.getString(idxStartTime)
                );
                dataArrayList.add(data);

            }
            db.setTransactionSuccessful();
            cursor.close();
            return dataArrayList;
        }catch (Exception e){
            e.getCause();
            return dataArrayList;
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }
    }

    /** 查询一周7天的用户统计 返回 **/
    public synchronized ArrayList<X2AppData> getWeeklyAppUsage(final String imei, final String packageName) {
        // Returns the single busiest start slot of each day for one package over the week, newest
        // day first. The inner query sums the durations per day and per slot, where a slot is the
        // first two characters of app_start_time. The outer query keeps the largest sum of each
        // day. Because SQLite takes the bare columns from the row that holds max(), the start time
        // and name belong to that winning slot.
        ArrayList<X2AppData> dataArrayList = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        try {
            db.beginTransaction();
            // substr(app_start_time, 0, 3) in SQLite returns the first two characters, the same
            // text as substr(..., 1, 2) in getDayUseLocations. For example, a day whose "08" slot
            // sums to 15 + 5 = 20 and whose "14" slot sums to 30 is returned with app_duration 30
            // and start time "14".
            String sql = "select tmp.app_name, max(tmp.mins) as app_duration, tmp.app_start_time, tmp.app_duration_date from "+
                    "(select app_name, SUM(app_duration) as 'mins', substr(app_start_time, 0, 3) as 'app_start_time', date(app_duration_date) as 'app_duration_date' from "+
                    "lovearound_app_usage where app_imei = ? and app_package_name = ? and app_duration_date BETWEEN date('now', '-6 day') AND date('now', '+1 day') group by substr(app_start_time, 0, 3), date(app_duration_date) order by SUM(app_duration) desc) tmp "+
                    "group by tmp.app_duration_date order by tmp.app_duration_date desc ";
            Cursor cursor = db.rawQuery(sql, new String[]{imei, packageName});
            if (cursor == null) {
                return dataArrayList;
            }

            int idxName = cursor.getColumnIndex("app_name");
            int idxDuration = cursor.getColumnIndex("app_duration");
            int idxDate = cursor.getColumnIndex("app_duration_date");
            int idxStartTime = cursor.getColumnIndex("app_start_time");
            while (cursor.moveToNext()) {
                // Only the name, duration, date and start time are taken from the row; every other
                // constructor position gets a blank value.
                X2AppData data = new X2AppData("",
                        cursor.getString(idxName),
                        "",
                        "",
                        0,
                        0,
                        cursor.getInt(idxDuration),
                        0,
                        cursor.getString(idxDate),
                        "",
                        "",
                        cursor.getString(idxStartTime),
                        "",
                        0.0,
                        0.0);
                dataArrayList.add(data);

            }
            db.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            e.getCause();
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }
        return dataArrayList;
    }

    /**删除某日期的用户统计**/
    public synchronized void deleteAppUsageByDate(final String dateTime,final String imei){
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            String sql = "DELETE FROM lovearound_app_usage where date(app_duration_date) = ? and app_imei = ?";
            db.execSQL(sql, new String[]{dateTime.substring(0,10), imei});
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.getCause();
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }

    }

    /**
     * date is matched as a prefix of app_duration_date through LIKE date%, and the rows are not
     * filtered by package. app_time is the first two characters of each start time.
     */
    public synchronized List<DayUseInfoData> getDayUseLocations(final String imei, final String date) {
        List<DayUseInfoData> dataList = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        try {
            db.beginTransaction();
            String sql = "select app_duration , substr(app_start_time ,1,2)'app_time', app_lat , app_lon " +
                    "from lovearound_app_usage  where app_duration_date  like ?  and app_imei = ? ";
            Cursor cursor = db.rawQuery(sql, new String[]{date+"%", imei});
            if (cursor == null) {
                return dataList;
            }
            int idxTime = cursor.getColumnIndex("app_time");
            int idxDuration = cursor.getColumnIndex("app_duration");
            int idxLat = cursor.getColumnIndex("app_lat");
            int idxLon = cursor.getColumnIndex("app_lon");
            while (cursor.moveToNext()) {
                DayUseInfoData data = new DayUseInfoData(cursor.getDouble(idxLat),
                        cursor.getDouble(idxLon),
                        cursor.getInt(idxDuration),
                        cursor.getString(idxTime));
                dataList.add(data);
            }
            db.setTransactionSuccessful();
            cursor.close();
            return dataList;
        }catch (Exception e){
            e.getCause();
            return dataList;
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }
    }

    //用户行为趋势统计查询
    public synchronized ArrayList<UseTrendTimeData> getUseTrendTimes(final String imei, final String days) {
        // Sums app_duration per app_type over the last days days, ascending by type. days is text.
        // "7" becomes the bound modifier "-7 day", so the lower bound is date('now', '-7 day') and
        // the upper bound is today's date.
        ArrayList<UseTrendTimeData> dataList = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        try {
            db.beginTransaction();
            // the day offset is bound as the date() modifier, e.g. "-7 day"
            String sql = " select app_type,SUM(app_duration)'duration' from lovearound_app_usage" +
                    " where  app_imei =?  and app_duration_date between " +
                    " date('now', ?) AND date('now') group by app_type  order by app_type asc";
            Cursor cursor = db.rawQuery(sql, new String[]{imei, "-" + days + " day"});
            if (cursor == null) {
                return dataList;
            }

            int idxType = cursor.getColumnIndex("app_type");
            int idxDuration = cursor.getColumnIndex("duration");

            while (cursor.moveToNext()) {
                // Here the constructor takes the summed duration first and the type second, which
                // is the reverse of the column order in the query.
                UseTrendTimeData data = new UseTrendTimeData(
                        cursor.getInt(idxDuration),
                        cursor.getInt(idxType)
                );

                dataList.add(data);

            }
            db.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            e.getCause();
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }
        return dataList;
    }

    //查询某类型的用户使用活动统计
    public synchronized List<UseTrendData> getUseTrendByType(final String imei, final String type, final String days) {
        // Per-day totals of duration and count for one app_type over the last days days, oldest
        // day first. The type and the day modifier are bound as strings, in the same way as in
        // getUseTrendTimes.
        List<UseTrendData> dataList = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        try {
            db.beginTransaction();
            // the day offset is bound as the date() modifier, e.g. "-7 day"
            String sql = "select app_type , date( app_duration_date ) as 'app_date' , " +
                    "SUM( app_duration ) as 'total_time' ,SUM( app_duration_count ) as 'total_count' " +
                    "from lovearound_app_usage  where app_imei  = ?  and app_type =? " +
                    "and app_duration_date between date('now',?) and " +
                    "date('now') group by app_date order by app_date asc";
            Cursor cursor = db.rawQuery(sql, new String[]{imei,type,"-" + days + " day"});
            if (cursor == null) {
                return dataList;
            }
            int idxDate = cursor.getColumnIndex("app_date");
            int idxTime = cursor.getColumnIndex("total_time");
            int idxCount = cursor.getColumnIndex("total_count");
            int idxType = cursor.getColumnIndex("app_type");
            while (cursor.moveToNext()) {
                UseTrendData data = new UseTrendData(
                        cursor.getString(idxDate),
                        cursor.getInt(idxType),
                        cursor.getInt(idxTime),
                        cursor.getInt(idxCount));
                dataList.add(data);
            }
            db.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e){
            e.getCause();
        } finally {
            db.endTransaction();
            closeDatabase(db);
    }
        return dataList;
    }

    //行为趋势统计内某一类别按应用统计
    public synchronized List<UseTrendAppData> getUseTrendByApp(final String imei, final String type, final String days) {
        // Totals per package within one app_type over the window, largest duration first. The name
        // comes from one row of each package's group. The type is bound before the imei here, so
        // the order of the arguments has to match the order of the placeholders.
        List<UseTrendAppData> dataList = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        try {
            db.beginTransaction();
            // the day offset is bound as the date() modifier, e.g. "-7 day"
            String sql = "select app_name ,app_type, SUM(app_duration) as 'app_duration' , " +
                    "SUM(app_duration_count)as 'app_count' from lovearound_app_usage " +
                    "where app_type =? and app_imei =? and app_duration_date BETWEEN date('now', ?) AND date('now') " +
                    "group by app_package_name order by SUM(app_duration) desc";
            Cursor cursor = db.rawQuery(sql, new String[]{type, imei, "-" + days + " day"});
            if (cursor == null) {
                return dataList;
            }
            int idxName = cursor.getColumnIndex("app_name");
            int idxType = cursor.getColumnIndex("app_type");
            int idxDuration = cursor.getColumnIndex("app_duration");
            int idxCount = cursor.getColumnIndex("app_count");
            while (cursor.moveToNext()) {
                UseTrendAppData data = new UseTrendAppData(
                        cursor.getString(idxName),
                        cursor.getInt(idxType),
                        cursor.getInt(idxDuration),
                        cursor.getInt(idxCount));
                dataList.add(data);
            }
            db.setTransactionSuccessful();
            cursor.close();
        }catch (Exception e){
            e.getCause();
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }return dataList;
    }

    //查询某一应用的使用趋势
    public synchronized List<UseTrendData> getUseTrendForApp(final String imei, final int type, final int days, final String packageName) {
        // Same per-day totals as getUseTrendByType, further restricted to one package. Here days
        // is an int appended to the statement text instead of being bound, so 30 gives
        // date('now','-30 day'). The type is turned into a string to be bound.
        List<UseTrendData> dataList = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        try {
            db.beginTransaction();
            String sql = "select app_type , date( app_duration_date ) as 'app_date' , " +
                    "SUM( app_duration ) as 'total_time' ,SUM( app_duration_count ) as 'total_count' " +
                    "from lovearound_app_usage  where app_imei  = ?  and app_type =? and app_package_name =? " +
                    "and app_duration_date between date('now','-" +
                    days + " day') and date('now') group by app_date order by app_date asc";
            Cursor cursor = db.rawQuery(sql, new String[]{imei, String.valueOf(type), packageName});
            if (cursor == null) {
                return dataList;
            }
            int idxDate = cursor.getColumnIndex("app_date");
            int idxTime = cursor.getColumnIndex("total_time");
            int idxCount = cursor.getColumnIndex("total_count");
            int idxType = cursor.getColumnIndex("app_type");
            while (cursor.moveToNext()) {
                UseTrendData data = new UseTrendData(
                        cursor.getString(idxDate),
                        cursor.getInt(idxType),
                        cursor.getInt(idxTime),
                        cursor.getInt(idxCount));
                dataList.add(data);
            }
            db.setTransactionSuccessful();
            cursor.close();
        }catch (Exception e){
            e.getCause();
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }return dataList;
    }

    //计算每日总使用时长
    public synchronized ArrayList<UseTrendData> getDailyUseTrend(final String imei) {
    // Neither the type nor the count is read, so each returned UseTrendData carries 0 in both
    // places and only the date and the day's summed duration.
    ArrayList<UseTrendData> dataArrayList = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        try {
            db.beginTransaction();
            // Durations of the given device are summed per day for the last seven days up to
            // tomorrow.
            Cursor cursor = db.rawQuery("select SUM(app_duration) as 'app_duration', date(app_duration_date) " +
                    "as 'duration_date' from lovearound_app_usage " +
                    "where app_imei = ? and date(app_duration_date) " +
                    "BETWEEN date('now', '-6 day') AND date('now', '+1 day') " +
                    "group by date(app_duration_date) " +
                    "order by date(app_duration_date) desc", new String[]{imei});
            if (cursor == null) {
                return dataArrayList;
            }
            int idxDate = cursor.getColumnIndex("duration_date");
            int idxDuration = cursor.getColumnIndex("app_duration");
            while (cursor.moveToNext()) {
                UseTrendData data = new UseTrendData(cursor.getString(idxDate),
                        0,
                        cursor.getInt(idxDuration),
                        0);
                dataArrayList.add(data);

            }
            db.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            e.getCause();
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }
        return dataArrayList;
    }

    /**
     * clear the messages, notices and app usage of the current user; failures are swallowed
     */
    synchronized public void clearAll() {
        // There is no where clause, so every row of the three tables is removed, whichever user or
        // imei it belongs to.
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            db.delete(LoveAroundBaseHelper.TABLE_VOICE_NAME, null, null);
            db.delete(LoveAroundBaseHelper.TABLE_NOTICE_NAME, null, null);
            db.delete(LoveAroundBaseHelper.TABLE_APP_USAGE_DETAIL, null, null);
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
    }

    //清空不同的数据表
    synchronized public void clearTable(String table) throws SQLException, Exception {
        // The table name is pasted into the statement. Errors from execSQL are not caught here and
        // go to the caller, which is why the method declares them.
        Log.i("LoveAroundDataBase", "clear all data in the tables");
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String sql = "DELETE FROM " + table;
        db.execSQL(sql);
        closeDatabase(db);
    }

    /**
     * Called by every method after its work is done. releaseMemory asks SQLite to free the memory
     * it can, and the close is skipped when the database is null or already closed. The helper
     * hands out a new connection on the next get call.
     */
    synchronized void closeDatabase(SQLiteDatabase db) {
        SQLiteDatabase.releaseMemory();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }


    /**
     * Closes the helper and clears both static references. A later getInstance therefore needs a
     * context to build them again. A second call finds the helper already null and only logs.
     */
    synchronized public void closeDatabaseHelper() {
        SQLiteDatabase.releaseMemory();
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
            loveAroundDBase = null;
        }
        Log.i("LoveAroundDataBase", "close the databasehelper---------");
    }
}
