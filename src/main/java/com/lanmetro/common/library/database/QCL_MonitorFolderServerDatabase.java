/*
 * Carries the MonitorFolderServer table through a schema upgrade as two steps that must run in
 * order. beforeUpgradeVersion copies each row's MonitorFolderServerID and time_used into the
 * caller's list of maps and drops the table; afterUpgradeVersion inserts those maps back once the
 * table exists again. That list is the only state passed between the two calls. _id is not copied,
 * so restored rows get fresh autoincrement ids. Both methods report the outcome as a boolean and
 * log exceptions instead of throwing them.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_MonitorFolderServerDatabase implements QCL_IDatabaseInterface {
    /**
     * Table and column names that the manager class also uses to build its SQL and ContentValues
     * keys.
     */
    public static final String TABLENAME_MONITORFOLDERSERVERTABLE = "MonitorFolderServer";
    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_MONITORFOLDERSERVERID = "MonitorFolderServerID";
    public static final String COLUMNNAME_TIMEUSED = "time_used";

    /**
     * With IF NOT EXISTS, running this again once the table exists does nothing; it is run here
     * and by the manager's onCreate and onOpen.
     */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE if not exists MonitorFolderServer (_id INTEGER primary key autoincrement, MonitorFolderServerID text not null, time_used DATETIME not null);";

    //再次之前會先被呼叫，用來備份資料
    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> backupDataList, int oldVersion, int newVersion) {
        // A null db or null list returns false before any SQL runs.
        if (db != null && backupDataList != null) {
            // Creating the table first lets the query below find an empty table instead of failing
            // when the table never existed, so a fresh database backs up zero rows and returns
            // true.
            db.execSQL(CREATE_TABLE_SQL);
            Cursor cursor = null;
            try {
                // Newest first by time_used; rows are written back in list order, so the newest
                // row gets the lowest new _id.
                cursor = db.query(TABLENAME_MONITORFOLDERSERVERTABLE, null, null, null, null, null, COLUMNNAME_TIMEUSED + " DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        HashMap<String, Object> tempValues = new HashMap<>();
                        // Both values are read as strings, which matches the String casts in
                        // afterUpgradeVersion.
                        tempValues.put(COLUMNNAME_MONITORFOLDERSERVERID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_MONITORFOLDERSERVERID)));
                        tempValues.put(COLUMNNAME_TIMEUSED, cursor.getString(cursor.getColumnIndex(COLUMNNAME_TIMEUSED)));
                        backupDataList.add(tempValues);
                    } while (cursor.moveToNext() && cursor.isAfterLast() == false);
                }
                // The drop runs only after every row has been copied; if the query or a read
                // throws, the table stays and false is returned.
                db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_MONITORFOLDERSERVERTABLE);
            } catch (Exception ex) {
                DebugLog.log(ex);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return true;
        }
        return false;
    }

    //重建完資料庫之後會先被呼叫，用來回寫資料
    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> backupDataList, int oldVersion, int newVersion) {
        try {
            //版本升級完成後將資料寫回SQLite
            if ((db != null) && (backupDataList != null)) {
                if (backupDataList != null) {
                    // An empty list skips the loop and reaches the final return false.
                    if (backupDataList.size() > 0) {

                        int backupDataCount = 0;//已經寫回的資料數
                        // The index walks 0 to size-1: for three maps, inserts happen at 0, 1 and
                        // 2, and the loop ends when the count reaches 3.
                        do {
                            HashMap<String, Object> tempValues = backupDataList.get(backupDataCount);

                            ContentValues contentValues = new ContentValues();
                            contentValues.put(QCL_MonitorFolderServerDatabase.COLUMNNAME_MONITORFOLDERSERVERID, (String) tempValues.get(QCL_MonitorFolderServerDatabase.COLUMNNAME_MONITORFOLDERSERVERID));
                            contentValues.put(QCL_MonitorFolderServerDatabase.COLUMNNAME_TIMEUSED, (String) tempValues.get(QCL_MonitorFolderServerDatabase.COLUMNNAME_TIMEUSED));
                            db.insert(QCL_MonitorFolderServerDatabase.TABLENAME_MONITORFOLDERSERVERTABLE, null, contentValues);
                            backupDataCount = backupDataCount + 1;
                        } while (backupDataCount < backupDataList.size());
                        return true;
                    }
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
        return false;
    }

}
