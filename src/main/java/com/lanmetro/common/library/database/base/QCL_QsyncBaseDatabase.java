/*
 * Shared SQLite helpers for sync tables, where a subclass-supplied column descriptor gives the
 * table name and column names. The query methods return cursors filtered by device and user
 * identifiers and ordered by file name. The existence check and the delete close the database
 * before returning. transferDataTimeToTimestamp works in two passes: it reads every row's time
 * columns into memory through a readable handle and closes it, then reopens for writing and
 * updates each row by _id with the converted values.
 */
package com.lanmetro.common.library.database.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract public class QCL_QsyncBaseDatabase extends QCL_SQLiteDatabaseManager {
    // Constants
    public static final String COLUMNNAME_ID = "_id";
    /**
     * These four time columns are the only ones transferDataTimeToTimestamp converts, and each is
     * handled only when the scanned table actually has it.
     */
    public static final String COLUMNNAME_INSERT_TIME = "insert_time";
    public static final String COLUMNNAME_MODIFY_TIME = "modify_time";
    public static final String COLUMNNAME_COMPLETE_TIME = "complete_time";
    public static final String COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME = "local_file_last_modify_time";

    public QCL_QsyncBaseDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    // <editor-fold defaultstate="collapsed" desc="Column">
    abstract public static class QCL_QsyncBaseDatabaseColumn {
        /**
         * Each getter must return a real column name, because the value is inserted as plain text
         * into selection and ORDER BY strings.
         */
        abstract protected String getCOLUMNNAME_FILE_NAME();

        abstract protected String getCOLUMNNAME_FROM_PATH();

        abstract protected String getCOLUMNNAME_NASUID();

        abstract protected String getCOLUMNNAME_SERVER_UNIQUEID();

        abstract protected String getTableName();

        abstract protected String getCOLUMNNAME_NAS_USER_ID();
    }
    // </editor-fold>

    protected Cursor basequeryAll(QCL_QsyncBaseDatabaseColumn QCL_qsyncBaseDatabaseColumn){

        // The caller owns the returned cursor and must close it, because the database is not
        // closed here.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(QCL_qsyncBaseDatabaseColumn.getTableName(), null, null, null, null, null, QCL_qsyncBaseDatabaseColumn.getCOLUMNNAME_FILE_NAME() + " ASC");

        return cursor;

    }

    /**
     * When nasuid and nasUserId are both null, all filters are dropped and every row is returned.
     * Otherwise the nas uid, nas user id, file name and from-path columns must all equal the given
     * values.
     */
    protected Cursor basequery(QCL_QsyncBaseDatabaseColumn QCL_qsyncBaseDatabaseColumn, String nasuid, String nasUserId, String from_path, String file_name) {

        SQLiteDatabase db = getReadableDatabase();
        // Order by file name
        Cursor cursor = null;

        try {
            if (nasuid == null&&nasUserId == null)
                cursor = db.query(QCL_qsyncBaseDatabaseColumn.getTableName(), null, null, null, null, null, QCL_qsyncBaseDatabaseColumn.getCOLUMNNAME_FILE_NAME() + " ASC");
            else
                cursor = db.query(QCL_qsyncBaseDatabaseColumn.getTableName(), null, String.format("%s=? and %s=? and %s=? and %s=?", QCL_qsyncBaseDatabaseColumn.getCOLUMNNAME_NASUID(), QCL_qsyncBaseDatabaseColumn.getCOLUMNNAME_NAS_USER_ID(), QCL_qsyncBaseDatabaseColumn.getCOLUMNNAME_FILE_NAME(), QCL_qsyncBaseDatabaseColumn.getCOLUMNNAME_FROM_PATH()), new String[]{nasuid, nasUserId, file_name, from_path}, null, null, QCL_qsyncBaseDatabaseColumn.getCOLUMNNAME_FILE_NAME() + " ASC");
        } catch (Exception e) {
            // A failed query, including one rejected for a null bind value such as a null
            // file_name alongside non-null ids, is logged, and the method returns null instead of
            // throwing.
            DebugLog.log(e);
            cursor = null;
        }
        return cursor;
    }

    /**
     * This applies the same filter as basequery plus a server unique id match. With both ids null
     * it reports whether the table has any row at all.
     */
    protected boolean basequeryFileExist(QCL_QsyncBaseDatabaseColumn QCL_qsyncBaseDatabaseColumn, String server_uniqueid, String nasuid, String nasUserId, String from_path, String file_name) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        // Starting at -1 makes a missing cursor count as "not found".
        int count = -1;
        try {
            if (nasuid == null&&nasUserId == null)
                cursor = db.query(QCL_qsyncBaseDatabaseColumn.getTableName(), null, null, null, null, null, QCL_qsyncBaseDatabaseColumn.getCOLUMNNAME_FILE_NAME() + " ASC");
            else
                cursor = db.query(QCL_qsyncBaseDatabaseColumn.getTableName(), null, String.format("%s=? and %s=? and %s=? and %s=? and %s=?",QCL_qsyncBaseDatabaseColumn.getCOLUMNNAME_SERVER_UNIQUEID(), QCL_qsyncBaseDatabaseColumn.getCOLUMNNAME_NASUID(), QCL_qsyncBaseDatabaseColumn.getCOLUMNNAME_NAS_USER_ID(), QCL_qsyncBaseDatabaseColumn.getCOLUMNNAME_FILE_NAME(), QCL_qsyncBaseDatabaseColumn.getCOLUMNNAME_FROM_PATH()), new String[]{server_uniqueid, nasuid, nasUserId, file_name, from_path}, null, null, QCL_qsyncBaseDatabaseColumn.getCOLUMNNAME_FILE_NAME() + " ASC");
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The helper's database is closed after every check, so the next call reopens it
            // through getReadableDatabase.
            close();
        }
        // The result is true only when at least one row matched.
        return (count > 0) ? true : false;
    }


    /**
     * A null id returns false without opening the database.
     */
    protected final boolean baseDeleteByServerUnqiueId(QCL_QsyncBaseDatabaseColumn QCL_qsyncBaseDatabaseColumn, String server_uniqueid) {
        if (server_uniqueid == null) {
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The number of deleted rows is discarded, so the method returns true even when no row
            // matched.
            db.delete(QCL_qsyncBaseDatabaseColumn.getTableName(), QCL_qsyncBaseDatabaseColumn.getCOLUMNNAME_SERVER_UNIQUEID() + "=?", new String[]{server_uniqueid});
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        } finally {
            if (db != null) {
                // The writable handle is closed here directly, not through the helper's close().
                db.close();
            }
        }
        return true;
    }

    /**
     * Converts a datetime string to a timestamp string when it matches the pattern;
     * otherwise the value is returned unchanged.
     *
     * @param pattern        :  Regular expression that identifies a datetime value
     * @param simpleDateTime :  Format used to parse the datetime, e.g. yyyy-MM-dd HH:mm:ss
     * @param keyword        :  Value to check, e.g. 2000-01-01 00:00:15
     * @return String, or an empty string when keyword is null or empty
     */
    private String checkAndParseDateTime(String pattern, SimpleDateFormat simpleDateTime, String keyword) {
        // A null or empty value becomes "", so null time columns are written back as empty
        // strings.
        if (keyword != null && !keyword.isEmpty()) {
            try {
                Pattern p = Pattern.compile(pattern);
                Matcher m = p.matcher(keyword);
                // find() looks for digits, a colon, more digits and any one character. For
                // example, "2000-01-01 00:00:15" matches at "00:00:", while a plain number with no
                // colon is left unchanged, so running the conversion again does not reconvert
                // values it already converted.
                if (m.find()) {
                    keyword = String.valueOf(QCL_HelperUtil.transferDataTimeToTimestamp(simpleDateTime, keyword));
                }
            } catch (Exception e) {
                // A parse failure is only printed, and the original text is returned unchanged.
                e.printStackTrace();
            }
            return keyword;
        }
        return "";
    }

    /**
     * Checks the time columns of every row in the table and converts datetime values to timestamps.
     *
     * @param table_name :  Name of the table to update
     * @return boolean update successful or failure.
     */
    public boolean transferDataTimeToTimestamp(String table_name) {
        // This read pass collects everything first so that no cursor is open during the write pass
        // below.
        SQLiteDatabase db = getReadableDatabase();
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        Cursor mCursor = null;
        try {
            mCursor = db.query(table_name, null, null, null, null, null, null);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    // A value containing "/" is parsed with the slash format and any other value
                    // with the dash format. For example, "2000/01/01 00:00:15" uses the slash
                    // format.
                    SimpleDateFormat curFormaterSlash = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                    SimpleDateFormat curFormaterBar = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    do {
                        HashMap<String, String> map = new HashMap<String, String>();
                        // If the table has no _id column, the id becomes "" in the write pass, and
                        // an update on "_id = ''" changes nothing.
                        if (mCursor.getColumnIndex(QCL_QsyncBaseDatabase.COLUMNNAME_ID) != -1) {
                            map.put(QCL_QsyncBaseDatabase.COLUMNNAME_ID, mCursor.getString(mCursor.getColumnIndex(QCL_QsyncBaseDatabase.COLUMNNAME_ID)));
                        }
                        if (mCursor.getColumnIndex(QCL_QsyncBaseDatabase.COLUMNNAME_INSERT_TIME) != -1) {
                            String time = mCursor.getString(mCursor.getColumnIndex(QCL_QsyncBaseDatabase.COLUMNNAME_INSERT_TIME));
                            // For a null time the dash format is chosen, but checkAndParseDateTime
                            // returns "" before using it.
                            SimpleDateFormat simpleDateTime = (time == null || !time.contains("/")) ? curFormaterBar : curFormaterSlash;
                            map.put(QCL_QsyncBaseDatabase.COLUMNNAME_INSERT_TIME, checkAndParseDateTime("(\\d{1,}:\\d{1,}).", simpleDateTime, time));
                        }
                        if (mCursor.getColumnIndex(QCL_QsyncBaseDatabase.COLUMNNAME_MODIFY_TIME) != -1) {
                            String time = mCursor.getString(mCursor.getColumnIndex(QCL_QsyncBaseDatabase.COLUMNNAME_MODIFY_TIME));
                            SimpleDateFormat simpleDateTime = (time == null || !time.contains("/")) ? curFormaterBar : curFormaterSlash;
                            map.put(QCL_QsyncBaseDatabase.COLUMNNAME_MODIFY_TIME, checkAndParseDateTime("(\\d{1,}:\\d{1,}).", simpleDateTime, time));
                        }
                        if (mCursor.getColumnIndex(QCL_QsyncBaseDatabase.COLUMNNAME_COMPLETE_TIME) != -1) {
                            String time = mCursor.getString(mCursor.getColumnIndex(QCL_QsyncBaseDatabase.COLUMNNAME_COMPLETE_TIME));
                            SimpleDateFormat simpleDateTime = (time == null || !time.contains("/")) ? curFormaterBar : curFormaterSlash;
                            map.put(QCL_QsyncBaseDatabase.COLUMNNAME_COMPLETE_TIME, checkAndParseDateTime("(\\d{1,}:\\d{1,}).", simpleDateTime, time));
                        }
                        if (mCursor.getColumnIndex(QCL_QsyncBaseDatabase.COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME) != -1) {
                            String time = mCursor.getString(mCursor.getColumnIndex(QCL_QsyncBaseDatabase.COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME));
                            SimpleDateFormat simpleDateTime = (time == null || !time.contains("/")) ? curFormaterBar : curFormaterSlash;
                            map.put(QCL_QsyncBaseDatabase.COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME, checkAndParseDateTime("(\\d{1,}:\\d{1,}).", simpleDateTime, time));
                        }
                        // One map is added per row, holding only the keys for columns that exist
                        // in this table.
                        list.add(map);
                    } while (mCursor.moveToNext());
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            // The read handle is closed before getWritableDatabase is called for the update pass.
            close();
        }

        db = getWritableDatabase();
        try {
            if (list.size() > 0) {
                for (int index = 0; index < list.size(); index++) {
                    HashMap<String, String> map = list.get(index);
                    ContentValues values = new ContentValues();
                    // A missing id falls back to "" rather than null, because a null bind value
                    // would be rejected.
                    String id = map.get(QCL_QsyncBaseDatabase.COLUMNNAME_ID) != null ? map.get(QCL_QsyncBaseDatabase.COLUMNNAME_ID) : "";
                    // Only the time columns present in the table are written. A null value is
                    // stored as "" rather than NULL.
                    if (map.containsKey(QCL_QsyncBaseDatabase.COLUMNNAME_INSERT_TIME))
                        values.put(QCL_QsyncBaseDatabase.COLUMNNAME_INSERT_TIME, map.get(QCL_QsyncBaseDatabase.COLUMNNAME_INSERT_TIME) != null ? map.get(QCL_QsyncBaseDatabase.COLUMNNAME_INSERT_TIME) : "");
                    if (map.containsKey(QCL_QsyncBaseDatabase.COLUMNNAME_MODIFY_TIME))
                        values.put(QCL_QsyncBaseDatabase.COLUMNNAME_MODIFY_TIME, map.get(QCL_QsyncBaseDatabase.COLUMNNAME_MODIFY_TIME) != null ? map.get(QCL_QsyncBaseDatabase.COLUMNNAME_MODIFY_TIME) : "");
                    if (map.containsKey(QCL_QsyncBaseDatabase.COLUMNNAME_COMPLETE_TIME))
                        values.put(QCL_QsyncBaseDatabase.COLUMNNAME_COMPLETE_TIME, map.get(QCL_QsyncBaseDatabase.COLUMNNAME_COMPLETE_TIME) != null ? map.get(QCL_QsyncBaseDatabase.COLUMNNAME_COMPLETE_TIME) : "");
                    if (map.containsKey(QCL_QsyncBaseDatabase.COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME))
                        values.put(QCL_QsyncBaseDatabase.COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME, map.get(QCL_QsyncBaseDatabase.COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME) != null ? map.get(QCL_QsyncBaseDatabase.COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME) : "");
                    // Rows from a table with none of the four time columns get no update call.
                    if (values.size() > 0)
                        db.update(table_name, values, String.format("%s =?", QCL_QsyncBaseDatabase.COLUMNNAME_ID), new String[]{id});
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        } finally {
            // The list is cleared in finally, so the buffered rows are dropped whether or not the
            // updates succeeded.
            list.clear();
            close();
        }
        return true;
    }

}
