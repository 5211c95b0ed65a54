/*
 * Copies the QsyncServer table's rows out before a schema upgrade and writes them back afterwards.
 * beforeUpgradeVersion fills the caller's columnData list with each row's server id and time_used,
 * newest first, and then drops the table. afterUpgradeVersion inserts those maps back as rows. The
 * caller owns the list and must pass the same one to both calls, and the table must exist again
 * before the second call.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_QsyncServerDatabase implements QCL_IDatabaseInterface {
    public final static String TABLENAME_QSYNCSERVERTABLE = "QsyncServer";
    public final static String COLUMNNAME_ID = "_id";
    public final static String COLUMNNAME_QSYNCSERVERID = "QsyncServerID";
    public final static String COLUMNNAME_TIMEUSED = "time_used";
    /**
     * Columns: an auto-increment _id, a required server id and a required time_used stamp.
     */
    public final static String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_QSYNCSERVERTABLE + " (" + COLUMNNAME_ID + " INTEGER primary key autoincrement, " + COLUMNNAME_QSYNCSERVERID + " text not null, " + COLUMNNAME_TIMEUSED + " DATETIME not null);";

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> columnData, int currentVersion, int finalVersion) {
        if (db == null || columnData == null) {
            return false;
        }

        // Creating the table first means the query below finds an empty table instead of failing
        // when the table was never made.
        db.execSQL(CREATE_TABLE_SQL);
        /** load old cache data and then put into list variable */
        Cursor cursor = null;
        try {
            // Rows come newest time_used first, so both the list and the later inserts follow that
            // order.
            cursor = db.query(TABLENAME_QSYNCSERVERTABLE, null, null, null, null, null, COLUMNNAME_TIMEUSED + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    // Only these two columns are kept and _id is not saved, so reinserted rows get
                    // new ids.
                    data.put(COLUMNNAME_QSYNCSERVERID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_QSYNCSERVERID)));
                    data.put(COLUMNNAME_TIMEUSED, cursor.getString(cursor.getColumnIndex(COLUMNNAME_TIMEUSED)));
                    columnData.add(data);
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }
            /** drop the old table */
            db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_QSYNCSERVERTABLE);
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

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> columnData, int currentVersion, int finalVersion) {

        try {
            if (db == null || columnData == null) {
                return false;
            }

            if (columnData == null)
                return false;

            // An empty list falls through to return false even though nothing failed.
            if (columnData.size() > 0) {
                /** load the saved data from list variable */
                for (int i = 0; i < columnData.size(); i++) {
                    HashMap<String, Object> data = (HashMap<String, Object>) columnData.get(i);
                    ContentValues User = new ContentValues();
                    User.put(COLUMNNAME_QSYNCSERVERID, (String) data.get(COLUMNNAME_QSYNCSERVERID));
                    User.put(COLUMNNAME_TIMEUSED, (String) data.get(COLUMNNAME_TIMEUSED));
                    // Each saved map becomes one new row, inserted in list order.
                    db.insert(TABLENAME_QSYNCSERVERTABLE, null, User);
                }

                return true;
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        }

        return false;
    }
}
