/*
 * Defines the transferStatus table that tracks file transfer tasks and migrates it across schema
 * versions. beforeUpgradeVersion runs each needed step in turn, 0 to 1 and then 1 to 2, each in
 * its own transaction. Each step rebuilds the table: it renames the table to transfer_temp_table,
 * creates the new layout, copies rows across with their _id values and drops the temp table. Rows
 * move inside the database, so columnData is not used, and afterUpgradeVersion does no work. The
 * column-name getters fill hooks of QCL_QsyncBaseDatabaseColumn with this table's constants.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.base.QCL_QsyncBaseDatabase;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_QsyncTransferDatabase extends QCL_QsyncBaseDatabase.QCL_QsyncBaseDatabaseColumn implements QCL_IDatabaseInterface {
    public final static String TABLENAME = "transferStatus";
    public final static String COLUMNNAME_ID = "_id";
    /**
     * Apart from the key, server unique id, file name and extension are the only NOT NULL columns
     * in every layout built here.
     */
    public final static String COLUMNNAME_SERVER_UNIQUEID = "server_unique_id";
    public final static String COLUMNNAME_SERVER_NAME = "server_name";
    public final static String COLUMNNAME_FILE_NAME = "file_name";
    public final static String COLUMNNAME_EXTENSION = "extension";
    /**
     * File size is stored as text, so SQL comparisons on it are string comparisons.
     */
    public final static String COLUMNNAME_FILE_TOTAL_SIZE = "file_size";
    public final static String COLUMNNAME_FROM_PATH = "from_path";
    public final static String COLUMNNAME_TO_PATH = "to_path";
    public final static String COLUMNNAME_DISPLAY_PATH = "display_path";
    public final static String COLUMNNAME_NEW_REMOTEPATH = "new_remotePath"; //NOTE: since version 2
    public final static String COLUMNNAME_NEW_LOCALPATH = "new_localPath"; //NOTE: since version 2
    public final static String COLUMNNAME_DOWNLOAD_DEST = "download_dest";
    public final static String COLUMNNAME_TASK_STATUS = "task_status";
    public final static String COLUMNNAME_TASK_TODO = "task_todo";
    /**
     * action_type and folder_sync_type are the INTEGER columns. folder_sync_type becomes 0 when an
     * insert omits it.
     */
    public final static String COLUMNNAME_ACTION_TYPE = "action_type";
    public final static String COLUMNNAME_CONTENT_TYPE = "content_type";
    public final static String COLUMNNAME_INSERT_TIME = "insert_time";
    public final static String COLUMNNAME_MODIFY_TIME = "modify_time";
    public final static String COLUMNNAME_COMPLETE_TIME = "complete_time";
    public final static String COLUMNNAME_IMAGE_URL = "image_url";
    public final static String COLUMNNAME_FILE_ID = "file_id";
    public final static String COLUMNNAME_TYPE = "type";
    public final static String COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME = "local_file_last_modify_time";
    public final static String COLUMNNAME_NASUID = "nas_uid";
    public final static String COLUMNNAME_NAS_USER_ID = "NasUserUid";
    public final static String COLUMNNAME_DEVICE_WIPED = "device_wiped";
    public final static String COLUMNNAME_UPLOAD_ID = "upload_id";
    public final static String COLUMNNAME_FOLDER_SYNC = "folder_sync_type";

    /**
     * The version 2 layout, with new_remotePath and new_localPath placed after display_path in the
     * same column order that upgradeDatabaseToVersion2 builds.
     */
    public final static String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME + " (" + COLUMNNAME_ID + " INTEGER primary key autoincrement, " + COLUMNNAME_SERVER_UNIQUEID + " text not null, " + COLUMNNAME_SERVER_NAME + " text, " + COLUMNNAME_FILE_NAME + " text not null, " + COLUMNNAME_EXTENSION + " text not null, " + COLUMNNAME_FILE_TOTAL_SIZE + " text, " + COLUMNNAME_FROM_PATH + " text, " + COLUMNNAME_TO_PATH + " text, " + COLUMNNAME_DISPLAY_PATH + " text, " + COLUMNNAME_NEW_REMOTEPATH + " text DEFAULT '', " + COLUMNNAME_NEW_LOCALPATH + " text DEFAULT '', " + COLUMNNAME_DOWNLOAD_DEST + " text, " + COLUMNNAME_TASK_STATUS + " text, " + COLUMNNAME_TASK_TODO + " text, " + COLUMNNAME_ACTION_TYPE + " INTEGER, " + COLUMNNAME_CONTENT_TYPE + " text, " + COLUMNNAME_INSERT_TIME + " DATETIME, " + COLUMNNAME_MODIFY_TIME + " DATETIME, " + COLUMNNAME_COMPLETE_TIME + " DATETIME, " + COLUMNNAME_IMAGE_URL + " text, " + COLUMNNAME_FILE_ID + " text, " + COLUMNNAME_TYPE + " text, " + COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME + " DATETIME, " + COLUMNNAME_NASUID + " text, " + COLUMNNAME_NAS_USER_ID + " text, " + COLUMNNAME_DEVICE_WIPED + " text, " + COLUMNNAME_UPLOAD_ID + " text, " + COLUMNNAME_FOLDER_SYNC + " INTEGER default 0" + ");";

    /**
     * Paths: current 0 with final 1 runs only the first step; current 0 with final 2 runs both;
     * current 1 with final 2 runs only the second; current 1 with final 1 runs nothing. The method
     * returns true on every path, so callers cannot see a failure in the result, and failures
     * reach only the log.
     */
    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> columnData, int currentVersion, int finalVersion) {
        /** upgrade to version 1 */
        if (currentVersion == 0) {
            // With current 0, a final version of 0 or less asks for no work.
            if (finalVersion <= 0) {
                return true;
            }
            // The transaction makes each rebuild all-or-nothing. If any statement throws,
            // setTransactionSuccessful is skipped, and endTransaction rolls back the rename,
            // create and copy together.
            db.beginTransaction();
            try {
                upgradeDatabaseToVersion1(db);
                db.setTransactionSuccessful();
            } catch (Throwable throwable) {
                DebugLog.log("onUpgrade, " + throwable.getMessage());
                // a failed version 1 upgrade skips the version 2 upgrade
                return true;
            } finally {
                db.endTransaction();
            }
        } else if (currentVersion != 1) {
            return true;
        }
        /**upgrade to version 2*/
        if (finalVersion > 1) {
            db.beginTransaction();
            try {
                upgradeDatabaseToVersion2(db);
                db.setTransactionSuccessful();
            } catch (Throwable throwable) {
                // A failed second step is rolled back and only logged, leaving the table in the
                // version 1 layout.
                DebugLog.log("onUpgrade, " + throwable.getMessage());
            } finally {
                db.endTransaction();
            }
        }
        return true;
    }

    /**
     * Rebuilds the table into the version 1 layout, which has no new_remotePath or new_localPath.
     * SQLite's ALTER TABLE can only rename or add, not redefine, so the table is rebuilt through a
     * copy.
     */
    private void upgradeDatabaseToVersion1(SQLiteDatabase db) {
        // This throws if transferStatus is missing or a table named transfer_temp_table already
        // exists, and the caller then rolls back.
        db.execSQL("ALTER TABLE " + TABLENAME + " RENAME TO transfer_temp_table");
        // The rename just freed this name, so the IF NOT EXISTS guard has nothing to skip.
        db.execSQL("CREATE TABLE if not exists " + TABLENAME + " (" + COLUMNNAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMNNAME_SERVER_UNIQUEID + " text NOT NULL, " + COLUMNNAME_SERVER_NAME + " text, "
                + COLUMNNAME_FILE_NAME + " text NOT NULL, " + COLUMNNAME_EXTENSION + " text NOT NULL, "
                + COLUMNNAME_FILE_TOTAL_SIZE + " text, " + COLUMNNAME_FROM_PATH + " text, "
                + COLUMNNAME_TO_PATH + " text, " + COLUMNNAME_DISPLAY_PATH + " TEXT, " + COLUMNNAME_DOWNLOAD_DEST + " text, "
                + COLUMNNAME_TASK_STATUS + " text, " + COLUMNNAME_TASK_TODO + " text, "
                + COLUMNNAME_ACTION_TYPE + " INTEGER, " + COLUMNNAME_CONTENT_TYPE + " text, "
                + COLUMNNAME_INSERT_TIME + " DATETIME, " + COLUMNNAME_MODIFY_TIME + " DATETIME, "
                + COLUMNNAME_COMPLETE_TIME + " DATETIME, " + COLUMNNAME_IMAGE_URL + " text, "
                + COLUMNNAME_FILE_ID + " text, " + COLUMNNAME_TYPE + " text, "
                + COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME + " DATETIME, " + COLUMNNAME_NASUID + " text, "
                + COLUMNNAME_NAS_USER_ID + " text, " + COLUMNNAME_DEVICE_WIPED + " text, "
                + COLUMNNAME_UPLOAD_ID + " text, " + COLUMNNAME_FOLDER_SYNC + " INTEGER DEFAULT 0"
                + ")");

        // Copies rows column by column and keeps each _id, so ids stay the same across the
        // upgrade. The old table must have every listed source column, or the statement throws and
        // the step is rolled back.
        db.execSQL("INSERT INTO " + TABLENAME + " (" + COLUMNNAME_ID + ", " + COLUMNNAME_SERVER_UNIQUEID
                + ", " + COLUMNNAME_SERVER_NAME + ", " + COLUMNNAME_FILE_NAME
                + ", " + COLUMNNAME_EXTENSION + ", " + COLUMNNAME_FILE_TOTAL_SIZE
                + ", " + COLUMNNAME_FROM_PATH + ", " + COLUMNNAME_TO_PATH
                + ", " + COLUMNNAME_DOWNLOAD_DEST + ", " + COLUMNNAME_TASK_STATUS
                + ", " + COLUMNNAME_TASK_TODO + ", " + COLUMNNAME_ACTION_TYPE
                + ", " + COLUMNNAME_CONTENT_TYPE + ", " + COLUMNNAME_INSERT_TIME
                + ", " + COLUMNNAME_MODIFY_TIME + ", " + COLUMNNAME_COMPLETE_TIME
                + ", " + COLUMNNAME_IMAGE_URL + ", " + COLUMNNAME_FILE_ID
                + ", " + COLUMNNAME_TYPE + ", " + COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME
                + ", " + COLUMNNAME_NASUID + ", " + COLUMNNAME_NAS_USER_ID
                + ", " + COLUMNNAME_DEVICE_WIPED + ", " + COLUMNNAME_UPLOAD_ID
                + ", " + COLUMNNAME_FOLDER_SYNC
                + ") SELECT "
                + COLUMNNAME_ID + ", " + COLUMNNAME_SERVER_UNIQUEID
                + ", " + COLUMNNAME_SERVER_NAME + ", " + COLUMNNAME_FILE_NAME
                + ", " + COLUMNNAME_EXTENSION + ", " + COLUMNNAME_FILE_TOTAL_SIZE
                + ", " + COLUMNNAME_FROM_PATH + ", " + COLUMNNAME_TO_PATH
                + ", " + COLUMNNAME_DOWNLOAD_DEST + ", " + COLUMNNAME_TASK_STATUS
                + ", " + COLUMNNAME_TASK_TODO + ", " + COLUMNNAME_ACTION_TYPE
                + ", " + COLUMNNAME_CONTENT_TYPE + ", " + COLUMNNAME_INSERT_TIME
                + ", " + COLUMNNAME_MODIFY_TIME + ", " + COLUMNNAME_COMPLETE_TIME
                + ", " + COLUMNNAME_IMAGE_URL + ", " + COLUMNNAME_FILE_ID
                + ", " + COLUMNNAME_TYPE + ", " + COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME
                + ", " + COLUMNNAME_NASUID + ", " + COLUMNNAME_NAS_USER_ID
                + ", " + COLUMNNAME_DEVICE_WIPED + ", " + COLUMNNAME_UPLOAD_ID
                + ", " + COLUMNNAME_FOLDER_SYNC
                + " FROM transfer_temp_table"
        );
        // The temp table is dropped only after the copy has run. On rollback, the original table
        // comes back under its own name.
        db.execSQL("DROP TABLE transfer_temp_table");
    }

    /**
     * Rebuilds the table into the version 2 layout, adding new_remotePath and new_localPath after
     * display_path.
     */
    private void upgradeDatabaseToVersion2(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLENAME + " RENAME TO transfer_temp_table");
        // A plain CREATE TABLE is enough because the rename freed the name, and any clash would
        // throw and roll back.
        db.execSQL("CREATE TABLE " + TABLENAME + " ("
                + COLUMNNAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMNNAME_SERVER_UNIQUEID + " text NOT NULL, "
                + COLUMNNAME_SERVER_NAME + " text, "
                + COLUMNNAME_FILE_NAME + " text NOT NULL, "
                + COLUMNNAME_EXTENSION + " text NOT NULL, "
                + COLUMNNAME_FILE_TOTAL_SIZE + " text, "
                + COLUMNNAME_FROM_PATH + " text, "
                + COLUMNNAME_TO_PATH + " text, "
                + COLUMNNAME_DISPLAY_PATH + " TEXT, "
                + COLUMNNAME_NEW_REMOTEPATH + " TEXT DEFAULT '', "
                + COLUMNNAME_NEW_LOCALPATH + " TEXT DEFAULT '', "
                + COLUMNNAME_DOWNLOAD_DEST + " text, "
                + COLUMNNAME_TASK_STATUS + " text, "
                + COLUMNNAME_TASK_TODO + " text, "
                + COLUMNNAME_ACTION_TYPE + " INTEGER, "
                + COLUMNNAME_CONTENT_TYPE + " text, "
                + COLUMNNAME_INSERT_TIME + " DATETIME, "
                + COLUMNNAME_MODIFY_TIME + " DATETIME, "
                + COLUMNNAME_COMPLETE_TIME + " DATETIME, "
                + COLUMNNAME_IMAGE_URL + " text, "
                + COLUMNNAME_FILE_ID + " text, "
                + COLUMNNAME_TYPE + " text, "
                + COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME + " DATETIME, "
                + COLUMNNAME_NASUID + " text, "
                + COLUMNNAME_NAS_USER_ID + " text, "
                + COLUMNNAME_DEVICE_WIPED + " text, "
                + COLUMNNAME_UPLOAD_ID + " text, "
                + COLUMNNAME_FOLDER_SYNC + " INTEGER DEFAULT 0"
                + ")");

        // new_remotePath and new_localPath are left out of the copy list, so each copied row gets
        // '' from their defaults. For example, a row with display_path "/a" keeps that value and
        // gains two empty strings.
        db.execSQL("INSERT INTO " + TABLENAME + " ("
                + COLUMNNAME_ID + ", "
                + COLUMNNAME_SERVER_UNIQUEID + ", "
                + COLUMNNAME_SERVER_NAME + ", "
                + COLUMNNAME_FILE_NAME + ", "
                + COLUMNNAME_EXTENSION + ", "
                + COLUMNNAME_FILE_TOTAL_SIZE + ", "
                + COLUMNNAME_FROM_PATH + ", "
                + COLUMNNAME_TO_PATH + ", "
                + COLUMNNAME_DISPLAY_PATH + ", "
                + COLUMNNAME_DOWNLOAD_DEST + ", "
                + COLUMNNAME_TASK_STATUS + ", "
                + COLUMNNAME_TASK_TODO + ", "
                + COLUMNNAME_ACTION_TYPE + ", "
                + COLUMNNAME_CONTENT_TYPE + ", "
                + COLUMNNAME_INSERT_TIME + ", "
                + COLUMNNAME_MODIFY_TIME + ", "
                + COLUMNNAME_COMPLETE_TIME + ", "
                + COLUMNNAME_IMAGE_URL + ", "
                + COLUMNNAME_FILE_ID + ", "
                + COLUMNNAME_TYPE + ", "
                + COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME + ", "
                + COLUMNNAME_NASUID + ", "
                + COLUMNNAME_NAS_USER_ID + ", "
                + COLUMNNAME_DEVICE_WIPED + ", "
                + COLUMNNAME_UPLOAD_ID + ", "
                + COLUMNNAME_FOLDER_SYNC
                + ") SELECT "
                + COLUMNNAME_ID + ", "
                + COLUMNNAME_SERVER_UNIQUEID + ", "
                + COLUMNNAME_SERVER_NAME + ", "
                + COLUMNNAME_FILE_NAME + ", "
                + COLUMNNAME_EXTENSION + ", "
                + COLUMNNAME_FILE_TOTAL_SIZE + ", "
                + COLUMNNAME_FROM_PATH + ", "
                + COLUMNNAME_TO_PATH + ", "
                + COLUMNNAME_DISPLAY_PATH + ", "
                + COLUMNNAME_DOWNLOAD_DEST + ", "
                + COLUMNNAME_TASK_STATUS + ", "
                + COLUMNNAME_TASK_TODO + ", "
                + COLUMNNAME_ACTION_TYPE + ", "
                + COLUMNNAME_CONTENT_TYPE + ", "
                + COLUMNNAME_INSERT_TIME + ", "
                + COLUMNNAME_MODIFY_TIME + ", "
                + COLUMNNAME_COMPLETE_TIME + ", "
                + COLUMNNAME_IMAGE_URL + ", "
                + COLUMNNAME_FILE_ID + ", "
                + COLUMNNAME_TYPE + ", "
                + COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME + ", "
                + COLUMNNAME_NASUID + ", "
                + COLUMNNAME_NAS_USER_ID + ", "
                + COLUMNNAME_DEVICE_WIPED + ", "
                + COLUMNNAME_UPLOAD_ID + ", "
                + COLUMNNAME_FOLDER_SYNC
                + " FROM transfer_temp_table"
        );
        db.execSQL("DROP TABLE transfer_temp_table");
    }

    /**
     * This override and the four after it return this table's constants for hooks declared by the
     * base column class.
     */
    @Override
    protected String getTableName() {
        return TABLENAME;
    }

    @Override
    protected String getCOLUMNNAME_SERVER_UNIQUEID() {
        return COLUMNNAME_SERVER_UNIQUEID;
    }

    @Override
    protected String getCOLUMNNAME_NASUID() {
        return COLUMNNAME_NASUID;
    }

    @Override
    protected String getCOLUMNNAME_NAS_USER_ID() {
        return COLUMNNAME_NAS_USER_ID;
    }

    @Override
    protected String getCOLUMNNAME_FILE_NAME() {
        return COLUMNNAME_FILE_NAME;
    }

    @Override
    protected String getCOLUMNNAME_FROM_PATH() {
        return COLUMNNAME_FROM_PATH;
    }

    /**
     * Returns false without touching the database, because beforeUpgradeVersion does the whole
     * migration in place.
     */
    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> columnData, int currentVersion, int finalVersion) {
        return false;
    }
}
