/*
 * Backs up and restores the cloud_device_list table across a schema upgrade. beforeUpgradeVersion
 * copies every row into a caller-supplied list of maps keyed by column name, then drops the table.
 * afterUpgradeVersion inserts those maps back as new rows. The two calls share only that list, so
 * the caller must pass the same list to both and call them in that order. CREATE_TABLE_SQL is the
 * one schema definition, and the manager class also uses it to create the table on create and on
 * open.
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
 * Holds no instance state; every method works only on the database and list passed in.
 */
public class QCL_CloudDeviceListDatabase implements QCL_IDatabaseInterface {

    public static final String TABLENAME_CLOUD_DEVICE_TABLE = "cloud_device_list";

    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_QID = "qid";
    public static final String COLUMNNAME_ACCESS_TOKEN = "access_token";
    public static final String COLUMNNAME_REFRESH_TOKEN = "refresh_token";
    public static final String COLUMNNAME_MODEL_NAME = "model_name";
    public static final String COLUMNNAME_DISPLAY_MODEL_NAME = "display_model_name";
    public static final String COLUMNNAME_DEVICE_NAME = "device_name";
    public static final String COLUMNNAME_DEVICE_ID = "device_id";
    public static final String COLUMNNAME_MAC0 = "mac0";
    public static final String COLUMNNAME_MYQNAPCLOUD = "myqnapcloud";
    public static final String COLUMNNAME_BELONG_TYPE = "belongtype";
    /**
     * The manager writes this as text in yyyy-MM-dd HH:mm:ss form. Because that pattern is
     * fixed-width and zero-padded, sorting the text DESC lists the most recently used devices
     * first.
     */
    public static final String COLUMNNAME_TIMEUSED = "time_used";

    /**
     * Every column except _id is NOT NULL, so an insert whose ContentValues lacks any of them, or
     * holds null for one, fails in SQLite. _id is assigned automatically and is not part of the
     * backup.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " +  TABLENAME_CLOUD_DEVICE_TABLE + " (" + COLUMNNAME_ID + " INTEGER primary key autoincrement, " +
            COLUMNNAME_QID  + " text not null, " +
            COLUMNNAME_ACCESS_TOKEN + " text not null, " +
            COLUMNNAME_REFRESH_TOKEN + " text not null, " +
            COLUMNNAME_MODEL_NAME + " text not null, " +
            COLUMNNAME_DISPLAY_MODEL_NAME + " text not null, " +
            COLUMNNAME_DEVICE_NAME + " text not null, " +
            COLUMNNAME_DEVICE_ID + " text not null, " +
            COLUMNNAME_MAC0 + " text not null, " +
            COLUMNNAME_MYQNAPCLOUD + " text not null, " +
            COLUMNNAME_BELONG_TYPE + " INTEGER not null," +
            COLUMNNAME_TIMEUSED + " DATETIME not null);";

    public QCL_CloudDeviceListDatabase(){}

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> HashToStoreAllDatabaseData, int oldVersion, int newVersion) {
        DebugLog.log("[QNAP]---QCL_CloudDeviceListDatabase beforeUpgradeVersion");
        // Returns false before touching the database when either argument is null, so nothing is
        // dropped in that case.
        if (db == null || HashToStoreAllDatabaseData == null) {
            return false;
        }
        // Creating the table if it is missing lets the query below run on a database that never
        // had it, which yields an empty backup instead of an exception.
        db.execSQL(CREATE_TABLE_SQL);
        Cursor cursor = null;
        try {
            //query everything in the table
            cursor = db.query(TABLENAME_CLOUD_DEVICE_TABLE, null, null, null, null, null, COLUMNNAME_TIMEUSED + " DESC");
            // An empty table skips the loop, but the table is still dropped and true is returned
            // with nothing added to the list.
            if (cursor != null && cursor.moveToFirst()) {
                while (true) {
                    //copy every data and store into HashMap as backup
                    HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
                    // Each map holds every column except _id, keyed by the same constants
                    // afterUpgradeVersion reads back. belongtype is stored as an Integer and the
                    // rest as Strings.
                    tempHashMap.put(COLUMNNAME_QID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_QID)));
                    tempHashMap.put(COLUMNNAME_ACCESS_TOKEN, cursor.getString(cursor.getColumnIndex(COLUMNNAME_ACCESS_TOKEN)));
                    tempHashMap.put(COLUMNNAME_REFRESH_TOKEN, cursor.getString(cursor.getColumnIndex(COLUMNNAME_REFRESH_TOKEN)));
                    tempHashMap.put(COLUMNNAME_MODEL_NAME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_MODEL_NAME)));
                    tempHashMap.put(COLUMNNAME_DISPLAY_MODEL_NAME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_DISPLAY_MODEL_NAME)));
                    tempHashMap.put(COLUMNNAME_DEVICE_NAME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_DEVICE_NAME)));
                    tempHashMap.put(COLUMNNAME_DEVICE_ID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_DEVICE_ID)));
                    tempHashMap.put(COLUMNNAME_MAC0, cursor.getString(cursor.getColumnIndex(COLUMNNAME_MAC0)));
                    tempHashMap.put(COLUMNNAME_MYQNAPCLOUD, cursor.getString(cursor.getColumnIndex(COLUMNNAME_MYQNAPCLOUD)));
                    tempHashMap.put(COLUMNNAME_BELONG_TYPE, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_BELONG_TYPE)));
                    tempHashMap.put(COLUMNNAME_TIMEUSED, cursor.getString(cursor.getColumnIndex(COLUMNNAME_TIMEUSED)));
                    HashToStoreAllDatabaseData.add(tempHashMap);
                    // Advancing and then checking isAfterLast stops after the final row. With 3
                    // rows, maps are added for rows 0, 1 and 2, and the third moveToNext leaves
                    // the cursor past the end.
                    cursor.moveToNext();
                    if (cursor.isAfterLast()) {
                        break;
                    }
                }
            }
            //clean up the table
            db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_CLOUD_DEVICE_TABLE);
            // True is returned only after the drop succeeds. Any exception while reading or
            // dropping goes to the catch and yields false, and rows already copied stay in the
            // list.
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            // The cursor is closed on every path, including the early successful return.
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> HashToStoreAllDatabaseData, int oldVersion, int newVersion) {
        DebugLog.log("[QNAP]---QCL_CloudDeviceListDatabase afterUpgradeVersion");
        if (db == null || HashToStoreAllDatabaseData == null) {
            return false;
        }
        try {
            // An empty list inserts nothing and returns false; true is returned only once at least
            // one row has been processed.
            if (HashToStoreAllDatabaseData != null && HashToStoreAllDatabaseData.size() > 0) {
                // Rows are inserted in list order, which the backup filled newest time_used first.
                // _id is not restored, so rows get fresh autoincrement ids.
                for (int i = 0; i < HashToStoreAllDatabaseData.size(); i++) {
                    HashMap<String, Object> hashData = HashToStoreAllDatabaseData.get(i);
                    ContentValues newValues = new ContentValues();
                    newValues.put(COLUMNNAME_QID, (String) hashData.get(COLUMNNAME_QID));
                    newValues.put(COLUMNNAME_ACCESS_TOKEN, (String) hashData.get(COLUMNNAME_ACCESS_TOKEN));
                    newValues.put(COLUMNNAME_REFRESH_TOKEN, (String) hashData.get(COLUMNNAME_REFRESH_TOKEN));
                    newValues.put(COLUMNNAME_MODEL_NAME, (String) hashData.get(COLUMNNAME_MODEL_NAME));
                    newValues.put(COLUMNNAME_DISPLAY_MODEL_NAME, (String) hashData.get(COLUMNNAME_DISPLAY_MODEL_NAME));
                    newValues.put(COLUMNNAME_DEVICE_NAME, (String) hashData.get(COLUMNNAME_DEVICE_NAME));
                    newValues.put(COLUMNNAME_DEVICE_ID, (String) hashData.get(COLUMNNAME_DEVICE_ID));
                    newValues.put(COLUMNNAME_MAC0, (String) hashData.get(COLUMNNAME_MAC0));
                    newValues.put(COLUMNNAME_MYQNAPCLOUD, (String) hashData.get(COLUMNNAME_MYQNAPCLOUD));
                    // Casting to int unboxes the Integer that beforeUpgradeVersion stored for
                    // belongtype.
                    newValues.put(COLUMNNAME_BELONG_TYPE, (int) hashData.get(COLUMNNAME_BELONG_TYPE));
                    // time_used is copied as stored, so restored rows keep their original
                    // timestamps and relative order instead of the current time.
                    newValues.put(COLUMNNAME_TIMEUSED, (String) hashData.get(COLUMNNAME_TIMEUSED));
                    // The table must exist again by this point, because beforeUpgradeVersion
                    // dropped it.
                    db.insert(TABLENAME_CLOUD_DEVICE_TABLE, null, newValues);
                }
                return true;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }
}
