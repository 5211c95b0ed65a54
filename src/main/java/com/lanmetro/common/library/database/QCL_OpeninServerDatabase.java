/*
 * Carries the OpeninServer table across a schema upgrade in two calls that share the caller's data
 * list. beforeUpgradeVersion copies each row's server id and time_used into the list as strings,
 * newest first, and then drops the table. afterUpgradeVersion inserts one row for each list entry.
 * The _id column is never carried, so reinserted rows get fresh autoincrement ids.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_OpeninServerDatabase implements QCL_IDatabaseInterface {
    ///////////////////
    // database field definition
    // OpeninServer
    public static final String TABLENAME_OPENINSERVERTABLE = "OpeninServer";

    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_OPENINSERVERID = "OpeninServerID";
    /**
     * Rows are read back ordered by this column. The manager writes it as yyyy-MM-dd HH:mm:ss
     * text, so string order matches time order.
     */
    public static final String COLUMNNAME_TIMEUSED = "time_used";
    // OpeninServer create string
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_OPENINSERVERTABLE + " ("
            + COLUMNNAME_ID + " INTEGER primary key autoincrement, "
            + COLUMNNAME_OPENINSERVERID + " text not null, "
            + COLUMNNAME_TIMEUSED + " DATETIME not null);";

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> data, int oldVersion, int newVersion) {
        if(db==null || data==null)
            return false;
        // Creating the table first means the query below cannot fail on a missing table. This call
        // is outside the try, so an SQL error here propagates to the caller instead of returning
        // false.
        db.execSQL(QCL_OpeninServerDatabase.CREATE_TABLE_SQL);

        Cursor cursor = null;
        try {
            // Newest first: with rows at 09:00 and 10:00, the 10:00 row lands at data index 0 and
            // is reinserted first.
            cursor = db.query(QCL_OpeninServerDatabase.TABLENAME_OPENINSERVERTABLE, null, null, null, null, null, COLUMNNAME_TIMEUSED + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    HashMap<String, Object> universeTemp = new HashMap<String, Object>();
                    universeTemp.put(QCL_OpeninServerDatabase.COLUMNNAME_OPENINSERVERID, cursor.getString(cursor.getColumnIndex(QCL_OpeninServerDatabase.COLUMNNAME_OPENINSERVERID)));
                    universeTemp.put(QCL_OpeninServerDatabase.COLUMNNAME_TIMEUSED, cursor.getString(cursor.getColumnIndex(QCL_OpeninServerDatabase.COLUMNNAME_TIMEUSED)));
                    data.add(universeTemp);
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }

            // Reached only after every row has been copied. An exception while copying jumps to
            // the catch before this line, so the old table stays and false is returned.
            db.execSQL("DROP TABLE IF EXISTS " + QCL_OpeninServerDatabase.TABLENAME_OPENINSERVERTABLE);
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> data, int oldVersion, int newVersion) {
        if(db==null || data==null)
            return false;
        try {
            // An empty list skips the loop and falls through to return false.
            if (data != null && data != null && data.size() > 0) {
                int iCount = 0;
                do {
                    HashMap<String, Object> tempData = data.get(iCount);
                    ContentValues newValues = new ContentValues();
                    newValues.put(QCL_OpeninServerDatabase.COLUMNNAME_OPENINSERVERID, (String)tempData.get(QCL_OpeninServerDatabase.COLUMNNAME_OPENINSERVERID));
                    newValues.put(QCL_OpeninServerDatabase.COLUMNNAME_TIMEUSED, (String)tempData.get(QCL_OpeninServerDatabase.COLUMNNAME_TIMEUSED));

                    // Nothing in this method creates the table, so it must already exist when this
                    // runs.
                    db.insert(QCL_OpeninServerDatabase.TABLENAME_OPENINSERVERTABLE, null, newValues);
                    iCount++;
                }while (iCount < data.size());
                return true;
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
        return false;
    }
}
