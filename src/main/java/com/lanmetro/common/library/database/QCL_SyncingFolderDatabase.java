/*
 * Defines the SyncingFolderTable schema and carries its rows across a schema upgrade through the
 * QCL_IDatabaseInterface hooks. beforeUpgradeVersion copies each row into a list of column-name
 * maps, newest time_used first, and then drops the table. afterUpgradeVersion inserts one row per
 * map from that same list. The table must exist again between the two calls, for example recreated
 * from CREATE_TABLE_SQL.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_SyncingFolderDatabase implements QCL_IDatabaseInterface {

    public static final String TABLENAME_SYNCING_FOLDER_TABLE = "SyncingFolderTable";
    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_TIMEUSED = "time_used";
    public static final String COLUMNNAME_SERVER_UNIQUEID = "server_unique_id";
    public static final String COLUMNNAME_SYNCING_FOLDER_NAME = "syncing_folder_name";
    public static final String COLUMNNAME_SYNCING_FOLDER_DISPLAY_NAME = "syncing_folder_display_name";
    public static final String COLUMNNAME_SYNCING_FOLDER_PATH = "syncing_folder_path";
    public static final String COLUMNNAME_ISLOCAL = "is_local";

    /**
     * is_local defaults to 0 when an insert omits it. Every other column except _id is not null
     * and has no default.
     */
    public static final String CREATE_TABLE_SQL =
        "CREATE TABLE if not exists SyncingFolderTable (" +
                "_id INTEGER primary key autoincrement, " +
                "server_unique_id text not null, " +
                "syncing_folder_name text not null, " +
                "syncing_folder_display_name text not null, " +
                "syncing_folder_path text not null, " +
                "time_used DATETIME not null, " +
                "is_local INTEGER DEFAULT 0" +
                ");";

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> backupResultList, int oldVersion, int newVersion) {
        if(db == null || backupResultList==null) {
            return false;
        }else {
            Cursor cursor = null;
            try {
                cursor = db.query(TABLENAME_SYNCING_FOLDER_TABLE, null, null, null, null, null, COLUMNNAME_TIMEUSED + " DESC");
                // An empty table skips the loop but is still dropped, so the method returns true
                // with nothing added to the list.
                if (cursor != null && cursor.moveToFirst()) {

                    do {
                        HashMap<String, Object> resultMap = new HashMap<String, Object>();
                        String id = "";

                        if (cursor.getColumnIndex(COLUMNNAME_ID) != -1) {
                            id = cursor.getString(cursor.getColumnIndex(COLUMNNAME_ID));
                            resultMap.put(COLUMNNAME_ID, id);
                        }

                        if (cursor.getColumnIndex(COLUMNNAME_SERVER_UNIQUEID) != -1) {
                            resultMap.put(COLUMNNAME_SERVER_UNIQUEID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_UNIQUEID)));
                        }else {
                            resultMap.put(COLUMNNAME_SERVER_UNIQUEID, id);
                        }

                        if (cursor.getColumnIndex(COLUMNNAME_SYNCING_FOLDER_NAME) != -1) {
                            resultMap.put(COLUMNNAME_SYNCING_FOLDER_NAME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SYNCING_FOLDER_NAME)));
                        }

                        if (cursor.getColumnIndex(COLUMNNAME_SYNCING_FOLDER_DISPLAY_NAME) != -1) {
                            resultMap.put(COLUMNNAME_SYNCING_FOLDER_DISPLAY_NAME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SYNCING_FOLDER_DISPLAY_NAME)));
                        }

                        if (cursor.getColumnIndex(COLUMNNAME_SYNCING_FOLDER_PATH) != -1) {
                            resultMap.put(COLUMNNAME_SYNCING_FOLDER_PATH, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SYNCING_FOLDER_PATH)));
                        }

                        if (cursor.getColumnIndex(COLUMNNAME_TIMEUSED) != -1) {
                            resultMap.put(COLUMNNAME_TIMEUSED, cursor.getString(cursor.getColumnIndex(COLUMNNAME_TIMEUSED)));
                        }

                        backupResultList.add(resultMap);

                        // The loop stops once moveToNext steps past the last row and isAfterLast
                        // becomes true.
                        cursor.moveToNext();
                    } while (cursor.isAfterLast() == false);
                }

                // The drop runs only after every row is in the list. If reading throws, the drop
                // is skipped, false is returned and the old table stays.
                db.execSQL("DROP TABLE IF EXISTS " + QCL_SyncingFolderDatabase.TABLENAME_SYNCING_FOLDER_TABLE);

                return true;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> backupResultList, int oldVersion, int newVersion) {

        int index = 0;
        try {

            if (db == null || backupResultList == null || backupResultList == null || backupResultList.size() <= 0)
                return false;


            do {
                HashMap<String, Object> map = backupResultList.get(index);
                ContentValues cv = new ContentValues();

                // Any missing value becomes "", which meets the not-null rule. is_local is never
                // set, so restored rows get its default of 0.
                cv.put(COLUMNNAME_SERVER_UNIQUEID, map.get(COLUMNNAME_SERVER_UNIQUEID) != null ? (String) map.get(COLUMNNAME_SERVER_UNIQUEID) : "");
                cv.put(COLUMNNAME_SYNCING_FOLDER_NAME, map.get(COLUMNNAME_SYNCING_FOLDER_NAME) != null ? (String) map.get(COLUMNNAME_SYNCING_FOLDER_NAME) : "");
                cv.put(COLUMNNAME_SYNCING_FOLDER_DISPLAY_NAME, map.get(COLUMNNAME_SYNCING_FOLDER_DISPLAY_NAME) != null ? (String) map.get(COLUMNNAME_SYNCING_FOLDER_DISPLAY_NAME) : "");
                cv.put(COLUMNNAME_SYNCING_FOLDER_PATH, map.get(COLUMNNAME_SYNCING_FOLDER_PATH) != null ? (String) map.get(COLUMNNAME_SYNCING_FOLDER_PATH) : "");
                cv.put(COLUMNNAME_TIMEUSED, map.get(COLUMNNAME_TIMEUSED) != null ? (String) map.get(COLUMNNAME_TIMEUSED) : "");

                // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so a
                // rejected row is skipped and the loop goes on.
                db.insert(TABLENAME_SYNCING_FOLDER_TABLE, null, cv);
                index++;
            } while (index < backupResultList.size());

            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }

}
