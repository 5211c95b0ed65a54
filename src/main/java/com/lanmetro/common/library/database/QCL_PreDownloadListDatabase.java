/*
 * Carries the cachefilelist table across a schema upgrade in two calls that share the caller's
 * data list. beforeUpgradeVersion reads every row, copies each column as a string only if the old
 * table has that column, and then drops the table. afterUpgradeVersion recreates the table and
 * inserts one row for each list entry, writing an empty string for any column the entry lacks.
 * Rows come back with new autoincrement ids, because the saved _id is never written.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_PreDownloadListDatabase implements QCL_IDatabaseInterface {
    ///////////////////
    // database field definition
    // cachefilelist
    public static final String TABLENAME_CACHE_FILELIST = "cachefilelist";

    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_SERVER_UNIQUEID = "server_uniqueid";
    public static final String COLUMNNAME_FILE_NAME = "file_name";
    public static final String COLUMNNAME_LAST_NAS_FILE_TIME = "nas_file_time";
    public static final String COLUMNNAME_LAST_CACHE_FILE_TIME = "cache_file_time";

    // cachefilelist create string
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists "
            + TABLENAME_CACHE_FILELIST + " (" + COLUMNNAME_ID
            + " INTEGER primary key autoincrement, "
            + COLUMNNAME_SERVER_UNIQUEID + " text not null, "
            + COLUMNNAME_FILE_NAME + " text not null, "
            + COLUMNNAME_LAST_NAS_FILE_TIME + " text not null, "
            + COLUMNNAME_LAST_CACHE_FILE_TIME + " text not null);";


    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> data, int oldVersion, int newVersion) {
        if(db==null || data==null)
            return false;

        Cursor cursor = null;
        try {
            // The table is not created first. If it is absent, the query throws, the catch returns
            // false, and data gets no entries. No order is requested, so rows come back in storage
            // order.
            cursor = db.query(QCL_PreDownloadListDatabase.TABLENAME_CACHE_FILELIST, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    HashMap<String, Object> universeTemp = new HashMap<String, Object>();
                    // Each getColumnIndex check lets an older schema that lacks a column still be
                    // read. For example, if the old table has no cache_file_time column, the map
                    // simply has no entry for that key.
                    if (cursor.getColumnIndex(QCL_PreDownloadListDatabase.COLUMNNAME_ID) != -1)
                        universeTemp.put(QCL_PreDownloadListDatabase.COLUMNNAME_ID, cursor.getString(cursor.getColumnIndex(QCL_PreDownloadListDatabase.COLUMNNAME_ID)));
                    if (cursor.getColumnIndex(QCL_PreDownloadListDatabase.COLUMNNAME_SERVER_UNIQUEID) != -1)
                        universeTemp.put(QCL_PreDownloadListDatabase.COLUMNNAME_SERVER_UNIQUEID, cursor.getString(cursor.getColumnIndex(QCL_PreDownloadListDatabase.COLUMNNAME_SERVER_UNIQUEID)));
                    if (cursor.getColumnIndex(QCL_PreDownloadListDatabase.COLUMNNAME_FILE_NAME) != -1)
                        universeTemp.put(QCL_PreDownloadListDatabase.COLUMNNAME_FILE_NAME, cursor.getString(cursor.getColumnIndex(QCL_PreDownloadListDatabase.COLUMNNAME_FILE_NAME)));
                    if (cursor.getColumnIndex(QCL_PreDownloadListDatabase.COLUMNNAME_LAST_NAS_FILE_TIME) != -1)
                        universeTemp.put(QCL_PreDownloadListDatabase.COLUMNNAME_LAST_NAS_FILE_TIME, cursor.getString(cursor.getColumnIndex(QCL_PreDownloadListDatabase.COLUMNNAME_LAST_NAS_FILE_TIME)));
                    if (cursor.getColumnIndex(QCL_PreDownloadListDatabase.COLUMNNAME_LAST_CACHE_FILE_TIME) != -1)
                        universeTemp.put(QCL_PreDownloadListDatabase.COLUMNNAME_LAST_CACHE_FILE_TIME, cursor.getString(cursor.getColumnIndex(QCL_PreDownloadListDatabase.COLUMNNAME_LAST_CACHE_FILE_TIME)));
                    // One map is appended per row, so data grows by the row count, and any entries
                    // already in the list are kept.
                    data.add(universeTemp);
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }

            // Reached only when every row has been copied. An exception in the loop goes to the
            // catch first, so the old table is left in place.
            db.execSQL("DROP TABLE IF EXISTS " + QCL_PreDownloadListDatabase.TABLENAME_CACHE_FILELIST);
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Also true for an empty table, which adds nothing to data but is still dropped.
        return true;
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> data, int oldVersion, int newVersion) {
        if(db==null || data==null)
            return false;

        // Recreates the table that beforeUpgradeVersion dropped. This call is outside the try, so
        // an SQL error here propagates to the caller instead of returning false.
        db.execSQL(QCL_PreDownloadListDatabase.CREATE_TABLE_SQL);

        try {
            // An empty list skips the loop and still returns true, leaving an empty new table.
            if (data != null && data != null && data.size() > 0) {
                int iCount = 0;
                do {
                    HashMap<String, Object> tempData = data.get(iCount);
                    ContentValues newValues = new ContentValues();
                    // Every column is declared not null, so a missing key is written as an empty
                    // string. For example, a map built from a schema without cache_file_time is
                    // inserted with that column set to ''.
                    newValues.put(QCL_PreDownloadListDatabase.COLUMNNAME_SERVER_UNIQUEID, (tempData.get(QCL_PreDownloadListDatabase.COLUMNNAME_SERVER_UNIQUEID) != null) ? (String) tempData.get(QCL_PreDownloadListDatabase.COLUMNNAME_SERVER_UNIQUEID):"");
                    newValues.put(QCL_PreDownloadListDatabase.COLUMNNAME_FILE_NAME, (tempData.get(QCL_PreDownloadListDatabase.COLUMNNAME_FILE_NAME) != null) ? (String) tempData.get(QCL_PreDownloadListDatabase.COLUMNNAME_FILE_NAME):"");
                    newValues.put(QCL_PreDownloadListDatabase.COLUMNNAME_LAST_NAS_FILE_TIME, (tempData.get(QCL_PreDownloadListDatabase.COLUMNNAME_LAST_NAS_FILE_TIME) != null) ? (String) tempData.get(QCL_PreDownloadListDatabase.COLUMNNAME_LAST_NAS_FILE_TIME):"");
                    newValues.put(QCL_PreDownloadListDatabase.COLUMNNAME_LAST_CACHE_FILE_TIME, (tempData.get(QCL_PreDownloadListDatabase.COLUMNNAME_LAST_CACHE_FILE_TIME) != null) ? (String) tempData.get(QCL_PreDownloadListDatabase.COLUMNNAME_LAST_CACHE_FILE_TIME):"");

                    // The _id saved in the map is never put into newValues, so the table assigns
                    // new autoincrement ids in list order. If an exception stops the loop partway,
                    // the rows inserted so far stay and false is returned.
                    db.insert(QCL_PreDownloadListDatabase.TABLENAME_CACHE_FILELIST, null, newValues);
                    iCount++;
                }while (iCount < data.size());
            }
        }catch (Exception e){
            DebugLog.log(e);
            return false;
        }
        return true;
    }
}
