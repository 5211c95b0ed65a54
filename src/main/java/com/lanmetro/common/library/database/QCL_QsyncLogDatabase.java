/*
 * Keeps the schema of the qsynclog SQLite table and migrates its rows when the stored database
 * version changes. The upgrade entry point chooses steps by old and new version: from version 0 it
 * copies every row into in-memory maps, drops the table, re-creates it and inserts the maps back;
 * from version 0 or 1 to anything above 1 it rebuilds the table through a rename-and-copy. Each
 * step runs in its own transaction on the caller's database. The two "Prev" helpers share the
 * caller's list, which the first fills and the second drains, so they must run in that order.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_QsyncLogDatabase implements QCL_IDatabaseInterface {
    public static final String TABLENAME = "qsynclog";
    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_LOGID = "log_id";
    public static final String COLUMNNAME_USER = "user";
    public static final String COLUMNNAME_FILEPATH = "filepath";
    public static final String COLUMNNAME_DISPLAYPATH = "display_path";
    public static final String COLUMNNAME_FILE_LOCALPATH = "file_local_path";
    public static final String COLUMNNAME_FILE_TOTAL_SIZE = "file_size";
    public static final String COLUMNNAME_ACTION = "action";
    public static final String COLUMNNAME_OLD_FILEPATH = "old_filepath";
    public static final String COLUMNNAME_DEVICE = "device";
    public static final String COLUMNNAME_NASUID = "nas_uid";
    public static final String COLUMNNAME_SERVER_UNIQUE_ID = "server_uid";
    public static final String COLUMNNAME_IS_FOLDER = "is_folder";
    public static final String COLUMNNAME_NAS_USER_ID = "NasUserUid";
    public static final String COLUMNNAME_SYNC_TYPE = "sync_type";

    /**
     * Used when the table is re-created from the saved maps; the statement is a no-op if a table
     * with this name already exists.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME + " (" +
            COLUMNNAME_ID + " INTEGER primary key autoincrement, " +
            COLUMNNAME_LOGID + " INTEGER, " +
            COLUMNNAME_USER + " text, " +
            COLUMNNAME_OLD_FILEPATH + " text, " +
            COLUMNNAME_FILEPATH + " text, " +
            COLUMNNAME_FILE_LOCALPATH + " text, " +
            COLUMNNAME_DISPLAYPATH + " text, " +
            COLUMNNAME_FILE_TOTAL_SIZE + " text, " +
            COLUMNNAME_ACTION + " INTEGER, " +
            COLUMNNAME_IS_FOLDER + " INTEGER DEFAULT 0, " +
            COLUMNNAME_DEVICE + " text, " +
            COLUMNNAME_NASUID + " text, " +
            COLUMNNAME_NAS_USER_ID + " text, " +
            COLUMNNAME_SERVER_UNIQUE_ID + " text, " +
            COLUMNNAME_SYNC_TYPE + " INTEGER " +
            ");";

    /**
     * Example: old 0 and new 2 runs the map rebuild and then the version 2 rebuild; old 1 and new
     * 2 runs only the second; old 2 runs neither. The method returns true on every path.
     */
    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> oldTables, int oldVersion, int newVersion) {
        if(oldVersion == 0){
            if(newVersion > 0){
                // Stays false when the read-and-drop step fails, so re-creation is skipped and the
                // table is left as it was.
                boolean isGoNext = false;
                db.beginTransaction();
                try {
                    // Fills oldTables with one map per existing row and drops the table; this must
                    // come before the insert step, which reads the same list.
                    isGoNext = beforeUpgradeVersionPrev(db, oldTables, oldVersion, newVersion);

                    if(isGoNext){
                        afterUpgradeVersionPrev(db, oldTables,oldVersion,  newVersion);
                    }
                    // Marks the transaction for commit even when the helpers returned false,
                    // because they catch their own exceptions; only an exception that escapes them
                    // leads to a rollback.
                    db.setTransactionSuccessful();
                }catch (Throwable th){
                    DebugLog.log("onUpgrade, " + th.getMessage());
                    // The finally block still ends the transaction, and because
                    // setTransactionSuccessful was not reached the drop and inserts are rolled
                    // back; the version 2 step below is then skipped.
                    return true;
                }finally {
                    db.endTransaction();
                }
            }else{
                // A version 0 database whose target is also 0 or lower needs no work.
                return true;
            }
        }
        // Reached from version 0 too, so a version 0 database gets both rebuilds in one upgrade.
        if(oldVersion == 0 || oldVersion == 1){
            if(newVersion > 1) {
                db.beginTransaction();
                try {
                    // Rethrows SQLException, which the catch below logs; the transaction then ends
                    // without success and the rename, create and copy are all rolled back.
                    upgradeDatabaseToVersion2(db);
                    db.setTransactionSuccessful();

                } catch (Throwable e) {
                    DebugLog.log("onUpgrade, " + e.getMessage());
                } finally {
                    db.endTransaction();
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds the table in four steps: rename the old one aside, create the new one, copy rows
     * across, drop the renamed copy. Each step needs the one before it, and a failure anywhere
     * leaves the caller's transaction to undo the earlier steps.
     */
    private void upgradeDatabaseToVersion2(SQLiteDatabase database) {
        try {
            // Moving the old table aside frees the name so the new table can be created under it
            // while the rows are still readable.
            database.execSQL("ALTER TABLE " + TABLENAME + " RENAME TO " + TABLENAME+"_temp_table");

            // Same columns as CREATE_TABLE_SQL, with server_uid placed before nas_uid.
            String CREATE_TABLE_SQL_QLOG_VERSION_2 = "CREATE TABLE if not exists " + TABLENAME + " (" +
                    COLUMNNAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMNNAME_LOGID + " INTEGER, " +
                    COLUMNNAME_USER + " text, " +
                    COLUMNNAME_OLD_FILEPATH + " text, " +
                    COLUMNNAME_FILEPATH + " text, " +
                    COLUMNNAME_FILE_LOCALPATH + " text, " +
                    COLUMNNAME_DISPLAYPATH + " TEXT, " +
                    COLUMNNAME_FILE_TOTAL_SIZE + " text, " +
                    COLUMNNAME_ACTION + " INTEGER, " +
                    COLUMNNAME_IS_FOLDER + " INTEGER DEFAULT 0, " +
                    COLUMNNAME_DEVICE + " text, " +
                    COLUMNNAME_SERVER_UNIQUE_ID + " text, " +
                    COLUMNNAME_NASUID + " text, " +
                    COLUMNNAME_NAS_USER_ID + " text, " +
                    COLUMNNAME_SYNC_TYPE + " INTEGER" +
                    ")";

            database.execSQL(CREATE_TABLE_SQL_QLOG_VERSION_2);

            // Names columns explicitly on both sides, so column order in the two tables does not
            // matter. _id is copied, keeping row ids; display_path is not in the list, so it is
            // NULL in every copied row. If the old table lacks any listed column the statement
            // fails and the whole step rolls back.
            String COPY_SQL_QLOG_VERSION_1_TO_VERSION_2 = "INSERT INTO " + TABLENAME + " (" +
                    COLUMNNAME_ID + ", " +
                    COLUMNNAME_LOGID + ", " +
                    COLUMNNAME_USER + ", " +
                    COLUMNNAME_OLD_FILEPATH + ", " +
                    COLUMNNAME_FILEPATH + ", " +
                    COLUMNNAME_FILE_LOCALPATH + ", " +
                    COLUMNNAME_FILE_TOTAL_SIZE + ", " +
                    COLUMNNAME_ACTION + ", " +
                    COLUMNNAME_IS_FOLDER + ", " +
                    COLUMNNAME_DEVICE + ", " +
                    COLUMNNAME_SERVER_UNIQUE_ID + ", " +
                    COLUMNNAME_NASUID + ", " +
                    COLUMNNAME_NAS_USER_ID + ", " +
                    COLUMNNAME_SYNC_TYPE + ") " +
                    "SELECT " +
                    COLUMNNAME_ID + ", " +
                    COLUMNNAME_LOGID + ", " +
                    COLUMNNAME_USER + ", " +
                    COLUMNNAME_OLD_FILEPATH + ", " +
                    COLUMNNAME_FILEPATH + ", " +
                    COLUMNNAME_FILE_LOCALPATH + ", " +
                    COLUMNNAME_FILE_TOTAL_SIZE + ", " +
                    COLUMNNAME_ACTION + ", " +
                    COLUMNNAME_IS_FOLDER + ", " +
                    COLUMNNAME_DEVICE + ", " +
                    COLUMNNAME_SERVER_UNIQUE_ID + ", " +
                    COLUMNNAME_NASUID + ", " +
                    COLUMNNAME_NAS_USER_ID + ", " +
                    COLUMNNAME_SYNC_TYPE + " " +
                    "FROM " + TABLENAME+"_temp_table";

            database.execSQL(COPY_SQL_QLOG_VERSION_1_TO_VERSION_2);
            // Dropped only after the copy has succeeded, since it is the sole source of the rows.
            database.execSQL("DROP TABLE " + TABLENAME + "_temp_table");

        } catch (SQLException ex) {
            ex.printStackTrace();
            // Rethrown so the caller's transaction is not marked successful.
            throw ex;
        }
    }



    /**
     * Nothing is done after the upgrade; the result is false on every call.
     */
    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> oldTables, int oldVersion, int newVersion) {
         return false;
    }

    /**
     * Returns true only when every row was read and the table dropped. Any exception, such as a
     * missing table making the query fail, is logged and yields false with nothing dropped; the
     * cursor is closed on every path.
     */
    public boolean beforeUpgradeVersionPrev(SQLiteDatabase db, ArrayList<HashMap<String, Object>> oldTables, int oldVersion, int newVersion) {
        if(db == null || oldTables == null){
            return false;
        }
        HashMap<String,Object> map_temp = null;
        Cursor cursor = null;
        try {
            // Selects all columns so each column's presence can be tested per row; older tables
            // may lack some of them.
            cursor = db.query(TABLENAME, null, null, null, null, null, null);

            if(cursor != null && cursor.moveToFirst()){
                do{
                    map_temp = new HashMap<>();
                    // getColumnIndex gives -1 for an absent column, and that key is then left out
                    // of the map; the insert step later fills it with 0 or an empty string. _id
                    // and display_path are never read.
                    if(cursor.getColumnIndex(COLUMNNAME_LOGID) != -1) {
                        map_temp.put(COLUMNNAME_LOGID, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_LOGID)));
                    }
                    if(cursor.getColumnIndex(COLUMNNAME_USER) != -1){
                        map_temp.put(COLUMNNAME_USER, cursor.getString(cursor.getColumnIndex(COLUMNNAME_USER)));
                    }
                    if(cursor.getColumnIndex(COLUMNNAME_OLD_FILEPATH) != -1){
                        map_temp.put(COLUMNNAME_OLD_FILEPATH, cursor.getString(cursor.getColumnIndex(COLUMNNAME_OLD_FILEPATH)));
                    }
                    if(cursor.getColumnIndex(COLUMNNAME_FILEPATH) != -1){
                        map_temp.put(COLUMNNAME_FILEPATH, cursor.getString(cursor.getColumnIndex(COLUMNNAME_FILEPATH)));
                    }
                    if(cursor.getColumnIndex(COLUMNNAME_FILE_LOCALPATH) != -1){
                        map_temp.put(COLUMNNAME_FILE_LOCALPATH, cursor.getString(cursor.getColumnIndex(COLUMNNAME_FILE_LOCALPATH)));
                    }
                    if(cursor.getColumnIndex(COLUMNNAME_FILE_TOTAL_SIZE) != -1){
                        // Read as an int although the column is declared text; SQLite converts the
                        // stored value.
                        map_temp.put(COLUMNNAME_FILE_TOTAL_SIZE, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_FILE_TOTAL_SIZE)));
                    }
                    if(cursor.getColumnIndex(COLUMNNAME_ACTION) != -1){
                        map_temp.put(COLUMNNAME_ACTION, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_ACTION)));
                    }
                    if(cursor.getColumnIndex(COLUMNNAME_IS_FOLDER) != -1){
                        map_temp.put(COLUMNNAME_IS_FOLDER, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_IS_FOLDER)));
                    }
                    if(cursor.getColumnIndex(COLUMNNAME_DEVICE) != -1){
                        map_temp.put(COLUMNNAME_DEVICE, cursor.getString(cursor.getColumnIndex(COLUMNNAME_DEVICE)));
                    }
                    if(cursor.getColumnIndex(COLUMNNAME_NASUID) != -1){
                        map_temp.put(COLUMNNAME_NASUID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_NASUID)));
                    }
                    if(cursor.getColumnIndex(COLUMNNAME_NAS_USER_ID) != -1){
                        map_temp.put(COLUMNNAME_NAS_USER_ID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_NAS_USER_ID)));
                    }
                    if(cursor.getColumnIndex(COLUMNNAME_SYNC_TYPE) != -1){
                        map_temp.put(COLUMNNAME_SYNC_TYPE, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_SYNC_TYPE)));
                    }
                    if(cursor.getColumnIndex(COLUMNNAME_SERVER_UNIQUE_ID) != -1){
                        map_temp.put(COLUMNNAME_SERVER_UNIQUE_ID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_UNIQUE_ID)));
                    }
                    oldTables.add(map_temp);
                    // Stops right after the last row, so the isAfterLast test never ends the loop
                    // by itself.
                    if(cursor.moveToNext() == false){
                        break;
                    }
                }while(!cursor.isAfterLast());
            }
            // Dropped only after all rows are held in oldTables, which is the sole copy until
            // re-insertion.
            db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Re-creates the table and inserts one row per saved map, letting autoincrement assign new _id
     * values in list order. Returns false on null input or on any exception during inserts; rows
     * inserted before the failure remain, and the caller does not check the result.
     */
    public boolean afterUpgradeVersionPrev(SQLiteDatabase db, ArrayList<HashMap<String, Object>> oldTables, int oldVersion, int newVersion) {
        if(db == null || oldTables == null){
            return false;
        }
        // step 1: re-create table
        db.execSQL(CREATE_TABLE_SQL);
        // step 2: dump old data into new format
        if (oldTables != null) {
            try {
                // An empty list leaves the new table empty and returns true.
                if (oldTables.size() > 0) {
                    HashMap<String, Object> map_temp = null;
                    ContentValues values = null;
                    for (int index = 0; index < oldTables.size(); index++) {
                        map_temp = oldTables.get(index);
                        values = new ContentValues();
                        // Each value falls back to 0 for numeric columns or "" for text columns
                        // when the key is absent or null, so every inserted row has all columns
                        // set. The (int) casts unbox an Integer; any other type throws and ends
                        // the loop.
                        values.put(COLUMNNAME_LOGID, (map_temp.get(COLUMNNAME_LOGID) != null) ? (int)map_temp.get(COLUMNNAME_LOGID) : 0);
                        values.put(COLUMNNAME_USER, (map_temp.get(COLUMNNAME_USER) != null) ? (String)map_temp.get(COLUMNNAME_USER) : "");
                        values.put(COLUMNNAME_OLD_FILEPATH, (map_temp.get(COLUMNNAME_OLD_FILEPATH) != null) ? (String)map_temp.get(COLUMNNAME_OLD_FILEPATH) : "");
                        values.put(COLUMNNAME_FILEPATH, (map_temp.get(COLUMNNAME_FILEPATH) != null) ? (String)map_temp.get(COLUMNNAME_FILEPATH) : "");
                        values.put(COLUMNNAME_FILE_LOCALPATH, (map_temp.get(COLUMNNAME_FILE_LOCALPATH) != null) ? (String)map_temp.get(COLUMNNAME_FILE_LOCALPATH) : "");
                        values.put(COLUMNNAME_FILE_TOTAL_SIZE, (map_temp.get(COLUMNNAME_FILE_TOTAL_SIZE) != null) ? (int)map_temp.get(COLUMNNAME_FILE_TOTAL_SIZE) : 0);
                        values.put(COLUMNNAME_ACTION, (map_temp.get(COLUMNNAME_ACTION) != null) ? (int)map_temp.get(COLUMNNAME_ACTION) : 0);
                        values.put(COLUMNNAME_IS_FOLDER, (map_temp.get(COLUMNNAME_IS_FOLDER) != null) ? (int)map_temp.get(COLUMNNAME_IS_FOLDER) : 0);
                        values.put(COLUMNNAME_DEVICE, (map_temp.get(COLUMNNAME_DEVICE) != null) ? (String)map_temp.get(COLUMNNAME_DEVICE) : "");
                        values.put(COLUMNNAME_NASUID, (map_temp.get(COLUMNNAME_NASUID) != null) ? (String)map_temp.get(COLUMNNAME_NASUID) : "");
                        values.put(COLUMNNAME_NAS_USER_ID, (map_temp.get(COLUMNNAME_NAS_USER_ID) != null) ? (String)map_temp.get(COLUMNNAME_NAS_USER_ID) : "");
                        values.put(COLUMNNAME_SYNC_TYPE, (map_temp.get(COLUMNNAME_SYNC_TYPE) != null) ? (int)map_temp.get(COLUMNNAME_SYNC_TYPE) : 0);
                        values.put(COLUMNNAME_SERVER_UNIQUE_ID, (map_temp.get(COLUMNNAME_SERVER_UNIQUE_ID) != null) ? (String)map_temp.get(COLUMNNAME_SERVER_UNIQUE_ID) : "");

                        // The insert result is not checked, so a row the database rejects is
                        // skipped without stopping the loop.
                        db.insert(TABLENAME, null, values);
                    }
                }
            } catch (Exception e) {
                // Logged and reported as false; the caller still commits any rows inserted so far.
                DebugLog.log(e);
                return false;
            }
        }
        return true;
    }
}
