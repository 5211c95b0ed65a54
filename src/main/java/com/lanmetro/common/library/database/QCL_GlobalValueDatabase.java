/*
 * Backs up and restores a single globalvalue table of per-feature schema version numbers across a
 * database upgrade. beforeUpgradeVersion copies every row into the caller's list of
 * column-to-value maps, keeping only the columns the old schema has, and then drops the table.
 * afterUpgradeVersion must be called afterwards with the same list. It recreates the table from
 * CREATE_TABLE_SQL and reinserts each saved map, filling any column that was absent with the same
 * default the schema declares. Both return false when the database or list is null, and the before
 * step also returns false when reading or dropping fails.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Column name constants are public so other code can read and write the version values by name.
 */
public class QCL_GlobalValueDatabase implements QCL_IDatabaseInterface {
    public static final String TABLENAME_GLOBALVALUETABLE = "globalvalue";
    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_GLOBAL_VERSION = "global_version";
    public static final String COLUMNNAME_SECURITY_VERSION = "security_version";
    public static final String COLUMNNAME_DATABASE_VERSION = "database_version";
    public static final String COLUMNNAME_TRANSFER_STATUS_VERSION = "transfer_status_version";
    public static final String COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION = "offline_file_info_database_version";
    public static final String COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION = "monitor_server_version";
    public static final String COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION = "server_profile_list_version";
    public static final String COLUMNNAME_QSYNC_LOG_DATABASE_VERSION = "qsync_log_version";
    public static final String COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION = "qmail_mailinfo_version";
    public static final String COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION = "qsync_transferStatus_version";
    public static final String COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION = "qsync_keep_file_date_time_version";
    public static final String COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION = "qsync_update_center_version";
    public static final String COLUMNNAME_QID_INFO_VERSION = "qid_info_version";
    public static final String COLUMNNAME_CHROMECAST_PLAYLIST_VERSION = "chromecast_playlist_version";

    /**
     * security_version, database_version, transfer_status_version and
     * offline_file_info_database_version are not null with no default, so every insert must supply
     * them. afterUpgradeVersion always does, falling back to 0. qid_info_version defaults to 4
     * rather than 0.
     */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE if not exists "
                    + TABLENAME_GLOBALVALUETABLE
                    + " (" + COLUMNNAME_ID + " INTEGER primary key autoincrement, "
                    + COLUMNNAME_GLOBAL_VERSION + " INTEGER default 0, "
                    + COLUMNNAME_SECURITY_VERSION + " INTEGER not null, "
                    + COLUMNNAME_DATABASE_VERSION + " INTEGER not null, "
                    + COLUMNNAME_TRANSFER_STATUS_VERSION + " INTEGER not null, "
                    + COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION + " INTEGER not null, "
                    + COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION + " INTEGER default 0, "
                    + COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION + " INTEGER default 0, "
                    + COLUMNNAME_QSYNC_LOG_DATABASE_VERSION + " INTEGER default 0, "
                    + COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION + " INTEGER default 0, "
                    + COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION + " INTEGER default 0, "
                    + COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION + " INTEGER default 0, "
                    + COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION + " INTEGER default 0,"
                    + COLUMNNAME_QID_INFO_VERSION + " INTEGER default 4,"
                    + COLUMNNAME_CHROMECAST_PLAYLIST_VERSION + " INTEGER default 0"
                    + ");";


    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> saveDataMap, int oldVersion, int newVersion) {
        // The empty branch is the success path; only a null database or a null list ends the call
        // early with false.
        if (db != null && saveDataMap != null) {
        } else {
            return false;
        }
        Cursor cursor = null;
        try {
            // Selects all columns of all rows, so the backup works whatever columns the older
            // schema has.
            cursor = db.query(TABLENAME_GLOBALVALUETABLE, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst() == true) {
                do {
                    HashMap<String, Object> backupData = new HashMap<String, Object>();
                    // getColumnIndex returns -1 for a column the old table lacks; such a column is
                    // left out of the map, so afterUpgradeVersion supplies its default.
                    if (cursor.getColumnIndex(COLUMNNAME_GLOBAL_VERSION) != -1) {
                        backupData.put(COLUMNNAME_GLOBAL_VERSION, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_GLOBAL_VERSION)));
                    }
                    if (cursor.getColumnIndex(COLUMNNAME_SECURITY_VERSION) != -1) {
                        backupData.put(COLUMNNAME_SECURITY_VERSION, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_SECURITY_VERSION)));
                    }
                    if (cursor.getColumnIndex(COLUMNNAME_DATABASE_VERSION) != -1) {
                        backupData.put(COLUMNNAME_DATABASE_VERSION, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_DATABASE_VERSION)));
                    }
                    if (cursor.getColumnIndex(COLUMNNAME_TRANSFER_STATUS_VERSION) != -1) {
                        backupData.put(COLUMNNAME_TRANSFER_STATUS_VERSION, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_TRANSFER_STATUS_VERSION)));
                    }
                    if (cursor.getColumnIndex(COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION) != -1) {
                        backupData.put(COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION)));
                    }
                    if (cursor.getColumnIndex(COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION) != -1) {
                        backupData.put(COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION)));
                    }
                    if (cursor.getColumnIndex(COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION) != -1) {
                        backupData.put(COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION)));
                    }
                    if (cursor.getColumnIndex(COLUMNNAME_QSYNC_LOG_DATABASE_VERSION) != -1) {
                        backupData.put(COLUMNNAME_QSYNC_LOG_DATABASE_VERSION, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_QSYNC_LOG_DATABASE_VERSION)));
                    }
                    if (cursor.getColumnIndex(COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION) != -1) {
                        backupData.put(COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION)));
                    }
                    if (cursor.getColumnIndex(COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION) != -1) {
                        backupData.put(COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION)));
                    }
                    if (cursor.getColumnIndex(COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION) != -1) {
                        backupData.put(COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION)));
                    }
                    if (cursor.getColumnIndex(COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION) != -1) {
                        backupData.put(COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION)));
                    }
                    if (cursor.getColumnIndex(COLUMNNAME_QID_INFO_VERSION) != -1) {
                        backupData.put(COLUMNNAME_QID_INFO_VERSION, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_QID_INFO_VERSION)));
                    }
                    if (cursor.getColumnIndex(COLUMNNAME_CHROMECAST_PLAYLIST_VERSION) != -1) {
                        backupData.put(COLUMNNAME_CHROMECAST_PLAYLIST_VERSION, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_CHROMECAST_PLAYLIST_VERSION)));
                    }
                    // One map is added per row, in cursor order; _id is not saved, so restored
                    // rows receive new ids.
                    saveDataMap.add(backupData);
                    // The do/while ends once moveToNext passes the last row; it is entered only
                    // when moveToFirst found at least one row.
                    cursor.moveToNext();
                } while (cursor.isAfterLast() == false);
            }
            // The table is dropped even when it had no rows, so afterUpgradeVersion always starts
            // from the new schema.
            db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_GLOBALVALUETABLE);
            return true;
        } catch (Exception ex) {
            DebugLog.log(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after an exception, which means the table may still exist when false is
        // returned.
        return false;
    }

    /**
     * Expects the list filled by beforeUpgradeVersion. With an empty list it just creates an empty
     * table and returns true.
     */
    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> saveDataMap, int oldVersion, int newVersion) {
        if (db != null && saveDataMap != null) {
        } else {
            return false;
        }

        // This statement runs outside the try, so an exception here reaches the caller instead of
        // being turned into false.
        db.execSQL(CREATE_TABLE_SQL);

        try {
            if (saveDataMap != null && saveDataMap.size() > 0) {
                for (int i = 0; i < saveDataMap.size(); i++) {
                    HashMap<String, Object> backupData = saveDataMap.get(i);
                    ContentValues initialValue = new ContentValues();
                    {
                        // Values come back boxed as Integer from cursor.getInt, and the cast
                        // unboxes them. A key missing from the map yields null and falls back to
                        // 0.
                        initialValue.put(COLUMNNAME_GLOBAL_VERSION, backupData.get(COLUMNNAME_GLOBAL_VERSION) != null ? (int) backupData.get(COLUMNNAME_GLOBAL_VERSION) : 0);
                        initialValue.put(COLUMNNAME_SECURITY_VERSION, backupData.get(COLUMNNAME_SECURITY_VERSION) != null ? (int) backupData.get(COLUMNNAME_SECURITY_VERSION) : 0);
                        initialValue.put(COLUMNNAME_DATABASE_VERSION, backupData.get(COLUMNNAME_DATABASE_VERSION) != null ? (int) backupData.get(COLUMNNAME_DATABASE_VERSION) : 0);
                        initialValue.put(COLUMNNAME_TRANSFER_STATUS_VERSION, backupData.get(COLUMNNAME_TRANSFER_STATUS_VERSION) != null ? (int) backupData.get(COLUMNNAME_TRANSFER_STATUS_VERSION) : 0);
                        initialValue.put(COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION, backupData.get(COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION) != null ? (int) backupData.get(COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION) : 0);
                        initialValue.put(COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION, backupData.get(COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION) != null ? (int) backupData.get(COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION) : 0);
                        initialValue.put(COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION, backupData.get(COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION) != null ? (int) backupData.get(COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION) : 0);
                        initialValue.put(COLUMNNAME_QSYNC_LOG_DATABASE_VERSION, backupData.get(COLUMNNAME_QSYNC_LOG_DATABASE_VERSION) != null ? (int) backupData.get(COLUMNNAME_QSYNC_LOG_DATABASE_VERSION) : 0);
                        initialValue.put(COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION, backupData.get(COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION) != null ? (int) backupData.get(COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION) : 0);
                        initialValue.put(COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION, backupData.get(COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION) != null ? (int) backupData.get(COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION) : 0);
                        initialValue.put(COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION, backupData.get(COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION) != null ? (int) backupData.get(COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION) : 0);
                        initialValue.put(COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION, backupData.get(COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION) != null ? (int) backupData.get(COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION) : 0);
                        // The fallback 4 matches this column's declared default, so a row restored
                        // from a schema without the column gets the same value as a newly created
                        // row.
                        initialValue.put(COLUMNNAME_QID_INFO_VERSION, backupData.get(COLUMNNAME_QID_INFO_VERSION) != null ? (int) backupData.get(COLUMNNAME_QID_INFO_VERSION) : 4);
                        initialValue.put(COLUMNNAME_CHROMECAST_PLAYLIST_VERSION, backupData.get(COLUMNNAME_CHROMECAST_PLAYLIST_VERSION) != null ? (int) backupData.get(COLUMNNAME_CHROMECAST_PLAYLIST_VERSION) : 0);
                    }
                    // An insert that fails returns -1 without throwing, so the method can still
                    // return true when a row was not restored.
                    db.insert(TABLENAME_GLOBALVALUETABLE, null, initialValue);
                }
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
            return false;
        }
        // True means the table was recreated and every saved map went through an insert call.
        return true;
    }
}
